package com.blogspot.dordenix.utilslib.util.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.blogspot.dordenix.utilslib.R;
import com.blogspot.dordenix.utilslib.util.text.StringUtils;

/**
 * Static UI helpers; all take a Context and none keep state between calls.
 */
public final class UIUtils {

	private UIUtils() { }

    @ColorInt
    public static int getAttrColor(@AttrRes int attrId, @NonNull Context uiContext) {
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = uiContext.getTheme();
        // Resolves references to the final value, so data holds the colour only when the attribute
        // is a colour; an unresolved attribute leaves data at 0.
        theme.resolveAttribute(attrId, typedValue, true);

        return typedValue.data;
    }

    @DrawableRes
    public static int getAttrDrawable(@AttrRes int attrId, @NonNull Context uiContext) {
        int[] attrs = new int[] { attrId };

        TypedArray ta = uiContext.getTheme().obtainStyledAttributes(attrs);
        // Returns 0 when the attribute is missing or is not a resource reference.
        int rv = ta.getResourceId(0, 0);
        ta.recycle();

        return rv;
    }

    /**
     * Convert pixels to dips
     * @param px value
     * @param ctx Context
     * @return converted value
     */
    @Dimension
    public static int px2dip(int px, @NonNull Context ctx){
        float density = ctx.getResources().getDisplayMetrics().density;
        // Truncates towards zero, e.g. 5 px at density 2.0 gives 2 dip.
        return Float.valueOf(px/density).intValue();
    }

    /**
     * Convert dips to pixels
     * @param dip value
     * @param ctx Context
     * @return converted value
     */
    @Px
    public static int dip2px(int dip, @NonNull Context ctx){
        float density = ctx.getResources().getDisplayMetrics().density;
        // Truncates, e.g. 3 dip at density 1.5 gives 4 px, not 5.
        return Float.valueOf(dip*density).intValue();
    }

