package com.blogspot.dordenix.utilslib.background;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.UUID;

/**
 * The simple aim of this class:
 * incapsulates some short operation that should be executed in the background (out of UI thread).
 * Looks similar to Runnable, but returns a result.
 *
 * @param <R> result of execution
 */
public abstract class ShortTask<R extends Serializable> implements Serializable {

    /**
     * The task is sent through an Intent extra as Serializable, so subclasses and their fields
     * must serialize too.
     */
    private static final long serialVersionUID = 1553424845456890161L;

    /**
     * Key that pairs a broadcast result with its listener; two tasks with the same id would share
     * a listener slot.
     */
    private final String id;

    public ShortTask() {
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Passing an explicit id lets a caller recognize a result by a known key; it must be unique
     * among pending tasks.
     */
    public ShortTask(@NonNull String id){
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @param context - the context call.
     * @return execution result.
     */
    @Nullable
    public abstract R execute(@NonNull Context context);
}
