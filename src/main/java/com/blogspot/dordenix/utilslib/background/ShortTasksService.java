package com.blogspot.dordenix.utilslib.background;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Service that execute some actions in background thread (not UI-thread).
 * This is just wrap implementation of Android IntentService.
 * It is used to be independent from Context in that your execute some operations.
 * In other words: you should write what to do (task), and you have result.
 * Doesn't matter where you get this result: inside activity/service/broadcast receiver/etc
 */
public class ShortTasksService extends IntentService {

    // The name of shortTasks receiver service.
    public static final String SERVICE_NAME = ShortTasksService.class.getName();

    // The name of shortTasks action want result.
    // Action for result receiver should subscribe on this action name.
    public static final String BROADCAST_ACTION = ShortTasksService.SERVICE_NAME + ".BROADCAST_ACTION";

    // The name of parameter to store short task.
    public static final String PARAM_SHORT_TASK = "shortTask";

    // The name of parameter to store result.
    public static final String PARAM_RESULT = "paramResult";

    public ShortTasksService() {
        super(SERVICE_NAME);
    }

    /**
     * Executes received task and broadcasts its result.
     *
     * @param intent intent with received ShortTask
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            ShortTask taskToExecute = extractTask(intent);
            if (taskToExecute == null) {
                throw new IllegalArgumentException("ShortTasksService should have ShortTask as " +
                        "param of Intent. Please use ShortTasksEnqueuer class to start this service.");
            }
            // Runs on the IntentService worker thread; tasks are processed one at a time in
            // arrival order.
            Serializable result = taskToExecute.execute(this);
            // Local broadcast keeps results inside the app process.
            LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(buildResultIntent(result, taskToExecute));
        }
    }

    Intent buildResultIntent(@Nullable Serializable result, @NonNull ShortTask task) {
        Intent intent = new Intent(BROADCAST_ACTION);
        // A null result is simply left out, and the receiver reads the missing extra back as null.
        if (result != null) {
            intent.putExtra(PARAM_RESULT, result);
        }
        // The task travels back with the result so the receiver can match it by id.
        intent.putExtra(PARAM_SHORT_TASK, task);
        return intent;
    }

    ShortTask extractTask(Intent intent) {
        return (ShortTask) intent.getSerializableExtra(PARAM_SHORT_TASK);
    }

    /**
     * This class provides possibility to receive results from IntentService.
     * Currently it is realized as single object per Application.
     */
    public static class Subscriber {

        /**
         * Separate locks: one guards lazy creation of the singleton, the other the receiver count
         * and registration.
         */
        static final ReentrantLock newObjectLock = new ReentrantLock();
        static final ReentrantLock broadcastLock = new ReentrantLock();


        static volatile Subscriber instance = null;
        volatile int broadcastReceiversCount = 0;
        final ResultsReceiver resultsReceiver;
        final ConcurrentHashMap<String, Pair<ShortTaskEnqueuer, String>> enqueuers;

        private Subscriber() {
            this.enqueuers = new ConcurrentHashMap<>();
            this.resultsReceiver = new ResultsReceiver();
        }

        public static Subscriber getInstance() {
            // Double-checked locking; instance is volatile so other threads never see a half-built
            // Subscriber.
            if (instance == null) {
                newObjectLock.lock();
                try {
                    if (instance == null) {
                        instance = new Subscriber();
                    }
                } finally {
                    newObjectLock.unlock();
                }
            }
            return instance;
        }

        void subscribeOnResults(@NonNull Context ctx) {
            broadcastLock.lock();
            try {
                // Reference count: the shared receiver is registered only on the first
                // subscription, e.g. count 1 registers, count 2 returns.
                broadcastReceiversCount++;
                if (broadcastReceiversCount > 1) {
                    return;
                }
                IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
                LocalBroadcastManager
                        .getInstance(ctx)
                        .registerReceiver(resultsReceiver, intentFilter);
            } finally {
                broadcastLock.unlock();
            }
        }

        void unSubscribeFromResults(@NonNull Context ctx) {
            broadcastLock.lock();
            try {
                // Callbacks are matched by context instance (class name plus identity hash), so
                // only the entries of the unsubscribing instance are removed.
                removeEnqueuersByContext(contextKey(ctx));
                broadcastReceiversCount--;
                if (broadcastReceiversCount > 0) {
                    return;
                }
                // More unsubscribe than subscribe calls throws here; the count is already
                // decremented and stays negative.
                if (broadcastReceiversCount < 0) {
                    throw new IllegalStateException("Unsubscribe called for not subscribed object state!");
                }
                // The last unsubscriber clears every callback and unregisters the receiver.
                enqueuers.clear();
                LocalBroadcastManager
                        .getInstance(ctx)
                        .unregisterReceiver(resultsReceiver);
            } finally {
                broadcastLock.unlock();
            }
        }

        /**
         * Class name plus identity hash: one key for each context instance.
         */
        static String contextKey(@NonNull Context ctx) {
            return ctx.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(ctx));
        }

        void removeEnqueuersByContext(@NonNull String ctxKey){
            // Iterates over a snapshot of the keys, so removing entries inside the loop is fine.
            Set<String> taskIds = new HashSet<>(enqueuers.keySet());
            for (String taskId: taskIds){
                Pair<ShortTaskEnqueuer, String> enqueuerCtxPair = enqueuers.get(taskId);
                if(enqueuerCtxPair != null && enqueuerCtxPair.second.equals(ctxKey)){
                    enqueuers.remove(taskId);
                }
            }
        }

        void registerTaskCallback(
                @NonNull String taskId,
                @NonNull ShortTaskEnqueuer enqueuer,
                @NonNull Context ctx) {
            // The count is read without broadcastLock, so it may change right after this check.
            if (broadcastReceiversCount < 1) {
                throw new IllegalStateException("registerTaskCallback called for not subscribed " +
                        "Subscriber state! Please don't forget to call " +
                        "ShortTasksService.Subscriber.subscribeOnResults() / " +
                        "ShortTasksService.Subscriber.unSubscribeFromResults() methods.");
            }
            enqueuers.put(taskId, new Pair<>(enqueuer, contextKey(ctx)));
        }

        private class ResultsReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BROADCAST_ACTION.equals(action)) {
                    ShortTask shortTask =(ShortTask)intent.getSerializableExtra(PARAM_SHORT_TASK);
                    if(shortTask == null) {
                        throw new IllegalStateException("Unexpected null task param in " +
                                "ShortTasksService's ResultReceiver");
                    }
                    Serializable result = intent.getSerializableExtra(PARAM_RESULT);
                    Pair<ShortTaskEnqueuer, String> enqueuerPair = enqueuers.get(shortTask.getId());
                    if (enqueuerPair != null) {
                        // Removed before delivery so a task's result is passed on at most once.
                        enqueuers.remove(shortTask.getId());
                        enqueuerPair.first.receiveResult(shortTask.getId(), result, context);
                    }
                }
            }
        }
    }
}
