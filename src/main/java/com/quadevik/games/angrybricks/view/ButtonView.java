/*
 * Draws a rectangular button from a normal and a pressed image, with bold centered text, and
 * handles its own touches. Each constructor fixes the edges, fits the images to them and sets the
 * text to 40% of the height. onTouch sets buttonPressed on a down inside the edges and clears it
 * on an up or on any touch outside them, redrawing each time; an up inside also runs the task
 * given to setOnClickTask. onDraw picks the drawable, or the bitmap fallback, according to
 * buttonPressed.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.quadevik.games.angrybricks.R;

public class ButtonView extends View implements View.OnTouchListener {

	public float left, top, right, bottom;
	public String text;
	Context gameContext;
	Drawable imageDefault, imageDown;
	Bitmap bitmapDefault, bitmapDown;
	Rect buttonRectangle;
	public float width, height;
	public float xPos, yPos;
	public float textSize;

	Paint paint = new Paint();
	Paint paintText = new Paint();
	
	Runnable onClickTask = new Runnable() {
		@Override
		public void run() {
		}
	};

	public boolean buttonPressed = false;
	
	public ButtonView(Context context, float left, float top, float right,
			float bottom, String text) {
		super(context);
		this.gameContext = context;

		buttonRectangle = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		imageDefault = (NinePatchDrawable) getResources().getDrawable(
				R.drawable.button_default);
		imageDown = (NinePatchDrawable) getResources().getDrawable(
				R.drawable.button_down);
		// Both images are stretched to the button rectangle once here, so onDraw draws them
		// without resizing.
		imageDefault.setBounds(buttonRectangle);
		imageDown.setBounds(buttonRectangle);

		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.text = text;
		
		textSize = (bottom - top) * 0.4f;
		

		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setTypeface(Typeface.DEFAULT_BOLD);
		paintText.setTextSize(textSize);
		paintText.setColor(Color.BLACK);
		paintText.setAlpha(225);
		
		setOnTouchListener(this);
		
		postInvalidate();
	}

	public ButtonView(Context context, float left, float top, float right,
			float bottom, String text, int resourceImageDefault,
			int resourceImageDown) {
		super(context);
		this.gameContext = context;

		buttonRectangle = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		
		// If either resource is not a nine-patch, the cast throws before that field is assigned,
		// so both drawable fields stay null and onDraw draws the decoded bitmaps scaled into
		// buttonRectangle.
		try{
		imageDefault = (NinePatchDrawable) getResources().getDrawable(
				resourceImageDefault);
		imageDown = (NinePatchDrawable) getResources().getDrawable(
				resourceImageDown);
		imageDefault.setBounds(buttonRectangle);
		imageDown.setBounds(buttonRectangle);
		}
		catch(Exception e) {
			imageDefault = null;
			bitmapDefault = BitmapFactory.decodeResource(getResources(), resourceImageDefault);
			bitmapDown = BitmapFactory.decodeResource(getResources(), resourceImageDown);
		}

		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.text = text;
		
		textSize = (bottom - top) * 0.4f;
		

		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setTypeface(Typeface.DEFAULT_BOLD);
		paintText.setTextSize(textSize);
		paintText.setColor(Color.BLACK);
		paintText.setAlpha(225);
		
		
		setOnTouchListener(this);
		
		postInvalidate();
	}

	public ButtonView(Context context, float xPos, float yPos, float width,
			float height, String text, int resourceImageDefault,
			int resourceImageDown, boolean byCenter) {
		// Converts center and size into edges; e.g. center (200, 100) with size 80 by 40 gives
		// left 160, top 80, right 240, bottom 120.
		this(context, xPos - width / 2, yPos - height / 2, xPos + width / 2,
				yPos + height / 2, text, resourceImageDefault, resourceImageDown);
		
		postInvalidate();
	}
	
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// A touch outside the edges drops the pressed look and is not consumed, so a drag off the
		// button followed by a release runs no task.
		if (!isEventWithinBounds(event)) {
			buttonPressed = false;
			invalidate();
		} else {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				if (isEventWithinBounds(event)) {
					buttonPressed = true;
					postInvalidate();					
					v.performClick();
					return true;
				}
				break;

			// Only an up inside the edges runs the task; other actions, such as moves, fall
			// through and return false.
			case MotionEvent.ACTION_UP:
				if (isEventWithinBounds(event)) {
					
					onClickTask.run();				
					buttonPressed = false;
					postInvalidate();					
					v.performClick();
					return true;
				}
				break;
			}
		}
		return false;
	}

	public void setOnClickTask(Runnable task) {
		this.onClickTask = task;
	}

	/**
	 * MotionEvent coordinates are relative to this view, so the edges must be in the view's own
	 * coordinate space; points on an edge count as inside.
	 */
	public boolean isEventWithinBounds(MotionEvent event) {
		return event.getX() >= left && event.getX() <= right &&
				event.getY() >= top && event.getY() <= bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (buttonPressed) {
			if(imageDown != null)
				imageDown.draw(canvas);
			else 
				canvas.drawBitmap(bitmapDown, null, buttonRectangle, paint);
		} else {
			if(imageDefault != null)
				imageDefault.draw(canvas);
			else 
				canvas.drawBitmap(bitmapDefault, null, buttonRectangle, paint);			
		}

		
		// The baseline sits 0.3 text sizes below the vertical center so the text looks centered;
		// e.g. top 100 and bottom 200 give text size 40 and y = (300 + 24) / 2 = 162.
		canvas.drawText(text, (left + right) / 2, (top + bottom + textSize * 0.6f) / 2, paintText);
	}
}
