/*
 * Runs the game's home screen. Once the root layout has been measured, it lays out a wall of
 * randomly shaded bricks from level 0 and draws a themed title between them. Below that it builds
 * a panel with Triumphs, Options and Campaigns buttons and a pageable 3 by 4 grid of level tiles.
 * The arrow buttons, the seek bar and horizontal flings all change currentLevelsNumber and redraw
 * the grid through drawLevels. Tapping an unlocked tile stores it and starts the Game activity,
 * while campaign stages open through dialogs that can resume saved progress. A background thread
 * makes a random brick blink every half second until it is interrupted.
 */
package com.quadevik.games.angrybricks.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.application.Analytics;
import com.quadevik.games.angrybricks.basegameutils.BaseGameActivity;
import com.quadevik.games.angrybricks.domain.LevelItem;
import com.quadevik.games.angrybricks.enums.BrickTheme;
import com.quadevik.games.angrybricks.enums.CampaignStage;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.util.Deployment;
import com.quadevik.games.angrybricks.util.LevelHelper;
import com.quadevik.games.angrybricks.util.Utils;
import com.quadevik.games.angrybricks.view.BitmapView;
import com.quadevik.games.angrybricks.view.Brick;
import com.quadevik.games.angrybricks.view.ButtonView;
import com.quadevik.games.angrybricks.view.LevelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * All layout work waits for rootLayout to be measured, because every size is derived from its
 * width and height. Methods that read bricks, levelViews or levelsBar must therefore run after
 * initializeHome's posted task.
 */
public class Home extends BaseGameActivity {
	// Helping fields
	public int animationCount = 0;
	/**
	 * The activity itself, used wherever a Context is needed, including inside the anonymous
	 * classes below.
	 */
	Context context = this;
	RelativeLayout rootLayout;
	/**
	 * wallRight and wallBottom hold the root layout's width and height rather than its right and
	 * bottom edges, so the arithmetic treats the layout as starting at its own origin.
	 */
	float wallLeft;
	float wallTop;
	float wallRight;
	float wallBottom;
	/**
	 * Index of the level panel on show: 0 for levels 1 to 12, 1 for 13 to 24, and so on, since
	 * each panel holds 12 tiles.
	 */
	int currentLevelsNumber;
	/**
	 * Highest panel index, also used as the seek bar's maximum.
	 */
	int maxLevelPanelNumber;
	List<LevelView> levelViews;
	List<Brick> bricks;
	/**
	 * Thread started by startBlinkBricksThread and interrupted on back press and in onDestroy.
	 */
	Thread threadBlinkBricks;
	/**
	 * Bounds of the 3 by 4 tile grid, set at the end of initializePanel and read by drawLevels and
	 * onDown.
	 */
	float levelsLeft;
	float levelsTop;
	float levelsRight;
	float levelsBottom;
	ButtonView leftButton;
	ButtonView rightButton;
	SeekBar levelsBar;
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	BitmapView title;
	LevelView selectedLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Send analytics for screen entry, version check and initialize home
		Analytics.sendScreen(this);
		Deployment.handleNewVersion(context);
		// initializeHome only posts the layout work, so nothing is measured or built when onCreate
		// returns.
		initializeHome();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refresh the bricks once again (to make sure brick theme is still
		// valid after returning from the options).
		loadTitleView();
		invalidateBricks();
		// Level views are rebuilt from freshly loaded levels, so stars earned in a game just
		// played and any newly unlocked tiles show up.
		drawInitialLevels();
	}

	/**
	 * Moves the highlight to the tapped tile and stores its number before launching, so
	 * drawInitialLevels later reopens on that tile's panel. A locked tile is still selected and
	 * stored but only shows a toast.
	 */
	public void selectLevel(LevelView levelToSelect) {
		selectedLevel = levelToSelect;
		for (LevelView levelView : levelViews) {
			levelView.deselect();
		}
		levelToSelect.select();
		storeSelectedLevel();
		if (selectedLevel.isUnlocked())
			launchLevel(selectedLevel.getLevelNumber(), CampaignStage.NO_CAMPAIGN);
		else
			Toast.makeText(context, "This level is locked!", Toast.LENGTH_SHORT).show();
	}

