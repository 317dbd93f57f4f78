package com.blogspot.dordenix.okmoney;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a toast without a view; on Android with the app's
 * targetSdkVersion 28 it has one holding an android.R.id.message TextView, which
 * utilslib/view/CustomToast styles. This gives the toast such a view (use with
 * {@code @Config(shadows = LegacyToastShadow.class)}); ShadowToast still records the text.
 */
@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {

    /**
     * Turns the resource into a string first, so both overloads build the same toast view.
     */
    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    /**
     * The toast gets a FrameLayout holding one TextView with the id android.R.id.message, so code
     * that looks up that id finds the message.
     */
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Goes through ShadowToast so getTextOfLatestToast still returns this text.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout view = new FrameLayout(context);
        view.addView(message);
        toast.setView(view);
        return toast;
    }
}
