package com.blogspot.dordenix.utilslib.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

/**
 * Allows to show the custom Toast view on top of your application's window.
 */
@UiThread
public class CustomToast {

    private final Context ctx;
    private final @DrawableRes int background;
    private final @AttrRes int textColorAttrId;

    /**
     * Initializes new class instance.
     *
     * @param uiContext     Context of the application (activity) for UI.
     * @param bgResId       Resource ID of the background of Toast.
     * @param txtColorAttrId Attribute ID for color, retrieved from the theme, which is assigned to Toast text.
     */
    public CustomToast(@NonNull Context uiContext, @DrawableRes int bgResId, @AttrRes int txtColorAttrId) {
        this.ctx = uiContext;
        this.background = bgResId;
        this.textColorAttrId = txtColorAttrId;
    }

    /**
     * Shows the toast message on the top of application's window.
     *
     * @param toastResId The resource ID of string resource used for the text.
     */
    public void show(@StringRes int toastResId) {
        // The toast is always long; the custom look comes from restyling the default view.
        show(Toast.makeText(this.ctx, toastResId, Toast.LENGTH_LONG));
    }

    /**
     * Shows the toast message on the top of application's window.
     *
     * @param toastText The text to let it appear in message.
     */
    public void show(@NonNull String toastText) {
        show(Toast.makeText(this.ctx, toastText, Toast.LENGTH_LONG));
    }

    private void show(Toast toast) {

        // Relies on the default toast view containing a TextView with android.R.id.message;
        // without one this throws.
        final View toastView = toast.getView();
        final TextView toastTextView = (TextView) toastView.findViewById(android.R.id.message);
        // The color is resolved from the theme of the given context on every show call.
        final int txtColor = UIUtils.getAttrColor(this.textColorAttrId, this.ctx);

        // Clears any platform text shadow so the text shows cleanly on the custom background.
        toastTextView.setShadowLayer(0, 0, 0, 0);
        // Forces full opacity in case the default toast view is translucent.
        toastView.setAlpha(1);
        toastView.setBackgroundResource(this.background);
        toastTextView.setTextColor(txtColor);

        toast.show();
    }
}
