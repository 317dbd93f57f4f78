package com.blogspot.dordenix.utilslib.view;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

/**
 * Wrapper class for {@link BottomSheetBehavior} that allows to attach sliding panel
 * from bottom of the {@link CoordinatorLayout}.
 */
@UiThread
public class BottomPanel {

    /**
     * The constructor only stores the layout and the ID; the panel view is looked up in init, so
     * the view must exist by then.
     */
    final CoordinatorLayout parentView;
    final int bottomPanelResId;
    BottomPanelStateListener stateListener;
    /**
     * Null until init runs; collapse and setCollapsed dereference it.
     */
    BottomSheetBehavior bottomSlidingPanel;

    /**
     * Creates new instance of this class.
     *
     * @param parentView  The parent layout (must descend from {@link CoordinatorLayout}).
     * @param bpResId     Resource ID of the nested scrollable area that is considered to be bottom sliding panel.
     */
    public BottomPanel(@NonNull CoordinatorLayout parentView, @IdRes int bpResId) {
        this.parentView = parentView;
        this.bottomPanelResId = bpResId;
    }

    /**
     * Sets new state listener for this instance.
     *
     * @param stateListener The state listener that must be called when state of sliding panel changes.
     */
    public void setStateListener(@Nullable BottomPanelStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Initializes this class instance.
     *
     * @param collapsedHeightPx The height of the visible part of sliding panel when it is collapsed.
     */
    public void init(int collapsedHeightPx) {

        final NestedScrollView nsv = (NestedScrollView) parentView.findViewById(bottomPanelResId);
        // Throws if the found view has no BottomSheetBehavior in its layout params.
        this.bottomSlidingPanel = BottomSheetBehavior.from(nsv);
        this.bottomSlidingPanel.setPeekHeight(collapsedHeightPx);
        // Not hideable, so the panel stays between collapsed and expanded and never leaves the
        // screen.
        this.bottomSlidingPanel.setHideable(false);
        this.bottomSlidingPanel.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Replaces any callback previously set on this behavior.
        this.bottomSlidingPanel.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // The listener is read on every change, so setting or clearing it after init takes
                // effect immediately.
                if (stateListener != null) {
                    // Dragging, settling and other intermediate states are ignored; only the two
                    // resting states are reported.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        stateListener.onOpened();
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        stateListener.onClosed();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Collapses the sliding panel.
     *
     * @return "true" if panel was actually collapsed, "false" if it was collapsed already.
     */
    public boolean collapse() {

        // Any state other than collapsed, including dragging or settling, is treated as open and
        // triggers a collapse.
        boolean result = true;
        if (!this.isCollapsed()) {
            this.setCollapsed(true);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Checks that panel is currently collapsed.
     *
     * @return Flag indicating that panel is collapsed at this moment.
     */
    private boolean isCollapsed() {
        return this.bottomSlidingPanel.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    /**
     * Sets the new collapsed state for panel.
     *
     * @param collapsed "true" to collapse it, "false" to expand.
     */
    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
            this.bottomSlidingPanel.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            this.bottomSlidingPanel.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Defines the interface that must be implemented by object in order to receive the opened and closed
     * events of {@link BottomPanel}.
     */
    public interface BottomPanelStateListener {

        void onOpened();

        void onClosed();
    }
}
