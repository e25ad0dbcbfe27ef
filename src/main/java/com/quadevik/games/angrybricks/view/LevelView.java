/*
 * Draws one level tile for a selection screen. When unlocked it shows a rounded dark box with the
 * level number and a star rating; when locked it shows a lock and a small number. A selected tile
 * also gets a yellow rim. The constructor picks the star image, and setVisuals must run before the
 * first draw because it computes every rectangle and text setting from the center and size. The
 * star and lock bitmaps are static and shared by all tiles.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.domain.LevelItem;

public class LevelView extends View {

	/**
	 * Loaded by the first tile constructed and reused by all later ones.
	 */
	static Bitmap bitmapStarsZero, bitmapStarsOne, bitmapStarsTwo, bitmapStarsThree, bitmapStarsBlue, bitmapLock; 	
	Context gameContext;
	float left, right, top, bottom;
	float innerLeft, innerRight, innerTop, innerBottom;
	float borderSize;
	float width, height;
	float xPos, yPos;
	RectF rectangle, rectangleInner, starsRectangle, lockRectangle;
	float cornerRadius;
	int levelNumber;
	boolean unlocked = false;
	int numStars;
	boolean isBlueStar;
	Bitmap bitmapStars;
	public boolean selected = false;
	
	LevelItem level;

	Paint paint = new Paint();
	Paint paintText = new Paint();
	
	public LevelView(Context context, int levelNumber, int numStars, boolean isBlueStar, float xPos, float yPos,
			float width, float height) {
		this(context, levelNumber, numStars, isBlueStar);
		
		setVisuals(xPos, yPos, width, height);
	}	

	public LevelView(Context context, int levelNumber, int numStars, boolean isBlueStar) {
		super(context);
		this.gameContext = context;

		this.levelNumber = levelNumber;
		this.numStars = numStars;
		this.isBlueStar = isBlueStar;
		
		if(bitmapStarsZero == null) {
			bitmapStarsZero = BitmapFactory.decodeResource(getResources(), R.drawable.zero_star);
			bitmapStarsOne = BitmapFactory.decodeResource(getResources(), R.drawable.one_star);
			bitmapStarsTwo = BitmapFactory.decodeResource(getResources(), R.drawable.two_star);
			bitmapStarsThree = BitmapFactory.decodeResource(getResources(), R.drawable.three_star);
			bitmapStarsBlue = BitmapFactory.decodeResource(getResources(), R.drawable.blue_star);
			bitmapLock = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
		}

		// Counts 0 to 3 pick the matching image and the blue star overrides them; any other count
		// leaves bitmapStars null.
		if(numStars == 0)
			bitmapStars = bitmapStarsZero;
		else if(numStars == 1)
			bitmapStars = bitmapStarsOne;
		else if(numStars == 2)
			bitmapStars = bitmapStarsTwo;
		else if(numStars == 3)
			bitmapStars = bitmapStarsThree;

		if(isBlueStar)
			bitmapStars = bitmapStarsBlue;
	}

	public void setVisuals(float xPos, float yPos,
			float width, float height) {

		// Example: center (200, 300) and size 100 by 120 give edges 150, 240, 250 and 360, a
		// border of 5, an inner box of 155..245 by 245..355, and a 50 by 20 star strip at 175..225
		// by 330..350.
		left = xPos - width / 2;
		top = yPos - height / 2;
		right = xPos + width / 2;
		bottom = yPos + height / 2;

		this.xPos = xPos;
		this.yPos = yPos;
		this.width = width;
		this.height = height;
		cornerRadius = width / 7;

		rectangle = new RectF(left, top, right, bottom);
		
		// Inner 
		borderSize = width * 0.05f; 
		innerLeft = left + borderSize;
		innerTop = top + borderSize;
		innerRight = right - borderSize;
		innerBottom = bottom - borderSize;
		rectangleInner = new RectF(innerLeft, innerTop, innerRight, innerBottom);
		
		// Stars
		starsRectangle = new RectF(innerLeft + width/5, innerBottom - width/4, innerRight - width / 5, innerBottom - width / 20);
		
		// Lock
		if(width < height) {
			// The lock is a square as wide as the inner box's narrower side, centered on the tile;
			// in the example above it is 90 by 90, spanning 155..245 by 255..345.
			float tmpWidth = innerRight - innerLeft;
			lockRectangle = new RectF(innerLeft, yPos - tmpWidth/2, innerRight, yPos + tmpWidth / 2);
		}
		else {
			float tmpHeight = innerBottom - innerTop;
			lockRectangle = new RectF(xPos - tmpHeight/2, innerTop, xPos + tmpHeight / 2, innerBottom);
		}

		// Resets the text to centered and 30% of the height, replacing the smaller right-aligned
		// text left by a locked draw.
		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setTypeface(Typeface.DEFAULT_BOLD);
		paintText.setTextSize((bottom-top) * 0.3f);
		paintText.setColor(Color.WHITE);
		
		postInvalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The selected fill covers the whole tile and the inner box is drawn over it, leaving a
		// yellow rim as wide as borderSize.
		if(selected) {
			// Selection effect around (unoutlined)
			paint.setColor(Color.rgb(255, 233, 110));
			canvas.drawRoundRect(rectangle, cornerRadius,
					cornerRadius, paint);
		}
		
		if(unlocked) {
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rectangleInner, cornerRadius,
					cornerRadius, paint);
			
			// Draw Level Number
			canvas.drawText("" + levelNumber, (left + right) / 2, top + height / 2.25f, paintText);

			// Draw stars
			canvas.drawBitmap(bitmapStars, null, starsRectangle, paint);
		}
		else {
			paint.setColor(Color.DKGRAY);
			canvas.drawRoundRect(rectangleInner, cornerRadius,
					cornerRadius, paint);

			// Draw lock sign
			canvas.drawBitmap(bitmapLock, null, lockRectangle, paint);
			
			// These changes stay in paintText; only setVisuals restores the larger centered text.
			float tmpTextSize = (bottom-top) * 0.2f;
			paintText.setTextSize(tmpTextSize);
			paintText.setTextAlign(Paint.Align.RIGHT);
			// Draw small level number
			canvas.drawText("" + levelNumber, innerRight - 10, innerTop + tmpTextSize + 5, paintText);
			
		}

		
		
	}
	
	public void select() {
		selected = true;
		postInvalidate();
	}
	

	public void deselect() {
		selected = false;
		postInvalidate();
	}
	
	public int getLevelNumber() {
		return levelNumber;
	}
	
	public boolean isUnlocked() {
		return unlocked;
	}
	
	/**
	 * Does not request a redraw, so the new state shows at the next draw.
	 */
	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}
	

	/**
	 * Checks the full outer rectangle, border included, in the view's own coordinates.
	 */
	public boolean isEventWithinBounds(MotionEvent event) {
		return event.getX() >= left && event.getX() <= right &&
				event.getY() >= top && event.getY() <= bottom;
	}

	public float getXPos() {
		return xPos;
	}
	
	public float getYPos() {
		return yPos;
	}

	public float getViewWidth() {
		return width;
	}
	
}
