/*
 * Holds the shared timing for moving views: subclasses record a timestamp, then read the
 * nanoseconds since it, capped at MAX_ELAPSED_TIME (3 ms).
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class MovableView extends View {

	public Long lastMoveTime;
	public float MAX_ELAPSED_TIME = 3000000;

	public MovableView(Context context) {
		super(context);
	}

	public float getElapsedTime() {
		// lastMoveTime must be set first, because a null value throws when unboxed.
		return Math.min(System.nanoTime() - lastMoveTime, MAX_ELAPSED_TIME);
	}

	public void setLastMoveTime() {
		lastMoveTime = System.nanoTime();
	}

	public void resetLastMoveTime() {
		lastMoveTime = null;
	}

	public void showElapsedTime(float elapsedTime) {
		Log.i("ELAPSED TIME", "" + (int)elapsedTime);
	}
}
