/*
 * Shows a row for each level with its score and stars, followed by three totals: levels completed,
 * combined score and stars earned. loadScores loads the levels through LevelHelper, drops the
 * first entry and binds the rest to a ScoreAdapter. It then sums over the same trimmed list, so
 * the skipped entry is left out of both the rows and the totals.
 */
package com.quadevik.games.angrybricks.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.adapter.ScoreAdapter;
import com.quadevik.games.angrybricks.domain.LevelItem;
import com.quadevik.games.angrybricks.util.LevelHelper;

import java.util.List;

public class ScoresTab extends Activity {

	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scores_list);
		loadScores();
	}

	public void loadScores() {
		// loadLevels runs before getLevels, so the list read next reflects the latest load.
		LevelHelper.loadLevels(context);
		List<LevelItem> levels = LevelHelper.getLevels(context);
		// The first entry is removed before the totals are computed, so it counts toward neither
		// the rows nor the level count.
		levels.remove(0); // Skip the first entry
		ListAdapter scoreAdapter = new ScoreAdapter(context, levels);
		ListView scoreListView = (ListView) findViewById(R.id.scores_list);
		scoreListView.setAdapter(scoreAdapter);
		
		int totalLevels = 0;
		int totalScore = 0;
		int totalStars = 0;
		// Each level can earn at most three stars, so 20 levels give a maximum of 60.
		int totalPossibleStars = levels.size() * 3;
		for (LevelItem level : levels) {
			// A level counts as completed when it has at least one star. For stars of 3, 0 and 1,
			// the totals read 2/3 levels and 4/9 stars.
			if (level.getNumStars() > 0) {
				totalLevels++;
			}
			totalScore += level.getScore();
			totalStars += level.getNumStars();
		}
		((TextView) findViewById(R.id.total_levels)).setText(totalLevels + "/" + levels.size());
		((TextView) findViewById(R.id.total_score)).setText(String.format("%,d", totalScore));
		((TextView) findViewById(R.id.total_stars)).setText(totalStars + "/" + totalPossibleStars);
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}
}
