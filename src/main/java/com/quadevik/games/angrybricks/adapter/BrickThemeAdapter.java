/*
 * Feeds a list of brick themes into a list widget, one row per theme showing its name and three
 * brick images. getView inflates the row layout only when the widget passes no old row to recycle.
 * It then caches the row's child views in a ViewHolder stored as the row's tag. On every call it
 * refills those children from the item at the given position.
 */
package com.quadevik.games.angrybricks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.domain.BrickThemeItem;

import java.util.List;

public class BrickThemeAdapter extends ArrayAdapter<BrickThemeItem> {
    private final Context context;
    /**
     * Same list object handed to the superclass, which uses it for the row count, so getView
     * indexes the same items the base adapter counts.
     */
    private final List<BrickThemeItem> brickThemeItems;

    /**
     * Holds a row's child views so a recycled row skips repeated findViewById lookups.
     */
    static class ViewHolder {
        public TextView themeTitle;
        public ImageView brick1;
        public ImageView brick2;
        public ImageView brick3;
    }

    public BrickThemeAdapter(Context context, List<BrickThemeItem> values) {
        super(context, R.layout.brick_theme_item, values);
        this.context = context;
        this.brickThemeItems = values;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.brick_theme_item, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.themeTitle = (TextView) convertView.findViewById(R.id.theme_title);
            holder.brick1 = (ImageView) convertView.findViewById(R.id.brick1);
            holder.brick2 = (ImageView) convertView.findViewById(R.id.brick2);
            holder.brick3 = (ImageView) convertView.findViewById(R.id.brick3);
            // The tag has to be set here because the else branch reads it back from every recycled
            // row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // fill data
        holder.themeTitle.setText(this.brickThemeItems.get(position).getBrickTheme().toString());
        holder.brick1.setImageResource(this.brickThemeItems.get(position).getBrick1DrawableId());
        holder.brick2.setImageResource(this.brickThemeItems.get(position).getBrick2DrawableId());
        holder.brick3.setImageResource(this.brickThemeItems.get(position).getBrick3DrawableId());

        return convertView;
    }
}
