/*
 * Draws one brick face chosen from its state: unbreakable, or strength level 3, 2 or 1, each with
 * blinking, smiling and plain variants. The face bitmaps are static and shared by every brick, so
 * loadBrickBitmaps must run with the current theme before any brick draws. blink() shows the blink
 * face for 100 ms. pulse() inserts a copy of the brick just above it in the parent, scales it up
 * and back, and then removes it. The column and row checks let game code find nearby bricks on a
 * grid whose pitch is the brick size plus a margin of a tenth of the width on each side.
 */
package com.quadevik.games.angrybricks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.enums.BrickTheme;
import com.quadevik.games.angrybricks.util.DataHelper;

public class Brick extends View {

  public float               width;
  public float               height;
  public float               xPos;
  public float               yPos;
  Powerup                    powerup;
  Paint                      paint = new Paint();
  /**
   * Static, so it holds the context of the most recently built brick; pulse() builds its copy with
   * it.
   */
  static Context             gameContext;
  boolean                    unbreakable;
  int                        level;
  private float              margin;
  /**
   * Blinking takes priority over smiling in onDraw; new bricks start smiling at full level 3.
   */
  private boolean            isBlinking;
  private boolean            isSmiling;

  /**
   * Filled only by loadBrickBitmaps. Level 3 uses the theme's Brick3 drawables, level 2 the Brick2
   * ones and level 1 the Brick1 ones.
   */
  static Bitmap              brickUnbreakable;
  static Bitmap              brickMad;
  static Bitmap              brickMedium;
  static Bitmap              brickHappy;
  static Bitmap              brickMadBlink;
  static Bitmap              brickMediumBlink;
  static Bitmap              brickHappyBlink;
  static Bitmap              brickMadSmile;
  static Bitmap              brickMediumSmile;
  static Bitmap              brickHappySmile;
  
  RectF                      brickRectangle;

  public Brick(Context context, float xPos, float yPos, float width, float height, boolean unbreakable) {
    super(context);
    
    gameContext = context;
    this.xPos = xPos;
    this.yPos = yPos;
    this.width = width;
    this.height = height;
    this.margin = calculateMargin(width);
    this.unbreakable = unbreakable;
    level = 3;
    isBlinking = false;
    isSmiling = true;
    
    paint = new Paint();
    // The rectangle is fixed at construction, so changing xPos or width later does not move the
    // drawn brick.
    brickRectangle = new RectF(xPos-width/2.0f, yPos-height/2.0f, xPos+width/2.0f, yPos+height/2.0f);
  }
  
  public static void loadBrickBitmaps(Context context) {
    brickUnbreakable = BitmapFactory.decodeResource(context.getResources(), R.drawable.brick_unbreakable);
      
    // The theme is read here, so a theme change shows only after this method runs again.
    final BrickTheme theme = DataHelper.readBrickTheme(context);
    brickHappy = BitmapFactory.decodeResource(context.getResources(), theme.getBrick3DrawableId());
    brickMedium = BitmapFactory.decodeResource(context.getResources(), theme.getBrick2DrawableId());
    brickMad = BitmapFactory.decodeResource(context.getResources(), theme.getBrick1DrawableId());
    brickHappyBlink = BitmapFactory.decodeResource(context.getResources(), theme.getBrick3BlinkDrawableId());
    brickMediumBlink = BitmapFactory.decodeResource(context.getResources(), theme.getBrick2BlinkDrawableId());
    brickMadBlink = BitmapFactory.decodeResource(context.getResources(), theme.getBrick1BlinkDrawableId());
    brickHappySmile = BitmapFactory.decodeResource(context.getResources(), theme.getBrick3SmileDrawableId());
    brickMediumSmile = BitmapFactory.decodeResource(context.getResources(), theme.getBrick2SmileDrawableId());
    brickMadSmile = BitmapFactory.decodeResource(context.getResources(), theme.getBrick1SmileDrawableId());
  }
  
  public static float calculateMargin(float width) {
    // Gap on each side of a brick; a 50-wide brick gets 5, so grid neighbours' centres are 60
    // apart in the proximity checks.
    return 0.1f * width;
  }
  
  public void blink() {
    try {
      isBlinking = true;
      postInvalidate();
      // A background thread clears the flag after 100 ms and redraws through postInvalidate, so
      // the caller is not blocked.
      new Thread(new Runnable() {
        
        @Override
        public void run() {
          try {
            Thread.sleep(100);
            isBlinking = false;
            postInvalidate();
          }
          catch (Exception e) { }
        }
      }).start();
    }
    catch (Exception e) { 
      try {
        isBlinking = false;
        postInvalidate();
      }
      catch (Exception ee) { }
    }
  }
  