	public void loadFeatureBackground() {
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				wallLeft = rootLayout.getLeft();
				wallTop = rootLayout.getTop();
				wallRight = rootLayout.getWidth();
				wallBottom = rootLayout.getHeight();
				// A grid of 12 rows by 8 columns spans the whole layout; rows 0 and 11 pass true
				// to Brick and every other row passes false. Example: an 800 by 1200 layout gives
				// 100 by 100 cells, 97 by 97 bricks with a 3 px gap, and the first brick centred
				// at (50, 50).
				float numRows = 12;
				float numCols = 8;
				bricks = new ArrayList<Brick>();
				float brickFrameX = (wallRight - wallLeft) / numCols;
				float brickFrameY = (wallBottom - wallTop) / numRows;
				float width = brickFrameX - 3;
				float height = brickFrameY - 3;
				for (int row = 0; row < numRows; row++) {
					for (int col = 0; col < numCols; col++) {
						float xPos = col * brickFrameX + brickFrameX / 2;
						float yPos = row * brickFrameY + brickFrameY / 2;
						int brickType = 1;
						if (row == 0 || row == numRows - 1) {
							brickType = 2;
						}
						if (brickType > 0) {
							Brick brick = new Brick(context, xPos, yPos, width, height, brickType == 2);
							// nextInt(3) yields 0 to 2, so each brick gets a random level from 1
							// to 3.
							brick.setLevel(new Random().nextInt(3) + 1);
							bricks.add(brick);
							rootLayout.addView(brick);
						}
					}
				}
			}
		});
	}

	public void storeSelectedLevel() {
		DataHelper.storeSelectedLevel(context, selectedLevel.getLevelNumber());
	}

	public int readSelectedLevel() {
		SharedPreferences settings = getSharedPreferences("home_info", 0);
		// Falls back to level 1 when nothing was stored, which drawInitialLevels turns into index
		// 0 of levelViews.
		return settings.getInt("selected_level", 1);
	}

	/**
	 * Shows the ratings prompt first when DataHelper asks for it. It then posts the layout work to
	 * rootLayout so it runs after the hierarchy has been laid out and getWidth and getHeight
	 * return real sizes.
	 */
	public void initializeHome() {
		if (DataHelper.shouldShowUserRatingsPopup(context))
			Utils.showUserRatingsPrompt(context);

		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				wallLeft = rootLayout.getLeft();
				wallTop = rootLayout.getTop();
				wallRight = rootLayout.getWidth();
				wallBottom = rootLayout.getHeight();
				// The order matters. initializePanel reads bricks.get(10) from the background,
				// drawInitialLevels needs levelsBar and the tile bounds set by the panel, and the
				// gesture detector works on those bounds and on levelViews.
				initializeBackground();
				initializePanel();
				drawInitialLevels();
				initializeGestureDetector();
			}
		});
	}

	public void initializeBackground() {
		LevelHelper.loadLevels(context);
		Brick.loadBrickBitmaps(context);
		bricks = new ArrayList<Brick>();

		// Each brick is a fifth of the layout width and a third as tall as it is wide, with 3 px
		// between frames. A 1000 px wide layout gives 200 by 66.7 px bricks on a 203 px horizontal
		// pitch.
		float width = (wallRight - wallLeft) / 5;
		float height = width / 3;
		float brickFrameX = width + 3;
		float brickFrameY = height + 3;
		int[][] levelToLoad = LevelHelper.getLevel(context, 0).getArray();
		for (int row = 0; row < levelToLoad.length; row++) {
			for (int col = 0; col < levelToLoad[row].length; col++) {

				// Setting start position and padding
				int numBricksX = levelToLoad[row].length;
				// Centres the row. With 5 bricks on a 203 px pitch in 1000 px, initX is (1000 -
				// 812) / 2 = 94, so centres run from 94 to 906, symmetric about 500.
				float initX = (wallRight - (numBricksX - 1) * brickFrameX) / 2;
				float initY = wallTop + height / 2;

				// Checking start coordinates of the brick
				float xPos = col * brickFrameX + initX;
				// The break below only leaves the current row, but every later row lies lower and
				// breaks at its first cell, so all rows past the bottom are skipped.
				float yPos = row * brickFrameY + initY;

				// Checking that the brick falls within the
				// wall boundaries (disregard case of slight
				// height change due to landscape layout).
				if (yPos - brickFrameY > wallBottom)
					break;
				// A cell value of 0 leaves a gap, 2 builds a brick with the flag set to true, and
				// any other positive value builds one with it false.
				int brickType = levelToLoad[row][col];
				if (brickType > 0) {
					Brick brick = new Brick(context, xPos, yPos, width, height, brickType == 2);
					brick.setLevel(new Random().nextInt(3) + 1);
					bricks.add(brick);
					rootLayout.addView(brick);
				}
			}
		}
		// Both calls need the full brick list: the title sits between bricks 0 and 5, and the
		// blink thread picks from the whole list.
		loadTitleView();
		startBlinkBricksThread();
	}

	/**
	 * Drops any previous title and builds a new one from the current theme's drawable, fitted
	 * between the bottom of brick 0 and the top of brick 5. On the first call title is still null,
	 * hence the guarded removeView. Any failure, such as fewer than six bricks, is printed and
	 * leaves no title.
	 */
	public void loadTitleView() {
		try {
			rootLayout.removeView(title);
		} catch (Exception e) {
		}
		try {
			float topLineTitle = bricks.get(0).getBottomPos();
			float bottomLineTitle = bricks.get(5).getTopPos();
			float totalTitleWidth = wallRight - wallLeft;
			float totalTitleHeight = bottomLineTitle - topLineTitle;
			// The title is inset by 1/40 of the width on each side and by 1/8 of the gap above and
			// below, so a gap from 100 to 500 gives a title from 150 to 450.
			float titleLeft = wallLeft + totalTitleWidth / 40;
			float titleTop = topLineTitle + totalTitleHeight / 8;
			float titleRight = wallRight - totalTitleWidth / 40;
			float titleBottom = bottomLineTitle - totalTitleHeight / 8;
			BrickTheme brickTheme = DataHelper.readBrickTheme(context);
			int titleDrawableSource = brickTheme.getTitleDrawableId();
			title = new BitmapView(context, titleDrawableSource, titleLeft, titleTop, titleRight, titleBottom);
			rootLayout.addView(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void invalidateBricks() {
		// Each brick redraws so it picks up the current theme; a brick that throws is skipped so
		// the rest still refresh.
		for (Brick brick : bricks) {
			try {
				brick.invalidate();
			} catch (Exception e) {
			}
		}
	}

	public void startHueAnimation(final Bitmap bitmap) {
		// Endlessly cycles the hue of the bitmap's pixels (opposite directions
		// for each half)
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int[] bmp = new int[width * height];

				bitmap.getPixels(bmp, 0, width, 0, 0, width, height);
				float[] hsv = new float[3];
				// The inner loop resets h to 0 each time, so this outer loop only makes the cycle
				// repeat forever.
				for (int h = 0; true; h++) {
					for (h = 0; h < 360; h++) {
						// Pixels are stored row by row, so with an even height the first half is
						// the upper rows: a 10 by 4 bitmap has indices 0 to 19 in rows 0 and 1.
						for (int i = 0; i < bmp.length / 2; i++) {
							int pix = bmp[i];
							Color.colorToHSV(pix, hsv);
							hsv[0] = h;
							bmp[i] = Color.HSVToColor(Color.alpha(pix), hsv);
						}
						for (int i = bmp.length / 2; i < bmp.length; i++) {
							int pix = bmp[i];
							Color.colorToHSV(pix, hsv);
							hsv[0] = 359 - h;
							bmp[i] = Color.HSVToColor(Color.alpha(pix), hsv);
						}
						bitmap.setPixels(bmp, 0, width, 0, 0, width, height);
					}

				}
			}
		});
		t.start();

	}

	/**
	 * Sets every pixel's hue to the given value in degrees, keeping saturation, value and alpha,
	 * and writes the pixels back in place. Like startHueAnimation, it needs a mutable bitmap.
	 */
	public void setHue(Bitmap bitmap, float hue) {
		int[] bmp = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(bmp, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < bmp.length; i++) {
			int pix = bmp[i];
			float[] hsv = new float[3];
			Color.colorToHSV(pix, hsv);
			hsv[0] = hue;
			bmp[i] = Color.HSVToColor(Color.alpha(pix), hsv);
		}
		bitmap.setPixels(bmp, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public void startBlinkBricksThread() {
		// Every 500 ms one brick chosen at random blinks. Only InterruptedException ends the loop,
		// and sleep throws it even when the interrupt came earlier. Any other exception, such as
		// nextInt(0) on an empty brick list, is swallowed and the loop tries again after the next
		// sleep.
		threadBlinkBricks = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(500);
						Random random = new Random();
						bricks.get(random.nextInt(bricks.size())).blink();
					} catch (Exception e) {
						// Stop blinking once the thread is interrupted
						if (e instanceof InterruptedException)
							return;
					}
				}
			}
		});
		threadBlinkBricks.start();
	}

	public void initializePanel() {
		// Everything below the brick wall is sized from brick 10, so level 0 must yield at least
		// 11 bricks. Margins are 0.6 brick heights, the action buttons 2.2 and the arrow buttons
		// 2.
		float brickWidth = bricks.get(10).getBrickWidth();
		float brickHeight = bricks.get(10).getBrickHeight();
		float panelAreaTop = bricks.get(10).getTopPos();
		float panelMargins = brickHeight * 0.6f;
		float panelLeft = wallLeft + panelMargins;
		float panelTop = panelAreaTop + panelMargins;
		float panelRight = wallRight - panelMargins;
		float panelBottom = wallBottom - panelMargins;
		BitmapView panel = new BitmapView(context, R.drawable.levels_panel, panelLeft, panelTop, panelRight, panelBottom);
		rootLayout.addView(panel);

		float buttonHeight = brickHeight * 2.2f;

		// Start "Triumphs" button
		float triumphsLeft = panelLeft + 10;
		// Triumphs fills the left half and Options the right half; they meet 5 px left of the
		// centre and sit 10 px above the panel's bottom edge.
		float triumphsRight = wallRight / 2 - 5;
		float triumphsBottom = panelBottom - 10;
		float triumphsTop = triumphsBottom - buttonHeight;
		ButtonView triumphsButton = new ButtonView(context, triumphsLeft, triumphsTop, triumphsRight, triumphsBottom, "Triumphs");
		rootLayout.addView(triumphsButton);
		triumphsButton.setOnClickTask(new Runnable() {

			@Override
			public void run() {
				Intent triumphsIntent = new Intent(Home.this, Triumphs.class);
				startActivity(triumphsIntent);
				overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);
			}
		});

		// Start "Options" button
		float optionsLeft = wallRight / 2 - 5;
		float optionsRight = panelRight - 10;
		float optionsBottom = panelBottom - 10;
		float optionsTop = optionsBottom - buttonHeight;
		ButtonView optionsButton = new ButtonView(context, optionsLeft, optionsTop, optionsRight, optionsBottom, "Options");
		rootLayout.addView(optionsButton);
		optionsButton.setOnClickTask(new Runnable() {

			@Override
			public void run() {
				Intent optionsIntent = new Intent(Home.this, Options.class);
				startActivity(optionsIntent);
				overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);
			}
		});

		// Start "Campaign" button
		float campaignLeft = panelLeft + 10;
		float campaignRight = panelRight - 10;
		// Campaigns spans the panel's full inner width, directly above the Triumphs and Options
		// row.
		float campaignBottom = optionsTop;
		float campaignTop = campaignBottom - buttonHeight;
		ButtonView campaignButton = new ButtonView(context, campaignLeft, campaignTop, campaignRight, campaignBottom, "Campaigns");
		rootLayout.addView(campaignButton);
		campaignButton.setOnClickTask(new Runnable() {

			@Override
			public void run() {
				// The ProgressDialog serves as a plain container. Its window is made transparent,
				// and the custom layout is set after show() so it replaces the dialog's own
				// content.
				final ProgressDialog stagesDialog = new ProgressDialog(context);
				stagesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				stagesDialog.show();
				stagesDialog.setContentView(R.layout.campaign_stages_dialog);

				// First stage
				stagesDialog.findViewById(R.id.stage_1).setOnClickListener(getStageOnClickTask(stagesDialog, CampaignStage.STAGE_1));

				// Second stage
				if (DataHelper.isCampaignStageDefeated(context, CampaignStage.STAGE_1)) {
					// Each later stage opens only once the stage before it is defeated, up to
					// marathon after stage 4. Otherwise its button is disabled and its background
					// drawn at alpha 150 of 255.
					stagesDialog.findViewById(R.id.stage_2).setOnClickListener(getStageOnClickTask(stagesDialog, CampaignStage.STAGE_2));
				} else {
					stagesDialog.findViewById(R.id.stage_2).setEnabled(false);
					stagesDialog.findViewById(R.id.stage_2).getBackground().setAlpha(150);
				}

				// Third stage
				if (DataHelper.isCampaignStageDefeated(context, CampaignStage.STAGE_2)) {
					stagesDialog.findViewById(R.id.stage_3).setOnClickListener(getStageOnClickTask(stagesDialog, CampaignStage.STAGE_3));
				} else {
					stagesDialog.findViewById(R.id.stage_3).setEnabled(false);
					stagesDialog.findViewById(R.id.stage_3).getBackground().setAlpha(150);
				}

				// Fourth stage
				if (DataHelper.isCampaignStageDefeated(context, CampaignStage.STAGE_3)) {
					stagesDialog.findViewById(R.id.stage_4).setOnClickListener(getStageOnClickTask(stagesDialog, CampaignStage.STAGE_4));
				} else {
					stagesDialog.findViewById(R.id.stage_4).setEnabled(false);
					stagesDialog.findViewById(R.id.stage_4).getBackground().setAlpha(150);
				}

				// Marathon mode
				if (DataHelper.isCampaignStageDefeated(context, CampaignStage.STAGE_4)) {
					stagesDialog.findViewById(R.id.marathon).setOnClickListener(getStageOnClickTask(stagesDialog, CampaignStage.MARATHON));
				} else {
					stagesDialog.findViewById(R.id.marathon).setEnabled(false);
					stagesDialog.findViewById(R.id.marathon).getBackground().setAlpha(150);
				}
			}
		});

		// Levels panel switch buttons
		float levelButtonsLength = brickHeight * 2;
		// The arrow buttons are squares two brick heights across, centred 5 px above the Campaigns
		// button. leftButtonXPos and rightButtonXPos are their centres, half a side in from each
		// wall.
		float levelButtonsYPos = campaignTop - levelButtonsLength / 2 - 5;

		// Creating left button
		float leftButtonXPos = wallLeft + levelButtonsLength / 2;
		leftButton = new ButtonView(context, leftButtonXPos, levelButtonsYPos, levelButtonsLength, levelButtonsLength, "", R.drawable.left_button, R.drawable.left_button_down, true);
		rootLayout.addView(leftButton);
		leftButton.setOnClickTask(new Runnable() {
			@Override
			public void run() {
				switchLevels(false);
			}
		});

		// Creating right button
		float rightButtonXPos = wallRight - levelButtonsLength / 2;
		rightButton = new ButtonView(context, rightButtonXPos, levelButtonsYPos, levelButtonsLength, levelButtonsLength, "", R.drawable.right_button, R.drawable.right_button_down, true);
		rootLayout.addView(rightButton);
		rightButton.setOnClickTask(new Runnable() {
			@Override
			public void run() {
				switchLevels(true);
			}
		});

		// Creating levels panel switch bar
		levelsBar = new SeekBar(context);
		levelsBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.level_seek_bar));
		levelsBar.setThumb(context.getResources().getDrawable(R.drawable.level_seek_bar_thumb));
		rootLayout.addView(levelsBar);
		// The bar's height comes from its progress drawable's bounds. Its side margins keep it 5
		// px clear of each arrow button, and its top margin centres it on the arrows' row.
		int levelsBarHeight = Math.abs(levelsBar.getProgressDrawable().getBounds().height());
		RelativeLayout.LayoutParams lpBar = (RelativeLayout.LayoutParams) levelsBar.getLayoutParams();
		lpBar.leftMargin = (int) (levelButtonsLength / 2 + leftButtonXPos + 5);
		lpBar.rightMargin = (int) (wallRight - rightButtonXPos + levelButtonsLength / 2 + 5);
		lpBar.topMargin = (int) (levelButtonsYPos - levelsBarHeight / 2);
		lpBar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpBar.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		lpBar.height = levelsBarHeight;
		// Index 0 of the level list gets no tile, so there are size - 1 tiles and the last panel
		// index is (size - 2) / 12. With 25 levels, 24 tiles fill panels 0 and 1, and 23 / 12 = 1.
		maxLevelPanelNumber = (LevelHelper.getLevels(context).size() - 2) / 12;
		levelsBar.setMax(maxLevelPanelNumber);
		levelsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs both for drags and for setProgress calls from drawLevels, so the shown
				// panel follows the bar's value.
				currentLevelsNumber = seekBar.getProgress();
				drawLevels();
			}
		});

		// Initialize level bounds
		levelsLeft = brickWidth / 3 + panelLeft;
		levelsTop = 10 + panelTop;
		levelsRight = panelRight - brickWidth / 3;
		levelsBottom = levelButtonsYPos - levelButtonsLength / 2;
	}

	/**
	 * Retrieves a task that will be assigned (as an OnClick action) to each one
	 * of the stage buttons - depending on whether the player is coming back to
	 * continue his campaign or choose a new one.
	 */
	public View.OnClickListener getStageOnClickTask(final ProgressDialog stagesDialog, final CampaignStage stage) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int campaignLevelNumber = DataHelper.readCampaignLevel(context, stage);
				// A stored level past the stage's starting level means a campaign is under way.
				// For a stage starting at 13 with 17 stored, the dialog offers resuming at 17 or
				// clearing the saved info and starting over at 13. At or below the start, the info
				// is cleared and play begins at the start.
				if (campaignLevelNumber > stage.getStartingLevel()) {
					final ProgressDialog dialog = new ProgressDialog(context);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.show();
					dialog.setContentView(R.layout.campaign_in_progress_dialog);
					try {
						// The stage list closes before the resume dialog is filled in; failures
						// from dismiss are ignored here and below.
						stagesDialog.dismiss();
					} catch (Exception e) {
					}
					((TextView) dialog.findViewById(R.id.title)).setText(stage.toString() + " in progress!");
					dialog.findViewById(R.id.resume).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							launchLevel(campaignLevelNumber, stage);
							try {
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
					dialog.findViewById(R.id.start_over).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DataHelper.clearCurrentCampaignInfo(context, stage);
							launchLevel(stage.getStartingLevel(), stage);
							try {
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
				} else {
					DataHelper.clearCurrentCampaignInfo(context, stage);
					launchLevel(stage.getStartingLevel(), stage);
					try {
						stagesDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}
		};
	}

	public void launchLevel(int levelNumber, CampaignStage stage) {
		// Free play from the grid passes CampaignStage.NO_CAMPAIGN, so Game always receives a data
		// manager name next to the level number.
		Intent gameIntent = new Intent(Home.this, Game.class);
		gameIntent.putExtra("LEVEL_NUMBER", levelNumber);
		gameIntent.putExtra("CAMPAIGN_DATA_MANAGER_NAME", stage.getDataManagerName());
		startActivity(gameIntent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	public void drawInitialLevels() {
		// Remove existing level views, then regenerate them
		try {
			for (LevelView levelView : levelViews) {
				rootLayout.removeView(levelView);
			}
		} catch (Exception e) {
		}

		LevelHelper.loadLevels(context);
		levelViews = getLevelViews();

		// Try reading the initial level from preferences
		int lastSelectedLevel = readSelectedLevel();
		// Panels hold 12 levels, so level 12 gives panel 0 and level 13 gives panel 1. Level n is
		// taken as index n - 1, which holds only while tiles run from level 1 in list order.
		currentLevelsNumber = (lastSelectedLevel - 1) / 12;

		// Select the designated level, and draw all levels
		selectedLevel = levelViews.get(lastSelectedLevel - 1);
		selectedLevel.select();
		drawLevels();
	}

	/**
	 * Retrieves (and initializes) level views from all the existing levels.
	 */
	public List<LevelView> getLevelViews() {
		List<LevelView> levelViews = new ArrayList<LevelView>();
		List<LevelItem> levels = LevelHelper.getLevels(context);
		// Index 0 is the brick wall layout and is skipped. The first tile is always unlocked, and
		// any other tile unlocks when it or the level before it has at least one star, so a star
		// on level 4 opens level 5.
		for (int i = 1; i < levels.size(); i++) {
			LevelItem level = levels.get(i);
			LevelView levelView = new LevelView(context, level.getNumber(), level.getNumStars(), level.isBlueStar());
			if (i == 1)
				levelView.setUnlocked(true);
			else if (level.getNumStars() > 0 || levels.get(i - 1).getNumStars() > 0)
				levelView.setUnlocked(true);
			levelViews.add(levelView);
		}
		return levelViews;
	}

	public void drawLevels() {
		// Remove existing levels from panel
		try {
			for (LevelView levelView : levelViews)
				rootLayout.removeView(levelView);
		} catch (Exception e) {
		}

		float numLevelsX = 3;
		float numLevelsY = 4;
		float margin = 3;
		// With a margin of 3 and a 312 px wide area starting at 0, each tile is (312 - 12) / 3 =
		// 100 wide. Centres fall at 53, 156 and 259: (2i - 1) half widths plus i margins.
		float levelWidth = (levelsRight - levelsLeft - (1 + numLevelsX) * margin) / numLevelsX;
		float levelHeight = (levelsBottom - levelsTop - (1 + numLevelsY) * margin) / numLevelsY;

		// Display the levels in a matrix (using X and Y levels parameters)
		boolean noMoreLevels = false;
		for (int j = 1; j < 1 + numLevelsY; j++) {
			if (noMoreLevels)
				continue;

			for (int i = 1; i < 1 + numLevelsX; i++) {
				float levelXPos = levelsLeft + (i * 2 - 1) * (levelWidth / 2) + i * margin;
				float levelYPos = levelsTop + (j * 2 - 1) * (levelHeight / 2) + j * margin;
				// Column i, row j on panel p maps to index (i - 1) + 3(j - 1) + 12p, so column 1,
				// row 2 of panel 1 is 0 + 3 + 12 = 15, which is level 16.
				int levelViewIndex = ((i - 1) + (j - 1) * 3) + currentLevelsNumber * 12;
				LevelView levelView = levelViews.get(levelViewIndex);
				levelView.setVisuals(levelXPos, levelYPos, levelWidth, levelHeight);
				rootLayout.addView(levelView);
				// After the last tile the column loop breaks and noMoreLevels skips the remaining
				// rows, so a partial last panel never reads past the list.
				if (levelViewIndex + 1 == levelViews.size()) {
					noMoreLevels = true;
					break;
				}
			}
		}

		// Update the position of the levels bar to the correct panel
		levelsBar.setProgress(currentLevelsNumber);

		// Bring buttons to the front
		leftButton.bringToFront();
		rightButton.bringToFront();
	}

	public void initializeGestureDetector() {
		// The touch surface is a bare View added to rootLayout; all of its touches go through
		// MyGestureDetector.
		gestureDetector = new GestureDetector(this, new MyGestureDetector());

		gestureListener = new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		View gestureSurface = new View(context);
		gestureSurface.setOnTouchListener(gestureListener);
		rootLayout.addView(gestureSurface);
	}

	public void switchLevels(final boolean higher) {
		// Ignored while incoming tiles are still sliding. Moving up needs the next panel to start
		// inside the list: with 30 tiles, panel 1 can advance because 24 < 30, giving panel 2 with
		// tiles 24 to 29. Moving down needs a panel above 0, and otherwise a toast explains why
		// nothing moved.
		if (animationCount != 0)
			return;
		if (((currentLevelsNumber + 1) * 12 < levelViews.size() && higher) || (currentLevelsNumber > 0 && !higher)) {
			int firstLevelIndex = currentLevelsNumber * 12;
			int lastLevelIndex = Math.min(firstLevelIndex + 11, levelViews.size() - 1);
			for (int i = firstLevelIndex; i <= lastLevelIndex; i++) {
				final LevelView levelView = levelViews.get(i);
				// The outgoing panel slides a full wall width away and is removed from the layout
				// when its slide ends, unless its panel is shown again by then.
				TranslateAnimation levelViewAnim = new TranslateAnimation(0, (higher ? -1 : 1) * wallRight, 0, 0);
				levelViewAnim.setDuration(500);
				levelViewAnim.setInterpolator(new DecelerateInterpolator());
				levelViewAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (levelViews.indexOf(levelView) / 12 != currentLevelsNumber)
							rootLayout.removeView(levelView);
					}
				});
				levelView.startAnimation(levelViewAnim);
			}

			// The index changes before drawLevels so the new tiles are added, and before any
			// outgoing slide ends so those tiles are removed.
			currentLevelsNumber += (higher ? 1 : -1);
			drawLevels();

			firstLevelIndex = currentLevelsNumber * 12;
			lastLevelIndex = Math.min(firstLevelIndex + 11, levelViews.size() - 1);
			for (int i = firstLevelIndex; i <= lastLevelIndex; i++) {
				final LevelView levelView = levelViews.get(i);
				// Incoming tiles slide in from a full wall width on the side opposite the outgoing
				// ones. Only these raise and lower animationCount, which is what blocks further
				// switches.
				TranslateAnimation levelViewAnim = new TranslateAnimation((higher ? 1 : -1) * wallRight, 0, 0, 0);
				levelViewAnim.setDuration(500);
				levelViewAnim.setInterpolator(new DecelerateInterpolator());
				levelViewAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						animationCount++;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animationCount--;
					}
				});
				levelView.startAnimation(levelViewAnim);
			}
		} else {
			if (higher)
				Toast.makeText(context, "More levels coming soon!", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "These are the first levels!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The thread is still null if back is pressed before the posted layout task ran; the catch
		// covers that.
		try {
			threadBlinkBricks.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The blink loop also ends when Home goes without the back key. The thread starts once
		// the layout has run, so it may not exist yet.
		if (threadBlinkBricks != null)
			threadBlinkBricks.interrupt();
	}

	/**
	 * Thresholds are in pixels and in pixels per second.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MAX_OFF_PATH = 300;
		private static final int SWIPE_MIN_DISTANCE = 100;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean swipePerformed = false;
			try {
				// A fling that drifts more than 300 px vertically is not a swipe. A leftward move
				// of over 100 px at more than 200 px/s shows the next panel and a rightward one
				// shows the previous panel. Any exception, such as a null start event, means no
				// swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					switchLevels(true);
					swipePerformed = true;
				}
				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					switchLevels(false);
					swipePerformed = true;
				}
			} catch (Exception e) {
			}
			return swipePerformed;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Only the tiles of the panel on show are hit-tested, so tiles of other panels never
			// react to a tap.
			int firstLevelIndex = currentLevelsNumber * 12;
			int lastLevelIndex = Math.min(firstLevelIndex + 11, levelViews.size() - 1);
			for (int i = firstLevelIndex; i <= lastLevelIndex; i++) {
				LevelView levelView = levelViews.get(i);
				if (levelView.isEventWithinBounds(e)) {
					selectLevel(levelView);
					return true;
				}
			}
			return false;
		}

		/**
		 * Returning false for a press outside the tile band tells the touch listener the press was
		 * not handled. The rest of that gesture is then not delivered to the surface, so no tap or
		 * fling follows.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			// Checking whether the tap was made within the levels area
			return (e.getY() > levelsTop && e.getY() < levelsBottom);
		}
	}
}
