/*
 * Hosts the scores screen as two tabs, Levels and Campaigns, and gives each tab its own child
 * activity: ScoresTab and CampaignScoresTab. Those children pass back presses up to this activity,
 * so leaving either tab closes the whole screen with the slide-down exit animation. The window is
 * fullscreen, and the screen view is reported to Analytics.
 */
package com.quadevik.games.angrybricks.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.application.Analytics;

public class Scores extends TabActivity {

	Context context = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scores);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Analytics.sendScreen(this);
		
		TabHost tabHost = getTabHost();

		// Tab for levels
		Intent intentLevels = new Intent().setClass(this, ScoresTab.class);
		// The tag and the indicator label are both "Levels". The content is the whole ScoresTab
		// activity, started through the intent.
		TabSpec tabSpecLevels = tabHost
				.newTabSpec("Levels")
				.setIndicator("Levels")
				.setContent(intentLevels);

		// Tab for campaigns
		Intent intentCampaigns = new Intent().setClass(this,
				CampaignScoresTab.class);
		TabSpec tabSpecCampaigns = tabHost
				.newTabSpec("Campaigns")
				.setIndicator("Campaigns")
				.setContent(intentCampaigns);

		// Adding all TabSpec to TabHost
		tabHost.addTab(tabSpecLevels);
		// Tabs appear in the order they are added, so Levels comes first and is the tab shown on
		// open.
		tabHost.addTab(tabSpecCampaigns);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reached from either child tab as well as directly.
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_down);
	}
}
