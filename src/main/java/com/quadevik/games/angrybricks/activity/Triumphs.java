/*
 * Serves as the game-services hub: sign-in and sign-out buttons, achievement and leaderboard
 * launchers, a link to the Scores screen, and the player's experience rank with a progress bar.
 * BaseGameActivity reports sign-in results through onSignInSucceeded, onSignInFailed and
 * onSignOut. Each callback toggles which Google button is visible, sets the alpha of the
 * achievement and leaderboard buttons, and shows or hides the status line. A successful sign-in
 * also submits scores through LeaderboardHelper.
 */
package com.quadevik.games.angrybricks.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.Games;
import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.application.Analytics;
import com.quadevik.games.angrybricks.basegameutils.BaseGameActivity;
import com.quadevik.games.angrybricks.domain.ExpInfo;
import com.quadevik.games.angrybricks.util.Utils;
import com.quadevik.games.angrybricks.util.game.AchievementHelper;
import com.quadevik.games.angrybricks.util.game.ExpHelper;
import com.quadevik.games.angrybricks.util.game.LeaderboardHelper;

public class Triumphs extends BaseGameActivity {

	Context context = this;
	/**
	 * The dimming is only visual, because the click listeners stay attached while a button is
	 * dimmed.
	 */
	float disabledAlpha = 0.4f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.triumphs);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Analytics.sendScreen(this);

		// Runs after setContentView, because it looks up the sign-in buttons in the inflated
		// layout.
		initializeGooglePlusButtons(this);

		// Both buttons start dimmed until a sign-in callback sets their alpha to full.
		findViewById(R.id.achievements).setAlpha(disabledAlpha);
		findViewById(R.id.achievements).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AchievementHelper.tryLaunchAchievements(Triumphs.this,
								getApiClient(), getGameHelper());
					}
				});

		findViewById(R.id.leaderboards).setAlpha(disabledAlpha);
		findViewById(R.id.leaderboards).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						LeaderboardHelper.tryLaunchLeaderboards(
								Triumphs.this, getApiClient(), getGameHelper());
					}
				});

		findViewById(R.id.scores).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent scoresIntent = new Intent(Triumphs.this,
								Scores.class);
						startActivity(scoresIntent);
						overridePendingTransition(R.anim.slide_up,
								R.anim.do_nothing);
					}
				});

		// Produces text such as "Rank 3: <title>\nExp. 250/500". getPercentProgress supplies the
		// bar value directly.
		ExpInfo expInfo = ExpHelper.getExpInfo(context);
		TextView expText = (TextView) findViewById(R.id.experience_text);
		expText.setText("Rank " + expInfo.getLevelNumber() + ": "
				+ expInfo.getTitle() + "\nExp. "
				+ expInfo.getExpPointsAdjusted() + "/"
				+ expInfo.getEndPointsAdjusted());

		ProgressBar expProgress = (ProgressBar) findViewById(R.id.exp_bar);
		expProgress.setProgress(expInfo.getPercentProgress());
	}

	@Override
	public void onSignInFailed() {
		// Shows only the sign-in button and clears the status line, putting the screen in its
		// signed-out look.
		setGooglePlusButtonsVisibility(this, false);
		findViewById(R.id.achievements).setAlpha(disabledAlpha);
		findViewById(R.id.leaderboards).setAlpha(disabledAlpha);
		findViewById(R.id.status_message).setVisibility(View.GONE);
	}

	@Override
	public void onSignInSucceeded() {
		setGooglePlusButtonsVisibility(this, true);
		findViewById(R.id.achievements).setAlpha(1.0f);
		findViewById(R.id.leaderboards).setAlpha(1.0f);

		// Reads the player through the API client, which this callback reaches only after sign-in
		// has succeeded.
		String name = Games.Players.getCurrentPlayer(getApiClient())
				.getDisplayName();

		TextView statusMessage = (TextView) findViewById(R.id.status_message);
		statusMessage.setText("Signed in as " + name);
		statusMessage.setVisibility(View.VISIBLE);
		// Scores are submitted on every successful sign-in, including automatic ones, and not only
		// when the user taps sign in.
		LeaderboardHelper.trySubmitScores(context, getApiClient(),
				getGameHelper());
	}

	@Override
	public void onSignOut() {
		setGooglePlusButtonsVisibility(this, false);
		Utils.toast(context, "Signed out   : ' (");
		findViewById(R.id.achievements).setAlpha(disabledAlpha);
		findViewById(R.id.leaderboards).setAlpha(disabledAlpha);
		findViewById(R.id.status_message).setVisibility(View.GONE);
	}

	/**
	 * Although it takes an activity parameter, the listeners call this activity's own
	 * beginUserInitiatedSignIn and signOut.
	 */
	public void initializeGooglePlusButtons(final BaseGameActivity activity) {
		SignInButton buttonSignIn = (SignInButton) activity
				.findViewById(R.id.sign_in_button);
		// The sign-in button is wide, while the sign-out button below is icon-only.
		buttonSignIn.setSize(SignInButton.SIZE_WIDE);
		buttonSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				beginUserInitiatedSignIn();
			}
		});
		SignInButton buttonSignOut = (SignInButton) activity
				.findViewById(R.id.sign_out_button);
		buttonSignOut.setSize(SignInButton.SIZE_ICON_ONLY);
		buttonSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				signOut();
			}
		});
	}

	/**
	 * Exactly one of the two buttons is visible: sign-out while signed in, and sign-in otherwise.
	 */
	public void setGooglePlusButtonsVisibility(Activity activity,
			boolean signedIn) {
		activity.findViewById(R.id.sign_in_button).setVisibility(
				signedIn ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.sign_out_button).setVisibility(
				signedIn ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pairs with the slide-up transition used when this screen opens Scores, and gives this
		// screen the same slide-down exit.
		overridePendingTransition(R.anim.do_nothing, R.anim.slide_down);
	}

}
