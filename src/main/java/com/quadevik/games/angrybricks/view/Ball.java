/*
 * Models one ball: the constructor picks a random upward launch direction at a fixed starting
 * speed and resolves its look from BallType. move() then advances the position by velocity times
 * elapsed time while slowly speeding it up. Bitmap types share one scaled bitmap per resource
 * through a static cache, and other types are drawn as a coloured circle. Collision code reads the
 * edge getters and turns the ball with the sign setters, which keep the speed and change only the
 * direction.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.quadevik.games.angrybricks.enums.BallType;
import com.quadevik.games.angrybricks.util.ColorHelper;

import java.util.Random;

public class Ball extends MovableView {
  /**
   * Per-axis base velocity; the launch speed is this times the square root of two, about 3.54e-7
   * with the default value.
   */
  public static  float      INIT_DX_DY      = 0.00000025f;

  /**
   * Cache of decoded, scaled bitmaps keyed by drawable resource id and shared by every ball, so
   * each resource is decoded once; its size comes from the first ball that loads it.
   */
  static SparseArray<Bitmap> ballBitmaps = new SparseArray<Bitmap>();

  public float               xPos;
  public float               yPos;
  public float               radius;
  public float               dx              = INIT_DX_DY;
  public float               dy              = INIT_DX_DY * -1;
  public float               speedupAmount;
  public BallType            type;
  public DirectionArrow      directionArrow;
  Bitmap ballBitmap;
  Paint paint = new Paint();
  Context gameContext;
  public Brick lastHitBrick;

  public Ball(Context context, float xPos, float yPos, int directionCase, BallType type) {
    super(context);
    gameContext = context;
    this.xPos = xPos;
    this.yPos = yPos;
    // Per-move increase of each velocity component's magnitude, 5e-12 with the default base value;
    // it is added once per call, not scaled by elapsed time.
    this.speedupAmount = INIT_DX_DY / 50000.0f;

    Random rand = new Random();
    // getDxDyMagnitude here still sees the field defaults (dx = base, dy = -base), so it equals
    // the launch speed M. Case 0 gives dx anywhere in (-M, M), case 1 leftward up to 2M/3, case 2
    // either way up to M/3, and case 3 rightward up to 2M/3. Any other value keeps dx at the base.
    switch (directionCase) {
      case 0:
        float randomFloat = rand.nextFloat();
        float dxPos = randomFloat * getDxDyMagnitude();
        dx = dxPos * (rand.nextBoolean() ? 1 : -1);
        break;
      case 1:
        dx = rand.nextFloat() * getDxDyMagnitude() * -2.0f / 3.0f;
        break;
      case 2:
        randomFloat = rand.nextFloat();
        dxPos = randomFloat * getDxDyMagnitude();
        dx = dxPos * (rand.nextBoolean() ? 1 : -1) * 1.0f / 3.0f;
        break;
      case 3:
        dx = rand.nextFloat() * getDxDyMagnitude() * 2.0f / 3.0f;
        break;
    }
    // dy takes the rest of the launch speed and is always negative, so the total speed is M in
    // every case; e.g. case 3 with nextFloat 0.6 gives dx = 0.4M and dy = -sqrt(1 - 0.16)M ≈
    // -0.917M.
    dy = (float)Math.sqrt( (getInitDxDyMagnitude() * getInitDxDyMagnitude()) - dx*dx ) * -1.0f;
    
    this.type = type;
    this.radius = this.type.getRadius();
    
    int resource = type.getBitmapResource();
    // A resource of -1 means no image: the ball is drawn as a circle with a random colour.
    if (resource != -1) {
      Bitmap bitmap = ballBitmaps.get(resource, null);
      if (bitmap == null) {
        bitmap = BitmapFactory.decodeResource(getResources(), resource);
        // The radius is truncated before doubling, so a radius of 12.7 gives a 24-pixel square
        // bitmap.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)radius * 2, (int)radius * 2, true);
        ballBitmaps.put(resource, bitmap);
      }
      ballBitmap = bitmap;
      
      // Start an alpha animation (an "ignited" bomb)
      if (type == BallType.BOMB) {
        final AlphaAnimation anim = new AlphaAnimation(1f, 0.65f);
        anim.setDuration(200);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        // Bombs are made on the game's timer thread: the animation starts on the UI thread.
        post(new Runnable() {
          @Override
          public void run() {
            startAnimation(anim);
          }
        });
      }
    }
    else
      paint.setColor(ColorHelper.getRandomBallColor());
    
    postInvalidate();
  }
  
  public void move() {
    // The first call only records a start time; movement begins on the next call.
    if (lastMoveTime != null) {
      float elapsedTimeMS = getElapsedTime();
      setLastMoveTime();
      // Grow each component away from zero; a component that is exactly zero is pushed negative
      // because the test is > 0.
      dx += (dx > 0 ? speedupAmount : speedupAmount  * -1);
      dy += (dy > 0 ? speedupAmount : speedupAmount  * -1);
      // Position advances by velocity times the elapsed time reported by the base class.
      xPos += (dx * elapsedTimeMS);
      yPos += (dy * elapsedTimeMS);
      
      // Random colors for juggernaut
      if (type == BallType.JUGGERNAUT) {
        paint.setColor(ColorHelper.getRandomBallColor());
      }
      
      postInvalidate();
    }
    else {
      setLastMoveTime();
    }
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (ballBitmap == null)
      canvas.drawCircle(xPos, yPos, radius, paint);
    else {
      // The bitmap is stretched into the square of side 2r centred on the ball.
      canvas.drawBitmap(ballBitmap, null, new RectF(xPos - radius, yPos - radius, xPos + radius, yPos + radius), paint);
    }
  }
  
  public void setXPos(float xPos) {
    this.xPos = xPos;
  }

  public void setYPos(float yPos) {
    this.yPos = yPos;
  }
  
  public float getXPos() {
    return xPos;
  }
  
  public float getYPos() {
    return yPos;
  }
  
  public float getDx() {
    return dx;
  }

  public void setDx(float dx) {
    this.dx = dx;
  }

  public float getDy() {
    return dy;
  }

  public void setDy(float dy) {
    this.dy = dy;
  }

  public float getDxDyMagnitude() {
    return (float)Math.sqrt(dx * dx + dy * dy);
  }

  public float getInitDxDyMagnitude() {
    return (float)Math.sqrt(INIT_DX_DY * INIT_DX_DY + INIT_DX_DY * INIT_DX_DY);
  }

  public float getRadius() {
    return radius;
  }

  /**
   * Forces dx to point right while keeping its magnitude; the three setters below do the same for
   * the other directions.
   */
  public void setDxPos() {
    this.dx = Math.abs(this.dx);
  }
  
  public void setDxNeg() {
    this.dx = Math.abs(this.dx) * -1.0f;
  }
  
  public void setDyPos() {
    this.dy = Math.abs(this.dy);
  }
  
  public void setDyNeg() {
    this.dy = Math.abs(this.dy) * -1.0f;
  }
  
  /**
   * Edges sit half a radius from the centre; e.g. radius 10 at xPos 100 gives a right edge of 105
   * and a left edge of 95.
   */
  public float getBallRight() {
    return xPos + (radius/2.0f);
  }
    
  public float getBallLeft() {
    return xPos - (radius/2.0f);
  }
  
  public float getBallTop() {
    return yPos - (radius/2.0f);
  }
  
  public float getBallBottom() {
    return yPos + (radius/2.0f);
  }

  public BallType getType() {
    return type;
  }

  public DirectionArrow getDirectionArrow() {
    return directionArrow;
  }

  public void setDirectionArrow(DirectionArrow directionArrow) {
    this.directionArrow = directionArrow;
  }

  public Brick getLastHitBrick() {
    return lastHitBrick;
  }

  public void setLastHitBrick(Brick lastHitBrick) {
    this.lastHitBrick = lastHitBrick;
  }
}
