/*
 * Builds a DtoCursorWrapper through a factory on a background thread and manages its cursor's
 * lifetime. The last delivered wrapper is kept and redelivered on start. Its cursor is watched by
 * a ForceLoadContentObserver, so changes in the data trigger a reload. Cursors are closed once
 * they are replaced, canceled or reset.
 */
package com.blogspot.dordenix.utilslib.background;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.os.OperationCanceledException;

import com.blogspot.dordenix.utilslib.dao.database.dto.DtoCursorWrapper;

/**
 * Cursor loader with possibility to receive not simple cursor but DtoCursorWrapper<?> as return result.
 * DtoCursorWrapper implementation incorporates raw data from cursor with some service model object (DTO).
 * All interaction with data should be made through DTO.
 * When you use DTOCursorLoader you receive ready to use DTO object as result without any cursor calls
 * and cursor manipulations in UI layer.
 *
 * @param <D> DTOCursorWrapper implementation.
 */
public class DtoCursorLoader<D extends DtoCursorWrapper<?>> extends AsyncTaskLoader<D> {

    /**
     * Registered on each loaded cursor; a content change reloads at once while started, or marks
     * the content changed for the next start.
     */
    final Loader<D>.ForceLoadContentObserver contentObserver;

    final DtoWrapperFactory<D> dtoWrapperFactory;

    D dtoCursorWrapper = null;

    public DtoCursorLoader(@NonNull Context context, @NonNull DtoWrapperFactory<D> wrapperFactory) {
        super(context);
        this.dtoWrapperFactory = wrapperFactory;
        this.contentObserver = new ForceLoadContentObserver();
    }

    @Override
    public D loadInBackground() {
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
        }
        D wrapper = dtoWrapperFactory.build();
        // A null or invalid wrapper is returned as is, without an observer.
        if (wrapper != null && wrapper.isValid()) {
            try {
                // getCount forces the query to fill its window here on the background thread
                // rather than later on the main thread.
                wrapper.getCursor().getCount();
                wrapper.getCursor().registerContentObserver(contentObserver);
            } catch (RuntimeException ex) {
                wrapper.close();
                // Closed before rethrowing so a failed load leaves no open cursor.
                throw ex;
            }
        }
        return wrapper;
    }

    @Override
    public void deliverResult(D dtoCursor) {
        if (isReset()) {
            // Nothing will take a result arriving after reset, so it is closed here.
            if (dtoCursor != null) {
                dtoCursor.close();
            }
            return;
        }
        Cursor oldCursor = dtoCursorWrapper == null ? null : dtoCursorWrapper.getCursor();
        dtoCursorWrapper = dtoCursor;
        if (isStarted()) {
            super.deliverResult(dtoCursor);
        }
        // The old cursor closes only after the new one is delivered, and only when the two differ;
        // onStartLoading redelivers the same wrapper, so there old and new cursors match and
        // nothing is closed.
        if (oldCursor != null && (dtoCursor == null || oldCursor != dtoCursor.getCursor()) && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (dtoCursorWrapper != null) {
            deliverResult(dtoCursorWrapper);
        }
        if (takeContentChanged() || dtoCursorWrapper == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D dtoCursor) {
        if (dtoCursor != null && dtoCursor.getCursor() != null && !dtoCursor.getCursor().isClosed()) {
            dtoCursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (dtoCursorWrapper != null && dtoCursorWrapper.getCursor() != null && !dtoCursorWrapper.getCursor().isClosed()) {
            dtoCursorWrapper.close();
        }
        dtoCursorWrapper = null;
    }

    public interface DtoWrapperFactory<D extends DtoCursorWrapper<?>> {
        @Nullable
        D build();
    }
}
