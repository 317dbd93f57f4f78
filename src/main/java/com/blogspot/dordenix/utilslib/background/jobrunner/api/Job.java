package com.blogspot.dordenix.utilslib.background.jobrunner.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.UUID;

/**
 * Abstract job to be executed in background, synchronously.
 *
 * @param <R> job result. Result will be passed with {@link com.blogspot.dordenix.utilslib.background.jobrunner.api.JobRunner.ResultListener}
 */
public abstract class Job<R extends Serializable> implements Serializable {
    private static final long serialVersionUID = 1553424845456890161L;

    /**
     * The id travels with the job through the service and back in the result broadcast, so it is
     * how a listener tells finished jobs apart.
     */
    private final String id;

    public Job() {
        // A random UUID keeps ids distinct when the caller supplies none.
        id = UUID.randomUUID().toString();
    }

    /**
     * A caller-chosen id is used as given; jobs may then share one, and listeners cannot tell them
     * apart.
     */
    public Job(@NonNull String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * This method is executed in background, synchronously.
     */
    @Nullable
    public abstract R execute(@NonNull Context ctx);
}
