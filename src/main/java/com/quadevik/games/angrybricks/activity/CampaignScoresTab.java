/*
 * Lists the best score and star count for each campaign stage. On creation the layout is set and
 * loadScores walks the CampaignStage values, skips NO_CAMPAIGN, reads each stage's highest score
 * and stars through DataHelper, wraps them in CampaignItem rows and binds them to the list view
 * through a CampaignScoreAdapter. Back presses are passed to the parent activity that hosts this
 * tab.
 */
package com.quadevik.games.angrybricks.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.adapter.CampaignScoreAdapter;
import com.quadevik.games.angrybricks.domain.CampaignItem;
import com.quadevik.games.angrybricks.enums.CampaignStage;
import com.quadevik.games.angrybricks.util.DataHelper;

import java.util.ArrayList;
import java.util.List;

public class CampaignScoresTab extends Activity {

	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaign_scores_list);
		loadScores();
	}

	/**
	 * Rows follow the declaration order of CampaignStage, because values() returns constants in
	 * that order.
	 */
	public void loadScores() {
		List<CampaignItem> campaignItems = new ArrayList<CampaignItem>();
		for (CampaignStage stage : CampaignStage.values()) {
			// NO_CAMPAIGN gets no row, and every other stage gets exactly one.
			if (stage.equals(CampaignStage.NO_CAMPAIGN)) {
				continue;
			} else {
				int highScore = DataHelper.readHighestCampaignScore(context,
						stage);
				int stars = DataHelper.readHighestCampaignStars(context, stage);
				campaignItems
						.add(new CampaignItem(stage.toString(), highScore, stars));
			}
		}
		ListAdapter campaignScoreAdapter = new CampaignScoreAdapter(context, campaignItems);
		ListView campaignsScoreListView = (ListView) findViewById(R.id.campaign_scores_list);
		campaignsScoreListView.setAdapter(campaignScoreAdapter);
	}

	@Override
	public void onBackPressed() {
		// Hands back to the hosting Scores activity, so the whole tabbed screen closes with its
		// slide-down animation.
		getParent().onBackPressed();
	}
}
