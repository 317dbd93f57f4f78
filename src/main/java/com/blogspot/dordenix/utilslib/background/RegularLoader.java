/*
 * Fills a list of serializable items through a DtoListPopulator on a background thread, caching
 * the last list and redelivering it when the loader starts again.
 */
package com.blogspot.dordenix.utilslib.background;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.os.OperationCanceledException;

import java.io.Serializable;
import java.util.List;

public class RegularLoader <D extends List<? extends Serializable>> extends AsyncTaskLoader<D> {

    final DtoListPopulator<D> dtoListPopulator;

    D dtoList = null;

    public RegularLoader(@NonNull Context context, @NonNull DtoListPopulator<D> listPopulator) {
        super(context);
        this.dtoListPopulator = listPopulator;
    }

    @Override
    public D loadInBackground() {
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
        }
        // The fresh list is cached here on the background thread as well as in deliverResult.
        dtoList = dtoListPopulator.populateResults();
        return dtoList;
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        // Stored even while stopped so onStartLoading can redeliver it.
        this.dtoList = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }
    @Override
    protected void onStartLoading() {
        if (dtoList != null) {
            deliverResult(dtoList);
        }
        // A populator returning null leaves the cache empty, so every start reloads.
        if (takeContentChanged() || dtoList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Canceled lists are dropped with no release step.
     */
    @Override
    public void onCanceled(D data) {
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels pending work after the base reset, then clears the cache.
        onStopLoading();
        dtoList = null;
    }

    public interface DtoListPopulator<D extends List<? extends Serializable>>{
        @Nullable D populateResults();
    }
}
