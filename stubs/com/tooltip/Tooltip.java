// Stand-in for the tooltip library's Tooltip, written from the project's callers
// (okmoney/ui/generic/tooltips/ToolTips); only the members they use. The text is shown in a
// PopupWindow above or below the anchor.
package com.tooltip;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builder collects text, colours, corner radius, gravity and dismissal flags; show() wraps a
 * TextView with 8dp padding in a PopupWindow and posts the display, centring it on the anchor and
 * skipping it if the anchor has no window by then.
 */
public class Tooltip {

    private final View anchor;
    private final int gravity;
    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        anchor = builder.anchor;
        gravity = builder.gravity;

        final float density = anchor.getResources().getDisplayMetrics().density;
        final int padding = (int) (8 * density);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);

        final TextView text = new TextView(anchor.getContext());
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setPadding(padding, padding, padding, padding);
        text.setBackground(background);

        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets a touch outside dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.cancelable);
        popup.setFocusable(builder.cancelable);
        if (builder.dismissOnClick) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
    }

    /**
     * Shown once the anchor is attached to a window (posted, so an anchor not yet laid out works).
     */
    private void show() {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() == null) {
                    return;
                }
                final View content = popup.getContentView();
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                final int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
                // showAsDropDown places the popup below the anchor, so TOP shifts it up by both
                // heights: with an anchor 48px high and content 40px high, y is -88 and the
                // popup's bottom meets the anchor's top.
                final int y = gravity == Gravity.TOP ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
                popup.showAsDropDown(anchor, x, y);
            }
        });
    }

    public static class Builder {
        private final View anchor;
        private CharSequence text;
        private boolean dismissOnClick;
        private boolean cancelable;
        private int backgroundColor = Color.GRAY;
        private float cornerRadius;
        private int gravity = Gravity.BOTTOM;
        private int textColor = Color.WHITE;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        /**
         * Gravity.TOP puts the tooltip above the anchor; anything else below it.
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }

        public Tooltip show() {
            final Tooltip tooltip = build();
            tooltip.show();
            return tooltip;
        }
    }
}
