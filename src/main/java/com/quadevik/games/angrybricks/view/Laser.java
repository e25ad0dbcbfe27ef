/*
 * A laser shot drawn as a 6 by 32 bitmap centered on xPos and yPos and moved upward by move() in
 * proportion to the time since the previous move, using the timing kept by MovableView. The edge
 * getters return the same box that onDraw fills.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quadevik.games.angrybricks.R;

public class Laser extends MovableView {

	Context gameContext;
	public float xPos;
	public float yPos;
	RectF laserRectangle;

	public float width = 6;
	public float height = 32;

	String text;

	Paint paint = new Paint();

	Bitmap bitmap;

	public static float DY = 0.5f;

	public Laser(Context context, float xPos, float yPos) {
		super(context);
		this.gameContext = context;
		this.xPos = xPos;
		this.yPos = yPos;
		// The bitmap is scaled to the drawn size once here, so onDraw copies it without resizing.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.laser);
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height,
					true);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw laser
		laserRectangle = new RectF(xPos - width / 2, yPos - height / 2, xPos + width
				/ 2, yPos + height / 2);
		canvas.drawBitmap(bitmap, null, laserRectangle, paint);
	}

	public void move() {

		// The first call after the timer is cleared only records the time. Later calls move by DY
		// times the capped elapsed time, and y decreases, so the shot rises.
		if (lastMoveTime != null) {

			// Calculate elapsed time
			float elapsedTime = getElapsedTime();
			setLastMoveTime();

			// Laser Movements
			yPos -= DY * elapsedTime;

			this.postInvalidate();
		} else {
			setLastMoveTime();
		}
	}

	public float getXPos() {
		return xPos;
	}

	public void setXPos(float xPos) {
		this.xPos = xPos;
	}

	public float getYPos() {
		return yPos;
	}

	public void setYPos(float yPos) {
		this.yPos = yPos;
	}

	public float getLeftPos() {
		return xPos - width / 2;
	}

	public float getRightPos() {
		return xPos + width / 2;
	}

	public float getTopPos() {
		return yPos - height / 2;
	}

	public float getBottomPos() {
		return yPos + height / 2;
	}
}
