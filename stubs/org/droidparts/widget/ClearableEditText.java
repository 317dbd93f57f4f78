// Stand-in for the DroidParts ClearableEditText widget, written from the project's callers
// (okmoney/ui/generic/transaction/list/TrnList); only the members they use. A clear icon at the
// end shows while there is text; a tap on it empties the text and tells the listener.
package org.droidparts.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Keeps the clear icon in the right compound-drawable slot only while length() > 0, refreshed
 * after each text change; onTouchEvent consumes every touch within the icon's width from the right
 * padding edge and clears on ACTION_UP.
 */
public class ClearableEditText extends EditText {

    public interface Listener {
        void didClearText();
    }

    private Listener listener;
    private final Drawable clearIcon;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        clearIcon = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        final int size = (int) getTextSize();
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void updateClearIcon() {
        final Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