    /*
     * 
     * Classes to handle callback from yes/no dialog
     * 
     */
    public interface YesNoListener {
        void yes();
        void no();
    }
    /**
     * Shows simple dialog with text message and positive/negative options
     * @param ctx context to create dialog
     * @param titleId name of dialog
     * @param msgId message in dialog
     * @param iconId icon to display in dialog
     * @param yesNoListener listener to handle callback
     */
    @UiThread
    public static void showYesNoDialog(@NonNull Context ctx, @StringRes int titleId, @StringRes int msgId, @DrawableRes @Nullable Integer iconId, @NonNull final YesNoListener yesNoListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle(titleId);
        builder.setMessage(msgId);
        if(iconId != null) builder.setIcon(iconId);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The listener runs before dismiss; cancelling by back or outside touch calls
                // neither yes() nor no().
                yesNoListener.yes();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                yesNoListener.no();
                dialog.dismiss();
            }
        });
        // Cancelling only dismisses, so a YesNoListener gets no callback in that case.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();

        // show it
        alert.show();
    }

    /**
     * Shows simple dialog with text message and only return button(#android.r.string#ok})
     * @param ctx context to create dialog
     * @param titleId name of dialog
     * @param msgId message in dialog
     * @param iconId icon to display in dialog
     * @param clickListener listener to handle callback or null to simply dismiss dialog
     */
    @UiThread
    public static void showOkDialog(@NonNull Context ctx, @StringRes int titleId, @StringRes int msgId,
                                    @DrawableRes @Nullable Integer iconId, @Nullable final DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle(titleId);
        builder.setMessage(msgId);
        if(iconId != null) builder.setIcon(iconId);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The caller's listener runs before the dialog is dismissed; cancelling never
                // reaches it.
                if(clickListener != null) clickListener.onClick(dialog, id);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();

        // show it
        alert.show();
    }

    /**
     * Handle callback from input text dialog
     */
    public interface TextEnterListener {
        /**
         * Called when text entered by hitting "OK"
         * @param enteredText Entered text
         * @param autoCompleteEntered the autoComplete flag passed to the dialog
         */
        void onTextEntered(@Nullable String enteredText, boolean autoCompleteEntered);

        /**
         * Called when text entered was canceled
         */
        void onCanceled();
    }

    /**
     * Shows simple dialog with input text
     * @param ctx context to create dialog
     * @param hintId hint
     * @param defaultText value by default
     * @param iconId icon to display in dialog
     * @param parentView parent's view
     * @param autoComplete flag passed back to the listener
     */
    @UiThread
    public static AutoCompleteTextView showInputTextDialog(@NonNull Context ctx, @StringRes int hintId, @Nullable String defaultText,
                                                           @DrawableRes @Nullable Integer iconId, @NonNull ViewGroup parentView, final boolean autoComplete, @Nullable final TextEnterListener textListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        if(iconId != null) builder.setIcon(iconId);
        builder.setCancelable(true);

        // Inflated with the parent for layout params but not attached, because the dialog takes
        // ownership through setView.
        View viewInflated = LayoutInflater.from(ctx).inflate(R.layout.layout_text_input_dialog, parentView, false);
        final AutoCompleteTextView input = (AutoCompleteTextView) viewInflated.findViewById(R.id.txt_input);
        final TextInputLayout textInputLayout = (TextInputLayout) viewInflated.findViewById(R.id.txt_input_layout);
        textInputLayout.setHint(ctx.getString(hintId));

        if (!StringUtils.isBlank(defaultText)) {
            input.setText(defaultText);
            // Places the cursor at the end of the default text.
            input.setSelection(input.getText().length());
        }
        builder.setView(viewInflated);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Dismisses first, then reports the text; the returned string is never null here
                // despite the Nullable contract.
                dialog.dismiss();
                if(textListener != null) textListener.onTextEntered(input.getText().toString(), autoComplete);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                if(textListener != null) textListener.onCanceled();
            }
        });
        final AlertDialog dialog = builder.create();
        // The window may be null, in which case the keyboard is not requested and the dropdown is
        // left as is.
        final Window wnd = dialog.getWindow();
        if(wnd != null) {
            // Asks for the soft keyboard to show as soon as the dialog gets focus.
            wnd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            input.dismissDropDown();
        }
        dialog.show();
        // The returned view lets callers attach an adapter or read text while the dialog is open.
        return input;
    }

    /**
     * Hide soft-keyboard.
     * @param editText input edit text
     * @param ctx context to get InputMethodManager
     */
    @UiThread
    public static void hideKeyboard(@NonNull EditText editText, @NonNull Context ctx) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Show soft-keyboard.
     * @param editText input edit text
     * @param ctx context to get InputMethodManager
     */
    @UiThread
    public static void showKeyboard(@NonNull EditText editText, @NonNull Context ctx) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) imm.showSoftInput(editText, 0);
    }

    /**
     * @param view view root
     * @param target type of view to search for
     * @return view instance or null if no view found
     */
    @UiThread
    public static <T extends View> T findViewByType(View view, Class<T> target) {
        // Depth-first, pre-order: the root is checked first, and the first match in child order
        // wins.
        if (target.isInstance(view)) {
            return target.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                T match = findViewByType(child, target);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    public static float getDimensionPx(@NonNull Context ctx, @DimenRes int dim) {
        return ctx.getResources().getDimension(dim);
    }

    /**
     * Converts ARGB color to format: #AARRGGBB
     * @param colorArgb color to convert
     * @return hex representation of color
     */
    @NonNull
    public static String argbColorToArgbStr(@ColorInt int colorArgb) {
        // The int is printed as unsigned hex with alpha first, e.g. 0xFF112233 gives "#FF112233".
        return String.format("#%08X", colorArgb);
    }

    /**
     * Converts ARGB color to format: #RRGGBB
     * @param colorArgb color to convert
     * @return hex representation of color
     */
    @NonNull
    public static String argbColorToRgbStr(@ColorInt int colorArgb) {
        // The format yields nine chars "#AARRGGBB"; substring(3) drops "#" and alpha, leaving
        // "RRGGBB" to which "#" is added.
        return "#" + String.format("#%08X", colorArgb).substring(3);
    }

    /**
     * Create anim blink if color animation
     * @param tv view for animation
     * @param fromColor color from
     * @param toColor color to
     */
    public static void animateTextViewBlink(@NonNull final TextView tv, @ColorInt int fromColor, @ColorInt int toColor) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        // One repeat in REVERSE mode runs from→to then to→from, a 500 ms blink ending back on
        // fromColor.
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setDuration(250);
        colorAnimation.setRepeatCount(1);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tv.setTextColor((Integer)animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * Returns screen's min size(width or height) in dip
     * @param ctx Context to get resources object
     * @return dip
     */
    public static int getScreenMinSizeDip(@NonNull Context ctx) {
        int wPx = ctx.getResources().getDisplayMetrics().widthPixels;
        int hPx = ctx.getResources().getDisplayMetrics().heightPixels;
        float density = ctx.getResources().getDisplayMetrics().density;
        float size = Math.min(wPx, hPx);
        // Uses the smaller current pixel dimension, so the result changes with orientation only if
        // the display metrics do; the value is truncated.
        return Float.valueOf(size / density).intValue();
    }
}
