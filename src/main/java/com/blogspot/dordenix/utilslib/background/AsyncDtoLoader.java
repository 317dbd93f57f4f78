/*
 * Runs the subclass's load() on a background thread under a LoaderManager and hands each result to
 * a ResultListener on the main thread. startLoading or restartLoader stores the listener and
 * registers the callbacks. Their onCreateLoader returns this instance, so the manager drives this
 * loader's start, stop and reset hooks. The last delivered value is cached and redelivered on the
 * next start; a reset clears it and reports null to the listener.
 */
package com.blogspot.dordenix.utilslib.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.os.OperationCanceledException;

/**
 * Loader loads DTO in background thread and can return it to main thread through ResultListener.
 * Also supports automatic Loader management. For this purpose call startLoading() and stopLoading() methods.
 * Don't forget to define the only loaderId for your logic. This value used in LoaderManager.
 *
 * @param <D> specifies type of loading data.
 */
public abstract class AsyncDtoLoader<D> extends AsyncTaskLoader<D> {

    private final int loaderId;
    private final LoaderManager loaderManager;

    /**
     * Cached result; null makes onStartLoading force a load, so a load() that returns null is
     * rerun on every start.
     */
    private volatile D dto = null;
    /**
     * Read when a posted runnable runs, so the listener set most recently gets the result.
     */
    private volatile ResultListener<D> resultListener;
    private final Handler mainThreadHandler;

    private LoaderManager.LoaderCallbacks<D> callback = new LoaderManager.LoaderCallbacks<D>() {

        @Override
        public Loader<D> onCreateLoader(int id, Bundle args) {
            return AsyncDtoLoader.this;
        }

        @Override
        public void onLoadFinished(Loader<D> loader, final D data) {
            // Posting defers the listener call to a later main-loop turn, even when already on the
            // main thread.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultListener != null) {
                        resultListener.onResult(data);
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<D> loader) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultListener != null) {
                        resultListener.onResult(null);
                    }
                }
            });
        }
    };

    public AsyncDtoLoader(@NonNull Context context,
                          @NonNull LoaderManager loaderManager,
                          int loaderId) {
        super(context);
        this.mainThreadHandler = new Handler(context.getMainLooper());
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    @Override
    public D loadInBackground() {
        synchronized (this) {
            // Checked once, under the lock, before load() starts; a cancel arriving afterwards
            // does not interrupt load().
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
        }
        return load();
    }

    @Override
    public void deliverResult(D dto) {
        if (isReset()) {
            return;
        }
        this.dto = dto;
        // While stopped the value is only cached; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(dto);
        }
    }

    public void startLoading(@NonNull ResultListener<D> resultListener) {
        this.resultListener = resultListener;
        // initLoader reuses an existing loader and its data for this ID, whereas restartLoader
        // discards them and loads afresh.
        loaderManager.initLoader(loaderId, null, callback);
    }

    public void restartLoader(@NonNull ResultListener<D> resultListener) {
        this.resultListener = resultListener;
        loaderManager.restartLoader(loaderId, null, callback);
    }

    @Override
    protected void onStartLoading() {
        if (dto != null) {
            deliverResult(dto);
        }
        if (takeContentChanged() || dto == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {}

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any pending load after the base reset, then drops the cache so the next start
        // loads again.
        onStopLoading();
        dto = null;
    }

    public interface ResultListener<D> {
        void onResult(@Nullable D result);
    }

    protected abstract D load();
}
