/*
 * Runs each job in BackgroundJobService and hands its result to the one registered listener
 * through a local broadcast. run starts the service with the job in an Intent, the service
 * broadcasts the finished job and result, and the inner receiver passes them on. registerListener
 * stores the listener and registers the receiver, and unRegisterListener clears it and unregisters
 * the receiver. One lock guards the listener field across registration, unregistration and result
 * delivery, which may run on different threads.
 */
package com.blogspot.dordenix.utilslib.background.jobrunner.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.blogspot.dordenix.utilslib.background.jobrunner.api.Job;
import com.blogspot.dordenix.utilslib.background.jobrunner.api.JobRunner;

import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundJobRunner<R extends Serializable> implements JobRunner<R> {

    private final Context context;
    private final ResultsReceiver resultsReceiver;
    private final Lock listenerLock = new ReentrantLock();
    /** Guarded by listenerLock */
    private ResultListener<R> listener;

    public BackgroundJobRunner(@NonNull Context context) {
        this.context = context;
        this.resultsReceiver = new ResultsReceiver();
    }

    @Override
    public void run(@NonNull Job<R> job) {
        // Each call sends one Intent, and IntentService handles queued intents one at a time on
        // its worker thread, so jobs from one runner run in order, not in parallel.
        context.startService(BackgroundJobService.createIntent(context, job));
    }

    @Override
    public void registerListener(@NonNull ResultListener<R> listener) {
        listenerLock.lock();
        try {
            // Registering again before unRegisterListener throws, even when the same listener
            // object is passed.
            if (this.listener != null) {
                throw new IllegalStateException("Only one listener allowed. You can't have second one for the same runner. If you need to handle many jobs inside single runner, use job.getId() in listener to determinate which job just finished.");
            }
            this.listener = listener;
            // The receiver is registered only while a listener is set, so a job that finishes
            // while none is set has its result broadcast with no one to receive it.
            subscribeOnResults();
        } finally {
            listenerLock.unlock();
        }
    }

    @Override
    public void unRegisterListener() {
        listenerLock.lock();
        try {
            this.listener = null;
            unSubscribeFromResults();
        } finally {
            listenerLock.unlock();
        }
    }

    private void subscribeOnResults() {
        LocalBroadcastManager.getInstance(context).registerReceiver(resultsReceiver, BackgroundJobService.createResultFilter());
    }

    private void unSubscribeFromResults() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(resultsReceiver);
    }


    private class ResultsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (BackgroundJobService.isResultAction(action)) {
                Job job = BackgroundJobService.extractJob(intent);
                if (job == null) {
                    // A result broadcast without the job extra throws here, on the thread that
                    // delivers the broadcast.
                    throw new IllegalStateException("Unexpected null job param in BackgroundJobService's ResultReceiver");
                }

                // The listener runs while the lock is held, so a register or unregister call on
                // another thread waits until the callback returns.
                listenerLock.lock();
                try {
                    if (listener != null) {
                        // Unchecked cast of the broadcast result to R; it is null when the job
                        // returned null, because the service then leaves out the result extra.
                        R result = ((R) BackgroundJobService.extractResult(intent));
                        listener.onResultReceived(ctx, job.getId(), result);
                    }
                } finally {
                    listenerLock.unlock();
                }
            }
        }
    }
}
