/*
 * Shows campaign stages in a list, one row per stage with its name, score and star count. It uses
 * the same recycling pattern as the other adapters. A row is inflated, and its children cached in
 * a ViewHolder tag, only when no old row is passed in. All three texts are then overwritten from
 * the item at that position.
 */
package com.quadevik.games.angrybricks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.domain.CampaignItem;

import java.util.List;

public class CampaignScoreAdapter extends ArrayAdapter<CampaignItem> {
    private final Context context;
    private final List<CampaignItem> campaignItems;

    /**
     * Caches the three text views of a row so reuse needs no lookups.
     */
    static class ViewHolder {
        public TextView stageName;
        public TextView score;
        public TextView stars;
    }

    public CampaignScoreAdapter(Context context, List<CampaignItem> values) {
        super(context, R.layout.campaign_item, values);
        this.context = context;
        this.campaignItems = values;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.campaign_item, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.stageName = (TextView) convertView.findViewById(R.id.stage_name);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.stars = (TextView) convertView.findViewById(R.id.stars);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // fill data
        holder.stageName.setText(this.campaignItems.get(position).getStageName());
        // %,d groups digits with the default locale's separator, so 1234567 becomes "1,234,567" in
        // an English locale.
        holder.score.setText(String.format("%,d", this.campaignItems.get(position).getScore()));
        // The int is turned into a String first because TextView.setText(int) would treat the
        // number as a string resource id.
        holder.stars.setText(String.valueOf(this.campaignItems.get(position).getStars()));
        return convertView;
    }
}
