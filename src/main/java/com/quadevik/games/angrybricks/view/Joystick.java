/*
 * Draws a horizontal slider: a gray base circle and a cyan line from its center to a knob bitmap,
 * with the knob held on a track between allowableLeftX and allowableRightX. setTopX clamps the
 * knob, keeps topXRatio as its offset from baseX in half-track units and moves the tap hint view
 * along with it. setTopXFromBumperX drives the knob from a position between two walls.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.quadevik.games.angrybricks.R;

public class Joystick extends View {
	public float baseX;
	public float baseY;
	public float baseRadius;
	public float topX;
	public float topY;
	public float topRadius;
	public float allowableLeftX;
	public float allowableRightX;
	public float sensitivity;
	Context gameContext;
	Paint paint = new Paint();
	/**
	 * Decoded separately for each instance when it is created.
	 */
	Bitmap ballBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.joystick_ball);
	RectF ballRectangle;

	/**
	 * Knob offset from baseX divided by half the track; 0 at the base, and ±1 at the track ends
	 * when the base is the track's middle.
	 */
	public float topXRatio = 0;
	
	private MyTextView tapView;
	

	public Joystick(Context context, float baseX, float baseY,
			float baseRadius, float topX, float topY, float topRadius,
			float allowableXLeft, float allowableXRight, float sensitivity, MyTextView tapView) {
		super(context);
		this.gameContext = context;
		this.baseX = baseX;
		this.baseY = baseY;
		this.baseRadius = baseRadius;
		this.topX = topX;
		this.topY = topY;
		this.topRadius = topRadius;
		this.allowableLeftX = allowableXLeft;
		this.allowableRightX = allowableXRight;
		this.sensitivity = sensitivity;
		this.tapView = tapView;

		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(10);

		paint.setColor(Color.GRAY);
		canvas.drawCircle(baseX, baseY, baseRadius, paint);

		paint.setColor(Color.CYAN);
		canvas.drawLine(baseX, baseY, topX, topY, paint);

		ballRectangle = new RectF(topX - topRadius, topY - topRadius, topX
				+ topRadius, topY + topRadius);
		canvas.drawBitmap(ballBitmap, null, ballRectangle, paint);
	}

	public void setTapViewVisibility(final int visibility) {
		// Posted to the hint view's queue, so visibility and animation change on the UI thread
		// whichever thread calls this.
		tapView.post(new Runnable() {
			@Override
			public void run() {
				tapView.setVisibility(visibility);
				
				if(visibility == VISIBLE) {
					AlphaAnimation anim;
					// Pulses between full and half opacity, 300 ms each way, until hidden.
					anim = new AlphaAnimation(1, 0.5f);
					anim.setDuration(300);				 
					
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					tapView.startAnimation(anim);
				}
				else {
					tapView.clearAnimation();
				}
			}
		});
	}

	public void resetToBase() {
		this.setTopX(baseX);
	}

	/**
	 * Tests the square around the knob rather than the circle, so its corners count as hits.
	 */
	public boolean isEventWithinBounds(MotionEvent event) {
		float left = topX - topRadius;
		float right = topX + topRadius;
		float top = topY - topRadius;
		float bottom = topY + topRadius;

		return event.getX() >= left && event.getX() <= right &&
				event.getY() >= top && event.getY() <= bottom;		 
	}

	public void setTopXFromBumperX(float bumperX, float wallLeftXPos,
			float wallRightXPos) {
		// Maps the bumper's place between the walls to -1..1 and moves the knob by that fraction
		// of half the track; e.g. walls 0 and 800, bumper 600, baseX 300 and track 100..500 give
		// ratio 0.5 and a knob at 400.
		float wallXMiddle = (wallLeftXPos + wallRightXPos) / 2;
		float wallXWidth = (wallRightXPos - wallLeftXPos) / 2;

		float posRatio = (bumperX - wallXMiddle) / wallXWidth;
		this.setTopX(baseX + posRatio * this.getAllowableX());
	}

	public void setTopX(float posX) {

		// Check whether within boundaries
		if (posX >= allowableLeftX && posX <= allowableRightX) {
			topX = posX;
			topXRatio = (topX - baseX) / getAllowableX();
			postInvalidate();
		}
		else {
			// Out-of-range values are clamped to the nearer end; e.g. 600 on a 100..500 track
			// gives topX 500 and, with baseX 300, ratio 1.
			if (posX < allowableLeftX) {
				topX = allowableLeftX;
			}
			else if (posX > allowableRightX) {
				topX = allowableRightX;
			}
			topXRatio = (topX - baseX) / getAllowableX();
			postInvalidate();
		}
		// The hint view follows the knob on every call, whether clamped or not.
		tapView.setXPos(topX);
		tapView.postInvalidate();
	}

	public float getBaseX() {
		return baseX;
	}

	public float getTopX() {
		return topX;
	}

	public float getTopXRatio() {
		return topXRatio;
	}

	public float getAllowableX() {
		// Half the track. Its ends already keep the knob a radius clear of the buttons. Example:
		// 100..500 gives 200.
		return (allowableRightX - allowableLeftX) / 2;
	}

	public float getAllowableLeftX() {
		return allowableLeftX;
	}

	public float getAllowableRightX() {
		return allowableRightX;
	}

	public float getSensitivity() {
		return sensitivity;
	}
}
