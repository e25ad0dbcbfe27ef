/*
 * A View that draws one string with its own anti-aliased Paint on every onDraw, using the text,
 * colour, size and position given at construction; only the x position can change afterwards.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * Bold text drawn centred on xPos, with its baseline at yPos.
 */
public class MyTextView extends View {

	String text;
	float xPos;
	float yPos;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyTextView(Context context, String text, int color, float xPos, float yPos, float textSize) {
		super(context);
		this.text = text;
		this.xPos = xPos;
		this.yPos = yPos;
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(text, xPos, yPos, paint);
	}

	/**
	 * Does not call invalidate, so the new position appears at the next redraw.
	 */
	public void setXPos(float xPos) {
		this.xPos = xPos;
	}
}
