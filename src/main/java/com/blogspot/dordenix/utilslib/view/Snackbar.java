package com.blogspot.dordenix.utilslib.view;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.View;

/**
 * Wraps one support Snackbar made once; its text and color can be changed before each show.
 */
@UiThread
public class Snackbar {

    android.support.design.widget.Snackbar snack;

    /**
     * Initialize a snackbar.
     * Should call this method before any other methods.
     *
     * @param parentToAttach   - The parent view to attach snackbar to.
     * @param autoDismissable - True to enable auto dismiss, otherwise false.
     */
    public Snackbar(@NonNull View parentToAttach, boolean autoDismissable) {
        // Starts with empty text, which each show call replaces. When not auto-dismissed it stays
        // until dismiss is called.
        snack = android.support.design.widget.Snackbar.make(
                parentToAttach, "", autoDismissable ? android.support.design.widget.Snackbar.LENGTH_LONG : android.support.design.widget.Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Set button action with click listener.
     *
     * @param actionTextResId - Action text resource id.
     * @param clickListener   - Action click listener.
     */
    public void setAction(@StringRes int actionTextResId, View.OnClickListener clickListener) {
        snack.setAction(actionTextResId, clickListener);
    }

    /**
     * Set background color of the snackbar.
     *
     * @param bgColor - Color.
     */
    public void setBackgroundColor(@ColorInt int bgColor) {
        View snackView = snack.getView();
        snackView.setBackgroundColor(bgColor);
    }

    /**
     * Show the snack management with specified text. Call {@link #dismiss()} to hides it again.
     *
     * @param textResId - Resource id of text to show.
     */
    public void show(@StringRes int textResId) {
        // Repeated show calls reuse the same Snackbar instance and only replace its text.
        snack.setText(textResId);
        snack.show();
    }

    /**
     * Show the snack with specified text. Call {@link #dismiss()} to hides it again.
     *
     * @param text - Text to show.
     */
    public void show(@NonNull String text) {
        snack.setText(text);
        snack.show();
    }

    /**
     * Attach a callback to receive Snackbar lifecycle events.
     *
     * @param callback Callbacks to notify when transient bars events occur.
     */
    public void setCallback(android.support.design.widget.Snackbar.Callback callback) {
        snack.setCallback(callback);
    }

    /**
     * Set the text color of the action displayed in the Snackbar.
     *
     * @param colorArgb - Text color.
     */
    public void setActionTextColor(@ColorInt int colorArgb) {
        snack.setActionTextColor(colorArgb);
    }

    /**
     * Dismisses the snack manager.
     */
    public void dismiss() {
        snack.dismiss();
    }
}
