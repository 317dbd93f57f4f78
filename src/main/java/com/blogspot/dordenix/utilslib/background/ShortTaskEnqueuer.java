package com.blogspot.dordenix.utilslib.background;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class ShortTaskEnqueuer<T extends Serializable> {

    public interface ResultListener<R> {
        void onResultReceived(@NonNull String taskId, @Nullable R result, @NonNull Context ctx);
    }

    /**
     * Listeners keyed by task id; each one is removed once its result arrives.
     */
    final ConcurrentHashMap<String, ResultListener<T>> listeners = new ConcurrentHashMap<>();

    /**
     * This method MUST be called inside Activity.onCreate() or other equal place.
     *
     * @param ctx context in which it will be received enqueued task execution result.
     */
    public void subscribeOnResults(@NonNull Context ctx) {
        ShortTasksService.Subscriber
                .getInstance()
                .subscribeOnResults(ctx);
    }

    /**
     * This method MUST be called inside Activity.onDestroy() or other equal place.
     *
     * @param ctx context in which it will be received enqueued task execution result.
     */
    public void unSubscribeFromResults(@NonNull Context ctx) {
        // Pending listeners are dropped, so results arriving after this point are ignored.
        listeners.clear();
        ShortTasksService.Subscriber
                .getInstance()
                .unSubscribeFromResults(ctx);
    }

    /**
     * Will cause for start IntentService which will process ShortTask execution.
     *
     * @param ctx         context from which it's called. It will be used for start service in, i.e. ctx.startService().
     * @param shortTask   task to run in the background
     * @param resListener listener which will accept task execution result.
     */
    public void enqueueTask(
            @NonNull Context ctx,
            @NonNull ShortTask<T> shortTask,
            @Nullable ResultListener<T> resListener) {

        // Without a listener the task still runs, but no callback is registered and its result is
        // never routed back.
        if (resListener != null) {
            listeners.put(shortTask.getId(), resListener);
            // Throws IllegalStateException unless subscribeOnResults was called beforehand.
            ShortTasksService.Subscriber
                    .getInstance()
                    .registerTaskCallback(shortTask.getId(), this, ctx);
        }
        Intent stsIntent = new Intent(ctx, ShortTasksService.class);
        stsIntent.putExtra(ShortTasksService.PARAM_SHORT_TASK, shortTask);
        ctx.startService(stsIntent);
    }

    void receiveResult(
            @NonNull String id,
            @Nullable T result,
            @NonNull Context ctx) {
        ResultListener<T> listener = listeners.get(id);
        if (listener != null) {
            // Removed before the callback so each listener fires at most once per task id.
            listeners.remove(id);
            listener.onResultReceived(id, result, ctx);
        }
    }

}
