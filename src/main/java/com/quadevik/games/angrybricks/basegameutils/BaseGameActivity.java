package com.quadevik.games.angrybricks.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of the screens that use Google Play Games: it starts and stops a GameHelper with the
 * activity. The sign-in callbacks do nothing unless a screen overrides them.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {

	private GameHelper gameHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameHelper = new GameHelper(this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gameHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameHelper.onStop();
	}

	public GoogleApiClient getApiClient() {
		return gameHelper.getApiClient();
	}

	public GameHelper getGameHelper() {
		return gameHelper;
	}

	public void beginUserInitiatedSignIn() {
		gameHelper.beginUserInitiatedSignIn();
	}

	public void signOut() {
		gameHelper.signOut();
	}

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	@Override
	public void onSignOut() {
	}
}
