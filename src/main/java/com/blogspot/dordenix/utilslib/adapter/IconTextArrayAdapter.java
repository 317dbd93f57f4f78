/*
 * Adapter that shows (drawable resource id, text) pairs in one custom row layout, used both for
 * the closed view and for the dropdown. Each new row is inflated once and tagged with a Holder for
 * its text and icon views, both tinted with the same color. Recycled rows reuse that Holder and
 * only receive new data.
 */
package com.blogspot.dordenix.utilslib.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blogspot.dordenix.utilslib.R;

import java.util.List;

public class IconTextArrayAdapter extends ArrayAdapter<Pair<Integer, String>> {

    /**
     * The layout must contain a TextView with id text and an ImageView with id icon_img; otherwise
     * createNewView fails on the null views.
     */
    @LayoutRes final int itemLayoutResId;
    @ColorInt final int textColor;
    final LayoutInflater inflater;

    public IconTextArrayAdapter(@NonNull Context context, @LayoutRes int itemResourceId,
                                @NonNull List<Pair<Integer, String>> iconTextPairs,
                                @ColorInt int textColor) {
        super(context, itemResourceId, iconTextPairs);
        this.itemLayoutResId = itemResourceId;
        this.textColor = textColor;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    View getCustomView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are expected to come from createNewView, because bindDataToView casts
        // their tag to Holder.
        return convertView == null ?
                bindDataToView(createNewView(parent), position)
                : bindDataToView(convertView, position);
    }

    View createNewView(ViewGroup parent) {
        final View newView = inflater.inflate(itemLayoutResId, parent, false);
        final Holder holder = new Holder();
        holder.text = newView.findViewById(R.id.text);
        // Color is applied only at inflation because every row uses the same one; binding then
        // changes only content.
        holder.text.setTextColor(textColor);
        holder.icon = newView.findViewById(R.id.icon_img);
        holder.icon.setImageTintList(ColorStateList.valueOf(textColor));
        newView.setTag(holder);
        return newView;
    }

    View bindDataToView(View view, int position) {
        final Holder holder = (Holder) view.getTag();
        // A null element in the list raises IllegalStateException instead of showing an empty row.
        final Pair<Integer, String> item = getItem(position);
        if (item != null) {
            // first is unboxed to an int drawable id, and second becomes the label.
            holder.icon.setImageResource(item.first);
            holder.text.setText(item.second);
        } else {
            throw new IllegalStateException("Item not found at position: " + String.valueOf(position));
        }
        return view;
    }

    static class Holder {
        TextView text;
        ImageView icon;
    }

}
