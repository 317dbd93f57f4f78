/*
 * Feeds a RecyclerView with a fixed set of 373 icon cards, mapping each position to an icon
 * resource offset by Icons.MIN_ID and using the position as its stable id. One selected index
 * lives in the adapter. Binding styles each card from that index, and tapping a card writes the
 * holder's last bound position into it and rebinds every card so the old highlight is cleared.
 * Card colours are derived once in the constructor from the theme background.
 */
package com.blogspot.dordenix.okmoney.ui.generic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.util.Icons;
import com.blogspot.dordenix.utilslib.util.ui.UIUtils;

public class IconAdapter
        extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

    @LayoutRes
    final int itemLayoutResId;
    final Context ctx;
    @ColorInt
    final int normalBgColor;
    final boolean darkMode;
    @Dimension
    final float cardElevationSelected;
    @Dimension
    final float cardElevationNormal;
    @IntRange(from = 0)
    int selectedItemIdx = 0;

    public IconAdapter(@NonNull Context context,
                       @LayoutRes int itemResourceId) {
        this.ctx = context;
        this.itemLayoutResId = itemResourceId;
        // normalBgColor has to be computed before darkMode, which compares it as a signed int
        // against 0xFF999999 to choose which colour set Icons returns.
        normalBgColor = calculateDefaultBgColorForCards();
        darkMode = normalBgColor < 0xFF999999;
        cardElevationSelected = UIUtils.getDimensionPx(ctx,
                R.dimen.card_elevation_selected);
        cardElevationNormal = UIUtils.getDimensionPx(ctx,
                R.dimen.small_card_elevation);
        // Safe to enable because getItemId returns the position, which is unique for each of the
        // fixed cells.
        setHasStableIds(true);
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(LayoutInflater
                .from(ctx)
                .inflate(itemLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder,
                                 int position) {
        bindDataToViews(populateIconId(position), position, holder);
    }

    @Override
    public int getItemCount() {
        // Fixed count; positions 0 through 372 map to icon ids from Icons.MIN_ID upward in
        // populateIconId.
        return 373;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedItemIdx() {
        return selectedItemIdx;
    }

    /**
     * Only stores the index and does not notify, so cards that are already bound keep their look
     * until they are rebound.
     */
    public void setSelectedItemIdx(int selectedItemIdx) {
        this.selectedItemIdx = selectedItemIdx;
    }

    void bindDataToViews(@DrawableRes int iconResId,
                         int position,
                         @NonNull IconViewHolder holder) {
        // Stored so that the click listener, created once per holder, selects the position this
        // holder currently shows rather than the one it was first bound to.
        holder.position = position;
        holder.icon.setImageResource(iconResId);
        updateViewSelectedState(holder, position);
    }

    void updateViewSelectedState(@NonNull IconViewHolder holder, int position) {
        // The selected card is filled with the icon's own colour and its icon is tinted with the
        // plain card colour; every other card swaps these two.
        if (position == selectedItemIdx) {
            holder.card.setElevation(cardElevationSelected);
            holder.card.setCardBackgroundColor(Icons.getColorByPosition(position, darkMode));
            holder.icon.setImageTintList(ColorStateList.valueOf(normalBgColor));
        }
        else {
            holder.card.setElevation(cardElevationNormal);
            holder.card.setCardBackgroundColor(normalBgColor);
            holder.icon.setImageTintList(ColorStateList.valueOf(Icons.getColorByPosition(position, darkMode)));
        }
    }

    @DrawableRes
    int populateIconId(int position) {
        return Icons.getIconResId(ctx, position + Icons.MIN_ID);
    }

    @ColorInt
    int calculateDefaultBgColorForCards() {
        int themeColorBackground = UIUtils.getAttrColor(R.attr.backgroundColor, ctx);
        float[] hsv = new float[3];
        Color.colorToHSV(themeColorBackground, hsv);
        return hsv[2] > 0.5f ?
                ctx.getResources().getColor(R.color.cardview_light_background) :
                ctx.getResources().getColor(R.color.cardview_dark_background);
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final CardView card;
        int position = 0;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_img);
            card = (CardView) itemView.findViewById(R.id.icon_card);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItemIdx = position;
                    // A full refresh is needed because the previously selected card, wherever it
                    // sits, must drop its highlight.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
