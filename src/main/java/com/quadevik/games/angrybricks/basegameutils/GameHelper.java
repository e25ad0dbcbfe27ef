/*
 * Builds one GoogleApiClient for the activity with itself as the connection callback, and keeps a
 * signed_in flag in a private preferences file that decides whether onStart connects.
 * beginUserInitiatedSignIn sets the flag and then connects, while signOut clears it and then
 * disconnects. The listener hears of success only when onConnected arrives, of failure whenever
 * onStart finds the flag unset, and of sign-out straight away.
 */
package com.quadevik.games.angrybricks.basegameutils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Owns the GoogleApiClient of one activity. Signing in is the player's choice: once signed in,
 * the player is connected again quietly on every start until signing out, which is remembered in
 * preferences.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();

        void onSignOut();
    }

    private static final String NAME_GAME_HELPER = "game_helper";
    private static final String KEY_SIGNED_IN = "signed_in";

    private final SharedPreferences pref;
    private final GameHelperListener listener;
    private final GoogleApiClient apiClient;

    public GameHelper(Activity activity, GameHelperListener listener) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.pref = activity.getSharedPreferences(NAME_GAME_HELPER, 0);
        this.listener = listener;
        this.apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).build();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Reads the live connection, not the stored flag, so it stays false between
     * beginUserInitiatedSignIn and onConnected.
     */
    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void onStart() {
        if (pref.getBoolean(KEY_SIGNED_IN, false)) {
            apiClient.connect();
        } else {
            listener.onSignInFailed();
        }
    }

    public void onStop() {
        apiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        // commit writes synchronously, so the choice is on disk before the connection attempt
        // starts.
        pref.edit().putBoolean(KEY_SIGNED_IN, true).commit();
        apiClient.connect();
    }

    public void signOut() {
        pref.edit().putBoolean(KEY_SIGNED_IN, false).commit();
        apiClient.disconnect();
        listener.onSignOut();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        listener.onSignInSucceeded();
    }
}