  // Pulse animation
  public void pulse() {
    try {
      // The copy gets this brick's level and smiling state so it shows the same face while it
      // grows.
      final Brick newBrick = new Brick(gameContext, xPos, yPos, width, height, unbreakable);
      
      // Set the new bricks view properties
      newBrick.setLevel(level);
      newBrick.setIsSmiling(isSmiling);
      
      // Add this duplicate brick to the current view (so the animation can occur). We need to do 
      // some unique manipulation in order to insert the dup brick into the correct order
      this.tryAddViewToParent(newBrick);
      
      // Start animation for the duplicate brick
      float pivotX = xPos / this.getWidth();
      float pivotY = yPos / this.getHeight();
      // The pivot fractions are the brick centre divided by this view's size, which
      // RELATIVE_TO_SELF turns back into pixels; e.g. xPos 200 in an 800-wide view gives 0.25,
      // which is 200 px again. The copy grows to 115% in 50 ms and reverses once, about 100 ms in
      // all.
      Animation anim = new ScaleAnimation(1, 1.15f, 1, 1.15f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
      anim.setDuration(50);
      anim.setRepeatMode(Animation.REVERSE);
      anim.setRepeatCount(1);
      anim.setAnimationListener(new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
          
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
          
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
          // Remove the duplicate brick view
          newBrick.setVisibility(View.GONE);
          tryRemoveViewFromParent(newBrick);
        }
      });
      newBrick.startAnimation(anim);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns whether this brick is within the given number of cols and rows of the specified
   * brick. E.g. if X = 2, an adjacent brick would be within 2 cols and 2 rows if it was diagonal
   * or directly up/down/right/left
   */
  public boolean isBrickWithinXColumnsAndRows(Brick brick, int x) {
    return isBrickWithinXColumns(brick, x) && isBrickWithinXRows(brick, x);
  }
  
  public boolean isBrickWithinXColumns(Brick brick, int x) {
    float xDiff = Math.abs(brick.getXPos() - xPos);
    // A column spans the width plus both margins; e.g. width 50 and x 2 accept centres up to 2 *
    // 60 = 120 apart.
    return (xDiff <= (x * (width + margin*2)));
  }
  
  public boolean isBrickWithinXRows(Brick brick, int x) {
    float yDiff = Math.abs(brick.getYPos() - yPos);
    // Rows use the height plus twice the width-based margin; e.g. height 20, width 50 and x 1
    // accept centres up to 30 apart vertically.
    return (yDiff <= (x * (height + margin*2))); 
  }
  
  private void tryAddViewToParent(Brick brick) {
    try {
      ViewGroup parent = (ViewGroup)getParent();
      // Inserting right after this brick makes the copy draw on top of it; with no ViewGroup
      // parent the exception is swallowed and nothing is added.
      parent.addView(brick, parent.indexOfChild(this) + 1);
    }
    catch (Exception e) { }
  }
  
  private void tryRemoveViewFromParent(Brick brick) {
    try {
      ViewGroup parent = (ViewGroup)getParent();
      // Failures are ignored here too, so removing a copy that was never added does nothing.
      parent.removeView(brick);
    }
    catch (Exception e) { }
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    // Unbreakable bricks ignore level and flags. A level outside 1..3 draws no face, which is what
    // a brick shows once decreaseLevel takes it to 0.
    if (unbreakable)
      canvas.drawBitmap(brickUnbreakable, null, brickRectangle, paint);
    else if (level == 3) {
      if (isBlinking)
        canvas.drawBitmap(brickHappyBlink, null, brickRectangle, paint);
      else if (isSmiling)
        canvas.drawBitmap(brickHappySmile, null, brickRectangle, paint);
      else
        canvas.drawBitmap(brickHappy, null, brickRectangle, paint);
    }
    else if (level == 2) {
      if (isBlinking)
        canvas.drawBitmap(brickMediumBlink, null, brickRectangle, paint);
      else if (isSmiling)
        canvas.drawBitmap(brickMediumSmile, null, brickRectangle, paint);
      else
        canvas.drawBitmap(brickMedium, null, brickRectangle, paint);
    }
    else if (level == 1) {
      if (isBlinking)
        canvas.drawBitmap(brickMadBlink, null, brickRectangle, paint);
      else if (isSmiling)
        canvas.drawBitmap(brickMadSmile, null, brickRectangle, paint);
      else
        canvas.drawBitmap(brickMad, null, brickRectangle, paint);
    }
  }

  /**
   * Decreases the level (strength) of the brick
   */
  public void decreaseLevel() {
      // No lower bound: the level can go to 0 or below, and onDraw then draws nothing.
      level--;
    postInvalidate();
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public float getXPos() {
    return xPos;
  }
  
  public float getYPos() {
    return yPos;
  }
  
  public float getBrickWidth() {
    return width;
  }
  
  public float getBrickHeight() {
    return height;
  }
  
  public float getLeftPos() {
    return xPos - (width / 2);
  }
  
  public float getRightPos() {
    return xPos + (width / 2);
  }
  
  public float getTopPos() {
    return yPos - (height / 2);
  }
  
  public float getBottomPos() {
    return yPos + (height / 2);
  }

  public Powerup getPowerup() {
    return powerup;
  }

  public void setPowerup(Powerup powerup) {
    // The powerup is moved to the brick centre when attached; a null powerup throws here.
    powerup.setXPos(xPos);
    powerup.setYPos(yPos);
    this.powerup = powerup;
  }
  
  public Paint getPaint() {
    return paint;
  }
  
  public void setIsSmiling(boolean isSmiling) {
    this.isSmiling = isSmiling;
    postInvalidate();
  }

  public boolean isUnbreakable() {
    return unbreakable;
  }
}
