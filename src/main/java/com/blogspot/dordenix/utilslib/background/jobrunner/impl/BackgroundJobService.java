/*
 * Executes jobs on the IntentService worker thread and reports each result by local broadcast. Its
 * static helpers hold the Intent format shared with BackgroundJobRunner: createIntent packs the
 * job, onHandleIntent unpacks and executes it, and buildResultIntent sends back both the job and
 * its result under one action. The runner listens with createResultFilter and reads the broadcast
 * with isResultAction, extractJob and extractResult.
 */
package com.blogspot.dordenix.utilslib.background.jobrunner.impl;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.blogspot.dordenix.utilslib.background.jobrunner.api.Job;

import java.io.Serializable;

/**
 * Private service implementation to handle user's communication. For internal usage.
 */
public class BackgroundJobService extends IntentService {
    private static final String SERVICE_NAME = BackgroundJobService.class.getName();
    /**
     * The action is the class name plus a suffix, so the filter and isResultAction match only
     * broadcasts built by this service.
     */
    private static final String BROADCAST_ACTION = SERVICE_NAME + ".BROADCAST_ACTION";
    private static final String EXTRA_JOB = "BACKGROUND_JOB";
    private static final String EXTRA_RESULT = "JOB_RESULT";

    public BackgroundJobService() {
        super(SERVICE_NAME);
        // With redelivery on, if the process is killed before onHandleIntent returns, the intent
        // is delivered again on restart, so a job can be executed more than once.
        setIntentRedelivery(true);
    }

    public static Intent createIntent(@NonNull Context ctx, @NonNull Job job) {
        Intent serviceIntent = new Intent(ctx, BackgroundJobService.class);
        serviceIntent.putExtra(EXTRA_JOB, job);
        return serviceIntent;
    }

    public static IntentFilter createResultFilter() {
        return new IntentFilter(BROADCAST_ACTION);
    }

    public static boolean isResultAction(@Nullable String action) {
        return BROADCAST_ACTION.equals(action);
    }

    @Nullable
    public static Job extractJob(@NonNull Intent intent) {
        return (Job) intent.getSerializableExtra(EXTRA_JOB);
    }

    @Nullable
    public static Serializable extractResult(@NonNull Intent intent) {
        return intent.getSerializableExtra(EXTRA_RESULT);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Job jobToExecute = extractJob(intent);
        if (jobToExecute == null) {
            // An intent without a job extra throws on the worker thread instead of sending a
            // result broadcast.
            throw new IllegalArgumentException("BackgroundJobService should have Job in Intent params. Please use JobRunner to start this service correctly.");
        }
        Serializable result = jobToExecute.execute(this);
        // The job goes back with the result so the listener can tell finished jobs apart by id.
        LocalBroadcastManager.getInstance(this).sendBroadcast(buildResultIntent(jobToExecute, result));
    }

    private Intent buildResultIntent(@NonNull Job job, @Nullable Serializable result) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(EXTRA_JOB, job);
        // A null result adds no extra; extractResult then returns null for it.
        if (result != null) {
            intent.putExtra(EXTRA_RESULT, result);
        }
        return intent;
    }
}
