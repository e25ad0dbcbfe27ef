/*
 * Lists levels in rows showing the level number, the score coloured by LevelHelper.getScoreColor,
 * and a star image. Rows are recycled through a ViewHolder kept in the row tag, as in the other
 * adapters. Each call sets the number, score text, colour and image from the item at that
 * position. A blue-star flag overrides the normal star picture.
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
import com.quadevik.games.angrybricks.domain.LevelItem;
import com.quadevik.games.angrybricks.util.LevelHelper;

import java.util.List;

public class ScoreAdapter extends ArrayAdapter<LevelItem> {
    private final Context context;
    private final List<LevelItem> scoreItems;

    /**
     * Caches a row's level text, star image and score text between reuses.
     */
    static class ViewHolder {
        public TextView level;
        public ImageView stars;
        public TextView score;
    }

    public ScoreAdapter(Context context, List<LevelItem> values) {
        super(context, R.layout.score_item, values);
        this.context = context;
        this.scoreItems = values;
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids change whenever rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.score_item, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.level = (TextView) convertView.findViewById(R.id.level);
            holder.stars = (ImageView) convertView.findViewById(R.id.stars);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // fill data
        holder.level.setText("" + this.scoreItems.get(position).getNumber());
        // Grouped with the default locale's separator, e.g. 25000 shows as "25,000" in an English
        // locale.
        holder.score.setText(String.format("%,d", this.scoreItems.get(position).getScore()));

        // The colour is reset on each call because a recycled row keeps the colour set for its
        // previous item.
        int color = LevelHelper.getScoreColor(this.scoreItems.get(position).getScore());
        holder.score.setTextColor(color);

        // Counts 0 to 3 map to the four star drawables; any other count sets no image here, so the
        // row keeps whatever image it already had.
        switch (this.scoreItems.get(position).getNumStars()) {
            case 0:
                holder.stars.setImageResource(R.drawable.zero_star);
                break;
            case 1:
                holder.stars.setImageResource(R.drawable.one_star);
                break;
            case 2:
                holder.stars.setImageResource(R.drawable.two_star);
                break;
            case 3:
                holder.stars.setImageResource(R.drawable.three_star);
                break;
        }
        // Checked after the switch so the blue star replaces whichever star image was just set.
        if (this.scoreItems.get(position).isBlueStar()) {
            holder.stars.setImageResource(R.drawable.blue_star);
        }
        return convertView;
    }
}
