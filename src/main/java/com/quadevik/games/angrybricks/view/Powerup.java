/*
 * A falling powerup label: its type's text drawn on a rounded colored box sized from the given
 * text size, moved downward by move() with the MovableView timing. getRandomType chooses a type
 * with a probability proportional to its weight.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.quadevik.games.angrybricks.enums.PowerupType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Powerup extends MovableView {

	Context gameContext;

	public PowerupType type;

	Paint paintText = new Paint();
	Paint paintRectangle = new Paint();
	RectF powerupRectangle;

	public float xPos;
	public float yPos;

	float height;
	float width;
	float cornerRadius;

	public static float DY = 2.5f;

	public Powerup(Context context, PowerupType type, float textSize) {
		super(context);
		this.gameContext = context;
		this.type = type;

		// Text Properties
		this.height = textSize;
		paintText.setTextSize(height);
		paintText.setStrokeWidth(5);
		paintText.setTypeface(Typeface.DEFAULT_BOLD);		
		paintText.setTextAlign(Paint.Align.CENTER);

		// Rectangle Properties
		width = paintText.measureText(type.getText()) * 1.2f;
		cornerRadius = width/7;

		
		// Colors
		paintText.setColor(type.getTextColor());
		paintRectangle.setColor(type.getBackgroundColor());
	}

	public static PowerupType getRandomType() {
		List<PowerupType> weightedPowerups = new ArrayList<PowerupType>();

		// Each type appears in the list as many times as its weight; e.g. weights 3 and 1 give
		// four entries and a 3 in 4 chance for the first. If no weight is positive, the list is
		// empty and nextInt throws.
		for(PowerupType tmpPowerupType : PowerupType.values()) {
			for(int i=0; i < tmpPowerupType.getWeight(); i++) {
				weightedPowerups.add(tmpPowerupType);
			}
		}

		Random rand = new Random();
		int powerupIdx = rand.nextInt(weightedPowerups.size());
		return weightedPowerups.get(powerupIdx);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// yPos is the text baseline, so the box runs from one text size above it to a quarter
		// below; the edge getters return the same box.
		powerupRectangle = new RectF(xPos - width/2, yPos - height, xPos + width/2, yPos + height/4);

		canvas.drawRoundRect(powerupRectangle, cornerRadius, cornerRadius, paintRectangle);
		canvas.drawText(type.getText(), xPos, yPos, paintText);
	}

	public void move() {

		if (lastMoveTime != null) {

			// Calculate elapsed time
			float elapsedTime = getElapsedTime();
			setLastMoveTime();

			// y grows, so the powerup falls; the first call after a reset only records the time.
			yPos += DY * elapsedTime;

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
		return xPos - width/2;
	}

	public float getRightPos() {
		return xPos + width/2;
	}

	public float getTopPos() {
		return yPos - height;
	}

	public float getBottomPos() {
		return yPos + height / 4;
	}



	public float getPowerupWidth() {
		return width;
	}

	public float getPowerupHeight() {
		return height;
	}

	public PowerupType getType() {
		return type;
	}

	public int getTextColor() {
		return paintText.getColor();
	}
}
