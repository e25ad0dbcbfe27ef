/*
 * Draws a dashed aiming line six ball radii long from where the ball was at construction, tilted
 * by directionRatioX, in a random ball color with dashes and gaps one radius long.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.quadevik.games.angrybricks.util.ColorHelper;

public class DirectionArrow extends View {

	Context gameContext;
	public float startX;
	public float startY;
	public float length;
	public float directionRatioX;
	
	Paint paint;

	public DirectionArrow(Context context, Ball ball) {
		super(context);
		this.gameContext = context;
		startX = ball.getXPos();
		startY = ball.getYPos();
		length = ball.getRadius() * 6;
		directionRatioX = 0;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		paint.setColor(ColorHelper.getRandomBallColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ball.getRadius() / 3);
		float[] intervals = new float[] {ball.getRadius(), ball.getRadius()};
		paint.setPathEffect(new DashPathEffect(intervals, 0));
		
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float arrowXPos, arrowYPos;
		float arrowXLen = directionRatioX * length;
		float arrowYLen;
		// The vertical part completes a right triangle so the line keeps its full length and
		// points upward; e.g. length 60 and ratio 0.6 give x 36 and y 48. The ratio must stay
		// within -1 to 1, or the root is NaN.
		arrowYLen = (float)Math.sqrt(length * length - (arrowXLen * arrowXLen));
		
		arrowXPos = startX + arrowXLen;
		arrowYPos = startY - arrowYLen;
		
		
	    Path path = new Path();	    
	    path.moveTo(arrowXPos, arrowYPos);
	    path.lineTo(startX, startY);
	    canvas.drawPath(path, paint);
	}

	public void setDirectionRatioX(float directionRatioX) {
		this.directionRatioX = directionRatioX;
	}
}
