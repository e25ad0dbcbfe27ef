/*
 * Draws the player's bumper centred at (xPos, yPos), using a skin picked from the stored score for
 * the level and either the regular or the long width. setLongEnabled swaps width and bitmap
 * together, and incrementLongCount returns the bumper to regular width after 15 calls. State
 * changes redraw through invalidateMyView, which runs invalidate on the UI thread through the
 * Activity, so the context passed in must be an Activity.
 */
package com.quadevik.games.angrybricks.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.util.LevelHelper;

public class Bumper extends View {
  
  public static float WIDTH_REGULAR = 125.0f;
  public static float WIDTH_LONG = 200.0f;
  public static float HEIGHT = 20.0f;

  public float        xPos              = 0.0f;
  public float        yPos              = 0.0f;
  public float        width;
  public float        height;
  public int          longCount;
  public float        dxArrows          = 0.75f;
  Bitmap              bumperRegular;
  Bitmap              bumperLong;
  Bitmap              bumperBitmap;
  Paint               paint;
  RectF               platformRectangle;
  RectF               bumperRectangle;
  Context             gameContext;

  public Bumper(Context context, float xPos, float yPos, int levelNumber) {
    super(context);
    
    this.gameContext = context;

    // Must come after gameContext is set, because it reads the saved score through that context.
    loadBumperType(levelNumber);
    
    this.xPos = xPos;
    this.yPos = yPos;

    paint = new Paint();

    width = WIDTH_REGULAR;
    height = HEIGHT;

    bumperBitmap = bumperRegular;

    longCount = 0;
  }
  
  public void loadBumperType(int levelNumber) {
    int score = DataHelper.readLevelScore(gameContext, levelNumber);
    // The highest matching tier wins. The bronze tier needs a score strictly above SCORE_ONE_STAR
    // while the other tiers accept equality, and anything lower gets the plain bumper.
    if (score >= LevelHelper.SCORE_BLUE_STARS) {
      bumperRegular = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_cyan);
      bumperLong = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_long_cyan);
    }
    else if (score >= LevelHelper.SCORE_THREE_STARS) {
      bumperRegular = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_gold);
      bumperLong = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_long_gold);
    }
    else if (score >= LevelHelper.SCORE_TWO_STARS) {
      bumperRegular = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_silver);
      bumperLong = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_long_silver);
    }
    else if (score > LevelHelper.SCORE_ONE_STAR) {
      bumperRegular = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_bronze);
      bumperLong = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_long_bronze);
    }
    else {
      bumperRegular = BitmapFactory.decodeResource(getResources(), R.drawable.bumper);
      bumperLong = BitmapFactory.decodeResource(getResources(), R.drawable.bumper_long);
    }
  }

  public void setLongEnabled(boolean enabled) {
    if (enabled) {
      // Both branches reset the counter, so turning long on again restarts its count of 15.
      longCount = 0;
      width = WIDTH_LONG;
      bumperBitmap = bumperLong;
    }
    else {
      longCount = 0;
      width = WIDTH_REGULAR;
      bumperBitmap = bumperRegular;
    }
    
    invalidateMyView();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.setAlpha(255);
    // Rebuilt on every draw from the current position and width; e.g. a regular bumper at xPos 300
    // spans 237.5 to 362.5.
    bumperRectangle = new RectF(xPos - width / 2.0f, yPos - height / 2.0f, xPos + width / 2.0f, yPos + height / 2.0f);
    canvas.drawBitmap(bumperBitmap, null, bumperRectangle, paint);
  }

  public void invalidateMyView() {
    ((Activity)gameContext).runOnUiThread(new Runnable() {
      
      @Override
      public void run() {
        invalidate();
      }
    });
  }

  public float getXPos() {
    return xPos;
  }
  
  public float getYPos() {
    return yPos;
  }
  
  public float getBumperWidth() {
    return width;
  }
  
  public float getBumperHeight() {
    return height;
  }
  
  public float getLeftPos() {
    return xPos - width/2;
  }
  
  public float getRightPos() {
    return xPos + width/2;
  }
  
  public float getTopPos() {
    return yPos - height/2;
  }
  
  public float getBottomPos() {
    return yPos + height/2;
  }
  
  public void setXPos(float xPos) {
    this.xPos = xPos;
    // Only x is settable, so the bumper moves horizontally only.
    invalidateMyView();
  }

  public void incrementLongCount() {
    longCount += 1;
    // Fifteen calls after the last setLongEnabled, the bumper returns to regular width; if it is
    // already regular, that call only resets it again.
    if (longCount >= 15) {
      setLongEnabled(false);
    }
  }
}
