package com.blogspot.dordenix.utilslib.background.jobrunner.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Results are delivered only to the single registered listener, so one runner can serve many jobs
 * when the listener checks the job id.
 */
public interface JobRunner<R extends Serializable> {

    /**
     * Implementation should wrap these job into background execution service and execute with separate Thread.
     */
    void run(@NonNull Job<R> job);

    /**
     * Place result listener. Method is thread safe. <b>Note</b>: only one listener is allowed. This was done deliberately: you can
     * use single {@link JobRunner} for all your background operations and check job id in listener in order to determinate
     * finished job.
     */
    void registerListener(@NonNull ResultListener<R> listener);

    /**
     * Method is thread safe.
     */
    void unRegisterListener();

    /**
     * Notifies when job is finished, executed in UI thread.
     *
     * @param <R> result type
     */
    interface ResultListener<R> {
        /**
         * The result is null both when the job returned null and when it put nothing in the
         * broadcast.
         */
        void onResultReceived(@NonNull Context ctx, @NonNull String jobId, @Nullable R result);
    }
}
