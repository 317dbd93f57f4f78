/*
 * Watches a RecyclerView's scrolling and, each time scrolling becomes idle, tells one callback
 * object either that the list reached its bottom edge or that scrolling simply stopped. onScrolled
 * records whether the latest scroll step moved vertically, and onScrollStateChanged reads that
 * flag on the switch to idle. No events are reported until setScrollListener is called.
 * removeScrollListener and invalidate detach the view listener and drop the callback.
 */
package com.blogspot.dordenix.okmoney.ui.generic.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public class RecyclerViewActions {

    final RecyclerView recyclerView;

    RecyclerView.OnScrollListener viewScrollListener;

    OnScrollListener scrollListener;

    /**
     * Overwritten by every onScrolled call and never reset on idle, so only the most recent step's
     * vertical delta counts.
     */
    boolean dyChanged;

    public RecyclerViewActions(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setScrollListener(@NonNull OnScrollListener listener) {
        // Detaching first keeps at most one view listener attached through this class, so calling
        // this twice does not deliver events twice.
        removeScrollListener();

        this.scrollListener = listener;

        viewScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Both a vertical move and the end of the content are required. An idle state
                    // after a horizontal-only scroll gives onScrollStop.
                    if (dyChanged && isBottomEdgeReachedAfterScroll()) {
                        scrollListener.onBottomEdgeReached();
                    } else {
                        scrollListener.onScrollStop();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                dyChanged = Math.abs(dy) > 0;
            }
        };
        recyclerView.addOnScrollListener(viewScrollListener);
    }

    public void removeScrollListener() {
        if (viewScrollListener != null) {
            recyclerView.removeOnScrollListener(viewScrollListener);
            viewScrollListener = null;
            scrollListener = null;
        }
    }

    public void invalidate() {
        removeScrollListener();
    }

    boolean isBottomEdgeReachedAfterScroll() {
        boolean reached = false;

        int viewPortSize = recyclerView.getHeight();
        int maxScroll = recyclerView.computeVerticalScrollRange();
        // Content no taller than the view cannot scroll, so it never counts as the bottom. For
        // example, a height of 800 with a range of 600 returns false.
        if (maxScroll > viewPortSize) {

            // Offset plus extent is where the visible window ends in scroll units. For example, an
            // offset of 1200 plus an extent of 800 gives 2000, which meets a range of 2000, so the
            // bottom is reached.
            int currentScroll = recyclerView.computeVerticalScrollOffset
                    () + recyclerView.computeVerticalScrollExtent();

            if (currentScroll >= maxScroll) {
                reached = true;
            }
        }

        return reached;
    }

    public interface OnScrollListener {

        void onBottomEdgeReached();

        void onScrollStop();
    }
}
