/*
 * Draws one drawable resource, decoded and scaled to the target size, into a fixed rectangle. One
 * constructor places it by centre and size, and the other by its four edges.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class BitmapView extends View {

  Context gameContext;
  Paint paint = new Paint();
  RectF rectangle;
  Bitmap bitmap;

  // The boolean only distinguishes this center-based constructor from the edge-based one
  public BitmapView(Context context, int resourceId, float xPos, float yPos, float width, float height, boolean byCenter) {
    super(context);
    this.gameContext = context;
    
    paint = new Paint();
    
    bitmap = BitmapFactory.decodeResource(getResources(), resourceId);   
    bitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
    
    // Rectangle centred on the given point; e.g. centre (100, 50) with size 40x20 spans x 80..120
    // and y 40..60.
    rectangle = new RectF(xPos-width/2.0f, yPos-height/2.0f, xPos+width/2.0f, yPos+height/2.0f);
    postInvalidate();
  }
  
  public BitmapView(Context context, int resourceId, float left, float top, float right, float bottom) {
    super(context);
    this.gameContext = context;
    
    paint = new Paint();
    
    bitmap = BitmapFactory.decodeResource(getResources(), resourceId);   
    // The size is truncated to whole pixels for scaling, but the draw rectangle keeps the float
    // edges, so drawBitmap stretches the image slightly to fit.
    bitmap = Bitmap.createScaledBitmap(bitmap, (int)(right-left), (int)(bottom-top), true);
    
    rectangle = new RectF(left, top, right, bottom);
    postInvalidate();
  }
  
  public Bitmap getBitmap() {
    return bitmap;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawBitmap(bitmap, null, rectangle, paint);
  }
}
