/*
 * Runs one level of a brick-breaking game as an Android activity. It measures the screen after
 * layout, builds the bumper, joystick, bricks and ball, and then drives play from two
 * java.util.Timer threads: a 1 ms physics tick that moves balls, powerups and lasers and resolves
 * collisions, and a 1 s clock tick. Touch input aims the resting ball or steers the bumper, and
 * brick hits flow through decreaseBrickLevel into score updates and the win check, while floor
 * drops, lives and the clock lead to the losing path. Flags such as paused and ballToStart, the
 * score and the object sets are shared between the timer threads and the UI thread, so view
 * changes are posted with runOnUiThread or View.post. showGameDialog ends or suspends play with a
 * pause, lose, win or restart panel, and the win panel saves scores, campaign progress, experience
 * and achievements.
 */
package com.quadevik.games.angrybricks.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quadevik.games.angrybricks.R;
import com.quadevik.games.angrybricks.application.Analytics;
import com.quadevik.games.angrybricks.basegameutils.BaseGameActivity;
import com.quadevik.games.angrybricks.domain.ExpInfo;
import com.quadevik.games.angrybricks.enums.Achievement;
import com.quadevik.games.angrybricks.enums.BallType;
import com.quadevik.games.angrybricks.enums.CampaignStage;
import com.quadevik.games.angrybricks.enums.PowerupType;
import com.quadevik.games.angrybricks.enums.Sound;
import com.quadevik.games.angrybricks.util.ColorHelper;
import com.quadevik.games.angrybricks.util.DataHelper;
import com.quadevik.games.angrybricks.util.Deployment;
import com.quadevik.games.angrybricks.util.LevelHelper;
import com.quadevik.games.angrybricks.util.SoundHelper;
import com.quadevik.games.angrybricks.util.Utils;
import com.quadevik.games.angrybricks.util.game.AchievementHelper;
import com.quadevik.games.angrybricks.util.game.AchievementStateHolder;
import com.quadevik.games.angrybricks.util.game.ExpHelper;
import com.quadevik.games.angrybricks.util.game.LeaderboardHelper;
import com.quadevik.games.angrybricks.view.Ball;
import com.quadevik.games.angrybricks.view.BitmapView;
import com.quadevik.games.angrybricks.view.Brick;
import com.quadevik.games.angrybricks.view.Bumper;
import com.quadevik.games.angrybricks.view.DirectionArrow;
import com.quadevik.games.angrybricks.view.Joystick;
import com.quadevik.games.angrybricks.view.Laser;
import com.quadevik.games.angrybricks.view.MyTextView;
import com.quadevik.games.angrybricks.view.Powerup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends BaseGameActivity, whose getApiClient and getGameHelper supply the handles passed to the
 * achievement and leaderboard helpers from the end-of-level panel.
 */
public class Game extends BaseGameActivity {

	/**
	 * Chooses which Brick proximity test findBricksWithinXRange applies: rows for the row breaker,
	 * columns for the column breaker, and rows plus columns for the bomb.
	 */
	private enum RangeType {
		ROWS, COLS, ROWS_AND_COLS
	}

	/**
	 * The activity itself, kept as a Context for helpers and views; it can be assigned at field
	 * initialisation because `this` already exists then.
	 */
	Context c = this;

	/**
	 * Base points for one brick hit, multiplied by checkX3Powerup; fireball and bomb removals
	 * award four units, that is 100 points before tripling.
	 */
	private static final int UNIT_POINTS = 25;

	/**
	 * These are static, so they outlive a single activity instance; initializeGame overwrites them
	 * from the launching intent on every onCreate, and launchLevel reads LEVEL_NUMBER before the
	 * next instance starts.
	 */
	private static int LEVEL_NUMBER;
	private static boolean CAMPAIGN_MODE;
	/**
	 * Campaign score carried in from earlier levels. The local score still starts at 0, and
	 * updateScore only adds this value for display.
	 */
	private static int INIT_CAMPAIGN_SCORE;

	private static CampaignStage CAMPAIGN_STAGE;

	/**
	 * Ratio of the real play width to the 560 px reference width, for example about 1.93 on a 1080
	 * px wide layout. initializeWalls sets it before any game object is built.
	 */
	public static float SCALE_FACTOR;

	private static final float EXPECTED_WIDTH = 560f;

	/**
	 * How long the watchdog thread in loadAd waits before it dismisses the spinner and stops a
	 * late ad from showing.
	 */
	private static final int AD_TIMEOUT_MILLIS = 5000;

	/**
	 * Play-field bounds in root-layout pixels, filled by initializeWalls: wallLeft is 0, wallRight
	 * is the root's right edge, wallTop is the bottom of the top bar, and wallBottom is the top of
	 * the bottom bar. The strip between wallBottom and screenBottom holds the joystick.
	 */
	private float wallLeft;
	private float wallRight;
	private float wallTop;
	private float wallBottom;
	private float screenBottom;

	/**
	 * Home position of the bumper: the horizontal centre of the field, 100 scaled pixels above
	 * wallBottom. Each new ball is placed resting on the bumper at this spot.
	 */
	private float startingX;
	private float startingY;

	/**
	 * These sets are backed by ConcurrentHashMap, so the physics thread can remove entries while
	 * iterating and other code can add to them without ConcurrentModificationException; their
	 * iterators are weakly consistent.
	 */
	private Set<Ball> balls = Collections.newSetFromMap(new ConcurrentHashMap<Ball, Boolean>());
	private Set<Powerup> powerups = Collections.newSetFromMap(new ConcurrentHashMap<Powerup, Boolean>());
	private Set<Laser> lasers = Collections.newSetFromMap(new ConcurrentHashMap<Laser, Boolean>());

	private Button buttonPause;
	private Button buttonRestart;

	private TextView clock;
	private TextView livesView;
	private TextView scoreView;
	private ProgressBar scoreBar;
	private Joystick joystick;
	private Dialog dialog;
	private RelativeLayout rootLayout;
	private CheckBox toggleAutoMode;

	/**
	 * Filled once by initializeBricks and shrunk by removeBrick; the blink step, the laser loop
	 * and the collision checks all read it on the timer thread.
	 */
	private List<Brick> bricks;
	/**
	 * Bounding box of every brick as placed at load time, with null meaning no brick has been seen
	 * yet. It is not shrunk as bricks go; checkBallForBrickCollision uses it as a cheap first
	 * test.
	 */
	private Float allBricksTop;
	private Float allBricksBottom;
	private Float allBricksLeft;
	private Float allBricksRight;

	private Bumper bumper;

	private Timer timerClock;
	private Timer timerMoveObjects;
	/**
	 * True while a ball sits on the bumper waiting for a tap. The physics tick skips all movement
	 * and the clock does not count down; handleBallStart clears the flag and initializeBall sets
	 * it again.
	 */
	private boolean ballToStart;

	/**
	 * Remaining laser volleys: each LASER powerup adds 20, and each volley fires two lasers at
	 * most once every 500 ms.
	 */
	private int laserCount = 0;
	private long lastLaserTime = 0;
	private long lastBrickBlinkTime = 0;

	/**
	 * Three minutes. It is also the base for the clock-colour quarter thresholds in updateTime.
	 */
	private int startingSeconds = 60 * 3;
	private int secondsLeft = startingSeconds;
	private int score = 0;
	private int lives = 3;

	/**
	 * Selects which panel showGameDialog builds; LOSE and WIN also count as a played level.
	 */
	private static final int DIALOG_TYPE_PAUSE = 0;
	private static final int DIALOG_TYPE_LOSE = 1;
	private static final int DIALOG_TYPE_WIN = 2;
	private static final int DIALOG_TYPE_RESTART = 3;

	/**
	 * Both timer loops and onTouchEvent do nothing while this is true. showGameDialog,
	 * showCampaignContinueDialog and onPause set it; the resume button and the restart panel's
	 * "no" button clear it.
	 */
	boolean paused = false;

	/**
	 * Set when the activity is being left on purpose (back, level launch, all levels), so that
	 * onPause does not mark the game paused.
	 */
	private boolean launchedActivity = false;

	/**
	 * Number of score awards still tripled; each checkX3Powerup call spends one.
	 */
	private int x3Count = 0;
	/**
	 * Floor bounces still available; FLOOR powerups add 3 each, and the floor line is hidden when
	 * the count reaches zero.
	 */
	private int floorCount = 0;
	/**
	 * Mirrors the checkbox, which is hidden when Deployment.isProdMode is true. When set, the
	 * bumper tracks the lowest object, bounces get a random angle, and a win saves nothing.
	 */
	private boolean autoMode = false;
	private boolean tapToPauseEnabled = true;
	private boolean soundEffectsEnabled = true;
	/**
	 * Collects in-level events such as dropped balls, lost lives, caught or dropped powerups and
	 * jackpots; the win path adds lives, time and score, then asks it which achievements to
	 * unlock.
	 */
	private AchievementStateHolder achievementStateHolder = new AchievementStateHolder(c);
	/**
	 * Written by the watchdog thread and read in onAdLoaded, so an ad that loads after the timeout
	 * is not shown.
	 */
	private boolean adTimedOut = false;
	/**
	 * Makes the "High Score" title animation start only once during the win tally.
	 */
	private boolean shownHighScore = false;

	/**
	 * The numeric value is sent as the value field of the analytics lose event: 0 for running out
	 * of time, 1 for running out of lives.
	 */
	private enum LossType {
		TIME(0), LIVES(1);

		private final long value;

		private LossType(long value) {
			this.value = value;
		}

		public long getValue() {
			return value;
		}
	}

	/**
	 * The layout is set first because handleAd's spinner and initializeGame's view lookups depend
	 * on it; handleAd also counts this level start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		handleAd();
		Analytics.sendScreen(this);
		initializeGame();
	}

	/**
	 * When the user returns to a game that onPause marked paused, the pause panel is shown so play
	 * resumes only on an explicit tap. A panel already on screen is left as it is.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			showGameDialog(DIALOG_TYPE_PAUSE);
		}
	}

	/**
	 * Leaving during live play pauses both timers. This is skipped when the activity is being left
	 * on purpose, or when a ball is still waiting, since nothing moves then.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!launchedActivity && !ballToStart) {
			paused = true;
		}
	}

	/**
	 * super finishes the activity; setting launchedActivity keeps onPause from pausing, and
	 * cleanUpGame cancels both timers.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		launchedActivity = true;
		cleanUpGame();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	/**
	 * The counter is incremented before it is read, so for non-premium users an ad loads on every
	 * third level start: on starts 3, 6, 9 and so on.
	 */
	private void handleAd() {
		DataHelper.incrementLevelsStarted(c);
		if (!DataHelper.isPremiumEnabled(c)) {
			int levelsStarted = DataHelper.readLevelsStarted(c);
			if (levelsStarted % 3 == 0) {
				loadAd();
			}
		}
	}

	/**
	 * Shows a non-cancelable spinner and requests an interstitial. The listener closes the spinner
	 * on load or on failure; a loaded ad is shown only if the watchdog below has not already timed
	 * out.
	 */
	private void loadAd() {
		final ProgressDialog spinnerDialog = new ProgressDialog(c);
		spinnerDialog.show();
		spinnerDialog.setContentView(R.layout.fullscreen_spinner);
		spinnerDialog.setCancelable(false);
		String adUnitId = "YOUR_AD_UNIT_ID";
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
		AdRequest adRequest = adRequestBuilder.build();
		final InterstitialAd interstitialAd = new InterstitialAd(c);
		interstitialAd.setAdUnitId(adUnitId);
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				spinnerDialog.cancel();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (!adTimedOut) {
					interstitialAd.show();
				}
				spinnerDialog.cancel();
			}

		});
		interstitialAd.loadAd(adRequest);
		// The watchdog sleeps AD_TIMEOUT_MILLIS and acts only if the spinner is still up, meaning
		// the ad neither loaded nor failed in time. It then closes the spinner and sets
		// adTimedOut.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(AD_TIMEOUT_MILLIS);
					if (spinnerDialog.isShowing()) {
						spinnerDialog.cancel();
						adTimedOut = true;
						Log.w("ADS", "Ad timed out");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Analytics events use the category "Game Play" with the padded level label. Start sends 0, a
	 * win sends the final score, and a loss sends the LossType value.
	 */
	private void recordLevelStartEvent() {
		Analytics.recordEvent(this, "Game Play", "Start", getFormattedLevel(), 0);
	}

	private void recordLevelWinEvent(long score) {
		Analytics.recordEvent(this, "Game Play", "Win", getFormattedLevel(), score);
	}

	private void recordLevelLoseEvent(LossType lossType) {
		Analytics.recordEvent(this, "Game Play", "Lose", getFormattedLevel(), lossType.getValue());
	}

	/**
	 * Pads the level to three digits, so level 7 becomes "Level 007"; Locale.US keeps the digits
	 * ASCII on any device locale.
	 */
	private String getFormattedLevel() {
		return String.format(Locale.US, "Level %03d", LEVEL_NUMBER);
	}

	/**
	 * Reads preferences and intent extras, sets the header and wires the buttons. It then hands
	 * off to initializeWalls, which defers the rest of setup until the layout has been measured.
	 */
	private void initializeGame() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		tapToPauseEnabled = prefs.getBoolean("tap_to_pause", true);
		soundEffectsEnabled = prefs.getBoolean("sound_effects_enabled", true);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		if (soundEffectsEnabled) {
			SoundHelper.loadSounds(c);
		}

		Bundle bundle = getIntent().getExtras();

		LEVEL_NUMBER = bundle.getInt("LEVEL_NUMBER");
		// The brick theme is chosen from the level number here, before initializeBricks loads the
		// brick bitmaps.
		DataHelper.setBrickTheme(c, LEVEL_NUMBER);
		recordLevelStartEvent();

		CAMPAIGN_STAGE = CampaignStage.fromDataManagerName(bundle.getString("CAMPAIGN_DATA_MANAGER_NAME"));
		// NO_CAMPAIGN means standalone play; any other stage carries lives and score between
		// levels through DataHelper.
		CAMPAIGN_MODE = !CAMPAIGN_STAGE.equals(CampaignStage.NO_CAMPAIGN);

		DataHelper.storeSelectedLevel(c, LEVEL_NUMBER);

		((TextView) findViewById(R.id.level_number)).setText("L" + LEVEL_NUMBER);

		// A ProgressDialog used only as a container; showGameDialog and showCampaignContinueDialog
		// replace its content view with their own layouts.
		dialog = new ProgressDialog(c);

		scoreView = (TextView) findViewById(R.id.score);
		scoreBar = (ProgressBar) findViewById(R.id.score_bar);

		clock = (TextView) findViewById(R.id.clock);
		livesView = (TextView) findViewById(R.id.lives);
		toggleAutoMode = (CheckBox) findViewById(R.id.auto_mode);
		toggleAutoMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				autoMode = isChecked;
			}
		});
		if (Deployment.isProdMode()) {
			toggleAutoMode.setVisibility(View.GONE);
		}

		// A campaign resumes its stored lives and running score. Standalone play shows the level's
		// best stored score, coloured by LevelHelper, until the first points replace it.
		if (CAMPAIGN_MODE) {
			lives = DataHelper.readCampaignLives(c, CAMPAIGN_STAGE);
			livesView.setText(String.valueOf(lives));
			INIT_CAMPAIGN_SCORE = DataHelper.readCampaignScore(c, CAMPAIGN_STAGE);
			scoreView.setText(String.format("%,d", INIT_CAMPAIGN_SCORE));
		} else {
			int currentScore = DataHelper.readLevelScore(c, LEVEL_NUMBER);
			scoreView.setText(String.format("%,d", currentScore));
			scoreView.setTextColor(LevelHelper.getScoreColor(currentScore));
		}

		buttonPause = (Button) findViewById(R.id.pause);
		buttonPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGameDialog(DIALOG_TYPE_PAUSE);
			}
		});

		buttonRestart = (Button) findViewById(R.id.restart);
		buttonRestart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarting is refused in a campaign. Outside one, the confirmation panel appears
				// only while the stored preference asks for it.
				if (!CAMPAIGN_MODE) {
					if (DataHelper.shouldShowRestartLevelConfirmation(c)) {
						showGameDialog(DIALOG_TYPE_RESTART);
					} else {
						launchLevel(LEVEL_NUMBER);
					}
				} else {
					Toast.makeText(c, "No restarting in Campaign Mode!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		initializeWalls();
	}

	/**
	 * Three nested post calls each run after that view's layout pass, so the root width, the top
	 * bar's bottom and the bottom bar's top are measured before they are read.
	 * initializeRestOfGame runs only once all three are known.
	 */
	private void initializeWalls() {
		rootLayout.post(new Runnable() {

			@Override
			public void run() {
				wallLeft = 0;
				wallRight = rootLayout.getRight();
				screenBottom = rootLayout.getBottom();
				// Set here, before any object is built, because startingY and later sizes are
				// derived from it.
				SCALE_FACTOR = (wallRight - wallLeft) / EXPECTED_WIDTH;
				final RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
				topBar.post(new Runnable() {

					@Override
					public void run() {
						wallTop = topBar.getBottom();
						final RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
						bottomBar.post(new Runnable() {

							@Override
							public void run() {
								wallBottom = bottomBar.getTop();
								initializeRestOfGame();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * startingX and startingY must exist before the bumper is built. The bumper comes before the
	 * joystick because the joystick's posted setup ends in initializeBall, which reads the
	 * bumper's height.
	 */
	private void initializeRestOfGame() {
		startingX = wallRight / 2;
		startingY = wallBottom - 100 * SCALE_FACTOR;
		initializeBumper();
		initializeJoystick();
		initializeBricks();
		startTimerClock();
		startTimerMoveObjects();
	}

	/**
	 * Sizes are static fractions of the play width: 23% for the regular bumper, 37% for the long
	 * one, and a height of 16% of the regular width. For example, a width of 1080 gives about 248,
	 * 400 and 40 px.
	 */
	private void initializeBumper() {
		Bumper.WIDTH_REGULAR = 0.23f * (wallRight - wallLeft);
		Bumper.WIDTH_LONG = 0.37f * (wallRight - wallLeft);
		Bumper.HEIGHT = 0.16f * Bumper.WIDTH_REGULAR;

		bumper = new Bumper(c, startingX, startingY, LEVEL_NUMBER);
		rootLayout.addView(bumper);
	}

	/**
	 * Geometry comes from the strip below wallBottom. The base radius is 1/12 of the strip height,
	 * the base is centred horizontally and rests on screenBottom, and the knob radius is
	 * strip/2.5, centred half a radius below wallBottom.
	 */
	private void initializeJoystick() {
		final float baseRadius = (screenBottom - wallBottom) / 12;
		final float baseX = (wallRight + wallLeft) / 2;
		final float baseY = screenBottom - baseRadius;
		final float topRadius = (screenBottom - wallBottom) / 2.5f;
		final float topX = baseX;
		final float topY = wallBottom + 0.5f * topRadius;
		// Maps the stored setting s to 1 + (s − 1)/4.5, so 1 gives 1.0 and 10 gives 3.0.
		final float sensitivity = 1 + (PreferenceManager.getDefaultSharedPreferences(c).getInt("joystick_sensitivity", 1) - 1) / 4.5f;
		// The button edges are read inside posts so both buttons are laid out first. The knob's
		// horizontal travel is kept between them, inset by the knob radius on each side.
		buttonPause.post(new Runnable() {
			@Override
			public void run() {
				buttonRestart.post(new Runnable() {
					@Override
					public void run() {
						float allowableXLeft = buttonPause.getRight() + topRadius;
						float allowableXRight = buttonRestart.getLeft() - topRadius;
						float textSize = 0.7f * topRadius;
						MyTextView tapView = new MyTextView(c, "TAP", Color.WHITE, topX, topY + 0.4f * textSize, textSize);
						joystick = new Joystick(c, baseX, baseY, baseRadius, topX, topY, topRadius, allowableXLeft, allowableXRight, sensitivity, tapView);
						rootLayout.addView(joystick);
						rootLayout.addView(tapView);
						initializeBall();
					}
				});
			}
		});
	}

	private void initializeBall() {
		ballToStart = true;
		// speeds are per nanosecond
		Ball.INIT_DX_DY = (float) Math.sqrt(Math.pow(wallRight - wallLeft, 2) + Math.pow(wallBottom - wallTop, 2)) / (1000 * 1000 * 1000 * 3f);
		Powerup.DY = (wallBottom - wallTop) / (1000 * 1000 * 1000 * 2.5f);
		Laser.DY = (wallBottom - wallTop) / (1000 * 1000 * 1000 * 1.5f);
		// Places the ball's centre half a bumper height plus one ball radius above startingY, so
		// the ball rests on top of the bumper.
		final float initBallOffsetY = (bumper.getBumperHeight() / 2 + BallType.NORMAL.getRadius());
		Ball ball = new Ball(c, startingX, startingY - initBallOffsetY, 0, BallType.NORMAL);
		final DirectionArrow arrow = new DirectionArrow(c, ball);
		ball.setDirectionArrow(arrow);
		// Posted because initializeBall also runs on the physics thread, when a ball respawns
		// after a lost life.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rootLayout.addView(arrow);
			}
		});
		addViewObject(balls, ball);
		joystick.setTapViewVisibility(View.VISIBLE);
	}

	/**
	 * Builds the grid row by row from the level array. A cell of 0 is empty, any positive cell
	 * places a brick, and a cell of 2 sets the Brick constructor's boolean flag.
	 */
	private void initializeBricks() {
		Brick.loadBrickBitmaps(c);
		bricks = new ArrayList<Brick>();
		int[][] levelToLoad = LevelHelper.getLevel(c, LEVEL_NUMBER).getArray();
		// Bricks are 13% of the play width and 3% of the play height. The horizontal and vertical
		// pitches both add Brick.calculateMargin(brickWidth).
		final float brickWidth = 0.13f * (wallRight - wallLeft);
		final float brickHeight = 0.03f * (wallBottom - wallTop);
		final float brickFrameX = brickWidth + Brick.calculateMargin(brickWidth);
		final float brickFrameY = brickHeight + Brick.calculateMargin(brickWidth);
		final float powerupTextHeight = 0.03f * (wallBottom - wallTop);
		for (int i = 0; i < levelToLoad.length; i++) {
			for (int j = 0; j < levelToLoad[i].length; j++) {
				float numBricks = levelToLoad[i].length;
				// Each row is centred on its own length. With wallRight 1000, 7 bricks and a 140
				// px pitch, initX = (1000 − 840)/2 = 80, so positions run from 80 to 920,
				// symmetric about 500. Rows start two pitches below wallTop.
				float initX = (wallRight - (numBricks - 1) * brickFrameX) / 2;
				float initY = wallTop + (2 * brickFrameY);
				float xPos = j * brickFrameX + initX;
				float yPos = i * brickFrameY + initY;
				int brickType = levelToLoad[i][j];
				if (brickType > 0) {
					final Brick brick = new Brick(c, xPos, yPos, brickWidth, brickHeight, brickType == 2);
					// Each brick has a 45% chance of carrying a random powerup, which removeBrick
					// releases.
					if (new Random().nextFloat() < 0.45f) {
						brick.setPowerup(new Powerup(c, Powerup.getRandomType(), powerupTextHeight));
					}
					bricks.add(brick);
					rootLayout.addView(brick);
					// Running minimum and maximum of the brick edges.
					if (allBricksLeft != null) {
						if (brick.getLeftPos() < allBricksLeft) {
							allBricksLeft = brick.getLeftPos();
						}
					} else {
						allBricksLeft = brick.getLeftPos();
					}
					if (allBricksTop != null) {
						if (brick.getTopPos() < allBricksTop) {
							allBricksTop = brick.getTopPos();
						}
					} else {
						allBricksTop = brick.getTopPos();
					}
					if (allBricksRight != null) {
						if (brick.getRightPos() > allBricksRight) {
							allBricksRight = brick.getRightPos();
						}
					} else {
						allBricksRight = brick.getRightPos();
					}
					if (allBricksBottom != null) {
						if (brick.getBottomPos() > allBricksBottom) {
							allBricksBottom = brick.getBottomPos();
						}
					} else {
						allBricksBottom = brick.getBottomPos();
					}
				}
			}
		}
	}

	/**
	 * Timer.schedule with a 1 ms period uses fixed delay, so a slow tick delays the next one
	 * instead of bunching runs. Each tick handles balls (bumper, walls, floor, bricks, move), then
	 * powerups, laser firing, lasers, a brick blink and auto mode. The catch keeps an exception
	 * from escaping run, since an uncaught exception in a TimerTask ends its Timer thread.
	 */
	private void startTimerMoveObjects() {
		timerMoveObjects = new Timer();
		timerMoveObjects.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!paused) {
					// Read once, so every step of this tick sees the same value even if a touch
					// changes it.
					boolean ballWaiting = ballToStart;
					try {
						if (!ballWaiting) {
							for (final Ball b : balls) {
								// A downward ball overlapping the bumper leaves at an angle set by
								// where it hit: offset from the bumper centre divided by half the
								// width, clamped to ±0.95. That share of the current speed becomes
								// dx, and dy takes the rest upward, so the speed is kept. A hit
								// 3/4 toward the right at speed 1 gives dx 0.75 and dy ≈ −0.661.
								if (b.getDy() > 0) {
									if (b.getBallBottom() >= bumper.getTopPos() && b.getBallBottom() <= bumper.getBottomPos() && b.getBallRight() >= bumper.getLeftPos() && b.getBallLeft() <= bumper.getRightPos()) {
										double dxdyMagnitude = b.getDxDyMagnitude();
										float xPosBumperRatio = (b.getXPos() - bumper.getXPos()) / (bumper.getBumperWidth() / 2);
										if (xPosBumperRatio > .95) {
											xPosBumperRatio = .95f;
										} else if (xPosBumperRatio < -.95) {
											xPosBumperRatio = -.95f;
										}
										float newDx = (float) (xPosBumperRatio * dxdyMagnitude);
										// Auto mode replaces the angle with a random dx strictly
										// inside (−speed, speed).
										if (autoMode) {
											Random random = new Random();
											float nextFloat = random.nextFloat();
											newDx = (float) ((random.nextBoolean() ? -1 : 1) * nextFloat * dxdyMagnitude);
										}
										float newDy = ((float) Math.abs(Math.sqrt(dxdyMagnitude * dxdyMagnitude - newDx * newDx))) * -1;
										b.setDx(newDx);
										b.setDy(newDy);
										// Clearing the last-hit brick after any bounce lets the
										// ball strike that brick again.
										b.setLastHitBrick(null);
										bumper.incrementLongCount();
									}
								}
								// Each wall flips the direction only while the ball still moves
								// into it, so a ball that overlaps the wall for several ticks does
								// not jitter back and forth.
								if (b.getBallRight() >= wallRight) {
									if (b.getDx() >= 0) {
										b.setDxNeg();
										b.setLastHitBrick(null);
									}
								}
								if (b.getBallLeft() <= wallLeft) {
									if (b.getDx() <= 0) {
										b.setDxPos();
										b.setLastHitBrick(null);
									}
								}
								if (b.getBallTop() <= wallTop) {
									if (b.getDy() <= 0) {
										b.setDyPos();
										b.setLastHitBrick(null);
									}
								}
								// At the floor, a remaining floor bounce reflects the ball;
								// otherwise the ball is removed. A life is lost only when no balls
								// remain, and that loss also deducts 500 points through
								// updateLives.
								if (b.getBallBottom() >= wallBottom) {
									if (b.getDy() >= 0) {
										if (floorCount > 0) {
											b.setDyNeg();
											floorCount--;
											if (floorCount == 0) {
												setFloorEnabled(false);
											}
										} else {
											removeViewObject(balls, b);
											achievementStateHolder.setBallDropped();
											if (balls.isEmpty()) {
												setIsSmilingAllBricks(true);
												updateLives(-1);
												showPowerupPopup(b.getXPos(), wallBottom, "-LIFE", Color.RED);
												achievementStateHolder.setLifeLost();
												// A new ball is set up only while lives remain; at
												// zero, the UI runnable in updateLives starts the
												// losing path.
												if (lives > 0) {
													SoundHelper.playSound(c, Sound.BAD.getSoundResId(), soundEffectsEnabled);
													bumper.setXPos(startingX);
													joystick.resetToBase();
													initializeBall();
												}
											}
										}
									}
								}
								checkBallForBrickCollision(b);
								b.move();
							}

							// A powerup is caught when it straddles the bumper's top edge
							// vertically and overlaps it horizontally. Its properties and the
							// bumper centre are read before the switch, and extra balls spawn at
							// the bumper centre.
							for (final Powerup p : powerups) {
								if (p.getBottomPos() >= bumper.getTopPos() && p.getTopPos() <= bumper.getTopPos() && p.getRightPos() >= bumper.getLeftPos() && p.getLeftPos() <= bumper.getRightPos()) {
									removeViewObject(powerups, p);
									final PowerupType powerupType = p.getType();
									final int textColor = p.getTextColor();
									final float powerupXPos = p.getXPos();
									final float powerupYPos = p.getYPos();
									final float possibleBallXPos = bumper.getXPos();
									final float possibleBallYPos = bumper.getYPos();
									SoundHelper.playSound(c, Sound.POWERUP.getSoundResId(), soundEffectsEnabled);
									achievementStateHolder.setPowerupCaught();
									switch (powerupType) {
										case PLUS_100:
											updateScore(100);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), Color.CYAN);
											break;
										case SEC_5:
											updateTime(5);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), Color.GREEN);
											break;
										case LONG:
											bumper.setLongEnabled(true);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										// magRatio is initial speed over current speed and is
										// applied only when it is below 1, so a sped-up ball
										// returns to its initial speed and a slower ball is left
										// alone. After two FAST pickups (1.5625×) the ratio is
										// 0.64.
										case SLOW:
											for (Ball b : balls) {
												float magRatio = b.getInitDxDyMagnitude() / b.getDxDyMagnitude();
												if (magRatio < 1) {
													b.setDx(b.getDx() * magRatio);
													b.setDy(b.getDy() * magRatio);
												}
											}
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										// Each FAST multiplies every ball's speed by 1.25, and
										// repeated pickups compound.
										case FAST:
											for (Ball b : balls) {
												b.setDx(b.getDx() * 1.25f);
												b.setDy(b.getDy() * 1.25f);
											}
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case PLUS_500:
											updateScore(500);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), Color.CYAN);
											break;
										case SEC_15:
											updateTime(15);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), Color.GREEN);
											break;
										case LIFE:
											updateLives(1);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), Color.GREEN);
											break;
										case MULTI:
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 1, BallType.NORMAL));
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 2, BallType.NORMAL));
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 3, BallType.NORMAL));
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case LASER:
											laserCount += 20;
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case FIREBALL:
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 1, BallType.FIREBALL));
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 3, BallType.FIREBALL));
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case PLUS_1000:
											updateScore(1000);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), Color.CYAN);
											break;
										case SEC_45:
											updateTime(45);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), Color.GREEN);
											break;
										case X3:
											x3Count += 25;
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case FLOOR:
											setFloorEnabled(true);
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case JUGGERNAUT:
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 2, BallType.JUGGERNAUT));
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case ROW_BREAKER:
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 2, BallType.ROW_BREAKER));
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case COLUMN_BREAKER:
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 2, BallType.COLUMN_BREAKER));
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case BOMB:
											addViewObject(balls, new Ball(c, possibleBallXPos, possibleBallYPos, 2, BallType.BOMB));
											showPowerupPopup(powerupXPos, powerupYPos, powerupType.getText(), textColor);
											break;
										case JACKPOT:
											// nextInt(161) gives 0 to 160; times 25 plus 2000
											// yields a multiple of 25 from 2000 to 6000 inclusive.
											// For example, 40 gives 3000.
											int jackpotScore = new Random().nextInt((6000 - 2000) / 25 + 1) * 25 + 2000;
											updateScore(jackpotScore);
											showPowerupPopup(powerupXPos, powerupYPos, "+" + jackpotScore, Color.MAGENTA);
											achievementStateHolder.setJackpotCaught();
											break;
										default:
											break;
									}
								}
								// A powerup whose top has passed wallBottom counts as dropped.
								if (p.getTopPos() > wallBottom) {
									removeViewObject(powerups, p);
									achievementStateHolder.setPowerupDropped();
								}
								p.move();
							}

							// While charges remain, each volley fires two lasers from the bumper's
							// left and right ends, no more often than every 500 ms, so 20 charges
							// last at least about 10 s.
							if (laserCount > 0) {
								if (System.currentTimeMillis() > lastLaserTime + 500) {
									final float yPos = bumper.getYPos();
									addViewObject(lasers, new Laser(c, bumper.getLeftPos(), yPos));
									addViewObject(lasers, new Laser(c, bumper.getRightPos(), yPos));
									laserCount--;
									lastLaserTime = System.currentTimeMillis();
								}
							}

							// A laser hits at most one brick, the first breakable one whose
							// vertical span contains the laser's top edge and which overlaps it
							// horizontally. Unbreakable bricks are skipped, so lasers pass through
							// them.
							for (final Laser l : lasers) {
								for (Brick brick : bricks) {
									if (!brick.isUnbreakable() && l.getTopPos() <= brick.getBottomPos() && l.getTopPos() >= brick.getTopPos() && l.getRightPos() >= brick.getLeftPos() && l.getLeftPos() <= brick.getRightPos()) {
										decreaseBrickLevel(brick, BallType.LASER);
										removeViewObject(lasers, l);
										break;
									}
								}
								if (l.getTopPos() <= wallTop) {
									removeViewObject(lasers, l);
								}
								l.move();
							}

							// About once per second, one randomly chosen remaining brick blinks.
							if (System.currentTimeMillis() > lastBrickBlinkTime + 1000) {
								bricks.get(new Random().nextInt(bricks.size())).blink();
								lastBrickBlinkTime = System.currentTimeMillis();
							}

							// Auto mode moves the bumper to the x of the object with the largest
							// y, whether powerup or ball. The search starts from y 0 and x 0.
							if (autoMode) {
								float lowestYPos = 0;
								float xPos = 0;
								for (Powerup powerup : powerups) {
									if (powerup.getYPos() > lowestYPos) {
										lowestYPos = powerup.getYPos();
										xPos = powerup.getXPos();
									}
								}
								for (Ball ball : balls) {
									if (ball.getYPos() > lowestYPos) {
										lowestYPos = ball.getYPos();
										xPos = ball.getXPos();
									}
								}
								bumper.setXPos(xPos);
								if (joystick != null) {
									joystick.setTopXFromBumperX(xPos, wallLeft, wallRight);
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 0, 1);
	}

	/**
	 * Handles at most one brick per call: the first one found whose edge the ball has just crossed
	 * while moving toward it.
	 */
	private void checkBallForBrickCollision(final Ball b) {
		float allowableCollisionOffset = 2;
		// Rejects balls outside the bounding box of all bricks before the per-brick loop.
		if (b.getBallRight() >= allBricksLeft && b.getBallBottom() >= allBricksTop && b.getBallLeft() <= allBricksRight && b.getBallTop() <= allBricksBottom) {
			for (final Brick brick : bricks) {
				// Skipping the last brick hit stops the same brick from being hit again on the
				// ticks right after a bounce.
				if (b.getLastHitBrick() != brick) {
					// Edges are tested in the order bottom, top, right, left. Each counts only
					// when the ball's leading edge lies within allowableCollisionOffset past it;
					// moving up, for example, ballTop must be strictly between brickBottom − 2 and
					// brickBottom.
					if (b.getDy() <= 0 && b.getBallTop() < brick.getBottomPos() && b.getBallTop() > brick.getBottomPos() - allowableCollisionOffset && b.getBallRight() > brick.getLeftPos() && b.getBallLeft() < brick.getRightPos()) {
						// A juggernaut neither bounces nor records the brick, so it keeps going
						// through.
						if (b.getType() != BallType.JUGGERNAUT) {
							b.setDyPos();
							b.setLastHitBrick(brick);
						}
						decreaseBrickLevel(brick, b.getType());
						return;
					} else if (b.getDy() >= 0 && b.getBallBottom() > brick.getTopPos() && b.getBallBottom() < brick.getTopPos() + allowableCollisionOffset && b.getBallRight() > brick.getLeftPos() && b.getBallLeft() < brick.getRightPos()) {
						if (b.getType() != BallType.JUGGERNAUT) {
							b.setDyNeg();
							b.setLastHitBrick(brick);
						}
						decreaseBrickLevel(brick, b.getType());
						return;
					} else if (b.getDx() <= 0 && b.getBallLeft() < brick.getRightPos() && b.getBallLeft() > brick.getRightPos() - allowableCollisionOffset && b.getBallBottom() > brick.getTopPos() && b.getBallTop() < brick.getBottomPos()) {
						if (b.getType() != BallType.JUGGERNAUT) {
							b.setDxPos();
							b.setLastHitBrick(brick);
						}
						decreaseBrickLevel(brick, b.getType());
						return;
					} else if (b.getDx() >= 0 && b.getBallRight() > brick.getLeftPos() && b.getBallRight() < brick.getLeftPos() + allowableCollisionOffset && b.getBallBottom() > brick.getTopPos() && b.getBallTop() < brick.getBottomPos()) {
						if (b.getType() != BallType.JUGGERNAUT) {
							b.setDxNeg();
							b.setLastHitBrick(brick);
						}
						decreaseBrickLevel(brick, b.getType());
						return;
					}
				}
			}
		}
	}

	/**
	 * The catch swallows the exception thrown when no timer has been created yet, for example when
	 * cleanUpGame runs before the posted setup has started it.
	 */
	private void stopTimerMoveObjects() {
		try {
			timerMoveObjects.cancel();
		} catch (Exception e) {}
	}

	/**
	 * Ticks at a fixed rate of 1 s, with the first run at once. Time counts down only during live
	 * play; at zero the losing path starts, this timer is cancelled, and the loss is recorded.
	 */
	private void startTimerClock() {
		timerClock = new Timer();
		timerClock.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (!paused) {
					if (!ballToStart) {
						updateTime(-1);
						if (secondsLeft <= 0) {
							handleLostGame();
							stopTimerClock();
							recordLevelLoseEvent(LossType.TIME);
						}
					}
				}
			}
		}, 0, 1000);
	}

	/**
	 * Called from the clock thread, the physics thread (time powerups) and the win tally. Each
	 * call moves the time and, when needed, reposts the clock text and colour.
	 */
	private void updateTime(int change) {
		secondsLeft += change;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Formats m:ss, so 65 shows as "1:05".
				clock.setText(secondsLeft / 60 + ":" + (((secondsLeft % 60) < 10) ? "0" : "") + (secondsLeft % 60));
			}
		});
		// Colour bands are integer quarters of startingSeconds (180): up to 45 is red, up to 90
		// orange, up to 135 yellow, up to 180 green, and above 180 (reached through time bonuses)
		// cyan.
		int expectedColorClock = Color.CYAN;
		if (secondsLeft <= startingSeconds * 1 / 4) {
			expectedColorClock = Color.RED;
		} else if (secondsLeft <= startingSeconds * 2 / 4) {
			expectedColorClock = Color.rgb(255, 128, 64);
		} else if (secondsLeft <= startingSeconds * 3 / 4) {
			expectedColorClock = Color.YELLOW;
		} else if (secondsLeft <= startingSeconds * 4 / 4) {
			expectedColorClock = Color.GREEN;
		}
		final int ec = expectedColorClock;
		// Compares with the current colour so an unchanged colour is not reposted every second.
		if (clock.getCurrentTextColor() != expectedColorClock) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clock.setTextColor(ec);
				}
			});
		}
	}

	private void stopTimerClock() {
		try {
			timerClock.cancel();
		} catch (Exception e) {}
	}

	/**
	 * The object joins the set at once, so the next tick sees it, while the view attach is posted
	 * because callers include timer threads. The parameter c shadows the Context field.
	 */
	private <T extends View> void addViewObject(Collection<T> c, final T object) {
		c.add(object);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rootLayout.addView(object);
			}
		});
	}

	/**
	 * Leaves the set at once; on the UI thread the view's animation is cleared and it is hidden
	 * before being detached.
	 */
	private <T extends View> void removeViewObject(Collection<T> c, final T object) {
		c.remove(object);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				object.clearAnimation();
				object.setVisibility(View.GONE);
				rootLayout.removeView(object);
			}
		});
	}

	/**
	 * Shows floating text at a point, sized at 3.5% of the field height. Over 500 ms with
	 * deceleration it fades to 25% opacity and rises 12.5% of the field height, then it is
	 * removed.
	 */
	private void showPowerupPopup(final float xPos, final float yPos, final String text, final int textColor) {
		final MyTextView powerupPopup = new MyTextView(c, text, textColor, xPos, yPos, 0.035f * (wallBottom - wallTop));
		final AnimationSet animSet = new AnimationSet(false);
		animSet.setDuration(500);
		animSet.setInterpolator(new DecelerateInterpolator());
		animSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted rather than done inside onAnimationEnd, so it runs after
				// the callback returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							rootLayout.removeView(powerupPopup);
						} catch (Exception e) {
						}
					}
				});
			}
		});
		animSet.addAnimation(new AlphaAnimation(1, 0.25f));
		animSet.addAnimation(new TranslateAnimation(0, 0, 0, -0.125f * (wallBottom - wallTop)));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rootLayout.addView(powerupPopup);
				powerupPopup.startAnimation(animSet);
			}
		});
	}

	/**
	 * Returns 3 while charges remain and 1 otherwise, spending a charge per call. Because hitBrick
	 * calls it twice when a brick breaks, a breaking hit under X3 uses two charges.
	 */
	private int checkX3Powerup() {
		int multiplier = x3Count > 0 ? 3 : 1;
		if (x3Count > 0) {
			x3Count--;
		}
		return multiplier;
	}

	/**
	 * Enabling adds 3 bounces on top of any already left. Disabling only hides the line, since the
	 * caller has already run the count down to 0.
	 */
	private void setFloorEnabled(boolean enabled) {
		if (enabled) {
			floorCount += 3;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.floor_line).setVisibility(View.VISIBLE);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.floor_line).setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Shows the explosion bitmap at the brick's position at 1.5 times the brick's size for 100 ms;
	 * posting through rootLayout makes it usable from timer threads.
	 */
	private void showExplosion(final Brick brick) {
		try {
			final BitmapView explosion = new BitmapView(c, R.drawable.explosion, brick.getXPos(), brick.getYPos(), brick.getBrickWidth() * 1.5f, brick.getBrickHeight() * 1.5f, true);
			rootLayout.post(new Runnable() {
				@Override
				public void run() {
					rootLayout.addView(explosion);
					rootLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							rootLayout.removeView(explosion);
						}
					}, 100);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the brick from the list and the layout whether or not it is breakable, shows the
	 * explosion, and starts any carried powerup falling.
	 */
	private void removeBrick(Brick brick) {
		removeViewObject(bricks, brick);
		showExplosion(brick);
		Powerup powerup = brick.getPowerup();
		if (powerup != null) {
			addViewObject(powerups, powerup);
		}
	}

	/**
	 * Scans every brick and keeps those that pass the chosen Brick test against the struck brick;
	 * row and column breakers pass 0, and the bomb passes 1.
	 */
	private List<Brick> findBricksWithinXRange(Brick brick, RangeType rangeType, int x) {
		List<Brick> bricksWithinRange = new ArrayList<Brick>();
		for (Brick otherBrick : bricks) {
			boolean isBrickWithinRange = false;
			switch (rangeType) {
				case ROWS:
					isBrickWithinRange = brick.isBrickWithinXRows(otherBrick, x);
					break;
				case COLS:
					isBrickWithinRange = brick.isBrickWithinXColumns(otherBrick, x);
					break;
				case ROWS_AND_COLS:
					isBrickWithinRange = brick.isBrickWithinXColumnsAndRows(otherBrick, x);
					break;
				default:
					break;
			}
			if (isBrickWithinRange) {
				bricksWithinRange.add(otherBrick);
			}
		}
		return bricksWithinRange;
	}

	/**
	 * Lowers the brick's level, pulses it on the UI thread, and scores one unit. When the level
	 * reaches 0 the brick is removed and a second unit is scored, so a one-hit brick under X3
	 * yields 75 + 75.
	 */
	private void hitBrick(final Brick brick) {
		brick.decreaseLevel();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				brick.pulse();
			}
		});
		// Scored before the level check, so every hit earns points even when the brick survives.
		updateScore(UNIT_POINTS * checkX3Powerup());
		if (brick.getLevel() == 0) {
			removeBrick(brick);
			updateScore(UNIT_POINTS * checkX3Powerup());
		}
	}

	/**
	 * Dispatches on the ball type. Normal, juggernaut and laser hits affect only breakable bricks.
	 * The sound plays only when something was affected, and the win check follows every call.
	 */
	private void decreaseBrickLevel(Brick brick, BallType ballType) {
		boolean playSound = false;
		switch (ballType) {
			case NORMAL:
			case JUGGERNAUT:
			case LASER:
				if (!brick.isUnbreakable()) {
					hitBrick(brick);
					playSound = true;
				}
				break;
			// A fireball removes the struck brick even if it is unbreakable and scores 100,
			// tripled under X3.
			case FIREBALL:
				removeBrick(brick);
				updateScore(UNIT_POINTS * 4 * checkX3Powerup());
				playSound = true;
				break;
			// Row and column breakers act only if the struck brick is breakable, then give one hit
			// to each breakable brick the range test returns.
			case ROW_BREAKER:
				if (!brick.isUnbreakable()) {
					for (Brick hitBrick : findBricksWithinXRange(brick, RangeType.ROWS, 0)) {
						if (!hitBrick.isUnbreakable()) {
							hitBrick(hitBrick);
						}
					}
					playSound = true;
				}
				break;
			case COLUMN_BREAKER:
				if (!brick.isUnbreakable()) {
					for (Brick hitBrick : findBricksWithinXRange(brick, RangeType.COLS, 0)) {
						if (!hitBrick.isUnbreakable()) {
							hitBrick(hitBrick);
						}
					}
					playSound = true;
				}
				break;
			// The bomb removes every brick in range, breakable or not, scoring 100 each, with an
			// X3 charge spent per brick.
			case BOMB:
				for (Brick hitBrick : findBricksWithinXRange(brick, RangeType.ROWS_AND_COLS, 1)) {
					removeBrick(hitBrick);
					updateScore(UNIT_POINTS * 4 * checkX3Powerup());
				}
				playSound = true;
				break;
			default:
				break;
		}
		if (playSound) {
			SoundHelper.playSound(c, ballType.getSoundResId(), soundEffectsEnabled);
		}
		checkLevelComplete();
	}

	/**
	 * The level is won once no breakable brick remains; leftover unbreakable bricks do not block
	 * the win.
	 */
	private void checkLevelComplete() {
		boolean brickLeft = false;
		for (Brick listBrick : bricks) {
			if (!listBrick.isUnbreakable()) {
				brickLeft = true;
			}
		}
		if (!brickLeft) {
			showGameDialog(DIALOG_TYPE_WIN);
		}
	}

	/**
	 * The bar shows the score as a percentage of 10000, so 2500 gives 25. A campaign display adds
	 * the carried campaign score.
	 */
	private void updateScore(int change) {
		score += change;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scoreBar.setProgress((int) (score / 10000f * 100f));
				scoreView.setTextColor(Color.WHITE);
				if (!CAMPAIGN_MODE) {
					scoreView.setText(String.format("%,d", score));
				} else {
					scoreView.setText(String.format("%,d", INIT_CAMPAIGN_SCORE + score));
				}
			}
		});
	}

	/**
	 * Every life change also shifts the score by 500: a lost life costs 500 and a LIFE powerup
	 * adds 500. The zero-lives check runs on the UI thread after the text update.
	 */
	private void updateLives(int change) {
		lives += change;
		updateScore(change * 500);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				livesView.setText(String.valueOf(lives));
				if (lives <= 0) {
					handleLostGame();
					recordLevelLoseEvent(LossType.LIVES);
				}
			}
		});
	}

	/**
	 * In a campaign with continues left, the continue offer comes first; otherwise, or outside a
	 * campaign, the lose panel appears.
	 */
	private void handleLostGame() {
		if (!CAMPAIGN_MODE) {
			showGameDialog(DIALOG_TYPE_LOSE);
		} else {
			int continues = DataHelper.readCampaignContinues(c, CAMPAIGN_STAGE);
			if (continues > 0) {
				showCampaignContinueDialog(continues);
			} else {
				showGameDialog(DIALOG_TYPE_LOSE);
			}
		}
	}

	/**
	 * Replaces this activity with a new Game for the given level in the same campaign stage.
	 * LEVEL_NUMBER still holds the current level here, because the new instance's onCreate has not
	 * run yet.
	 */
	private void launchLevel(int levelNumber) {
		launchedActivity = true;
		cleanUpGame();
		finish();
		Intent gameIntent = new Intent(this, Game.class);
		gameIntent.putExtra("LEVEL_NUMBER", levelNumber);
		gameIntent.putExtra("CAMPAIGN_DATA_MANAGER_NAME", CAMPAIGN_STAGE.getDataManagerName());
		startActivity(gameIntent);
		// The same level fades, a higher level slides in from the right, and a lower one slides in
		// from the left.
		if (levelNumber == LEVEL_NUMBER) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (levelNumber > LEVEL_NUMBER) {
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		} else {
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

	/**
	 * Called when play restarts after a stop: on resume from the pause panel and when a ball is
	 * launched.
	 */
	private void resetLastMovedTimes() {
		for (Ball ball : balls) {
			ball.resetLastMoveTime();
		}
		for (Laser laser : lasers) {
			laser.resetLastMoveTime();
		}
		for (Powerup powerup : powerups) {
			powerup.resetLastMoveTime();
		}
	}

	/**
	 * Computes rank and progress from the experience stored before the panel opened plus the
	 * current score. The win tally calls it on each step, so the bar grows as time converts into
	 * points.
	 */
	private void setExpInfo(Dialog dialog, long initialExpPoints) {
		ExpInfo expInfo = ExpHelper.calculateExpInfo(c, initialExpPoints, score);
		TextView expTitle = (TextView) dialog.findViewById(R.id.experience_title);
		expTitle.setText("R" + expInfo.getLevelNumber() + ": " + expInfo.getTitle() + " (" + expInfo.getExpPointsAdjusted() + "/" + expInfo.getEndPointsAdjusted() + ")");
		expTitle.setSelected(true);
		ProgressBar levelProgBar = (ProgressBar) dialog.findViewById(R.id.exp_bar);
		levelProgBar.setProgress(expInfo.getPercentProgress());
	}

	/**
	 * Only one panel can show; if one is already up, nothing happens. paused is set at once so
	 * both timers idle from their next tick, and the experience total is read before a win adds to
	 * it.
	 */
	private void showGameDialog(final int dialogType) {
		if (!dialog.isShowing()) {
			paused = true;
			if (dialogType == DIALOG_TYPE_LOSE || dialogType == DIALOG_TYPE_WIN) {
				DataHelper.incrementLevelsPlayed(c);
			}
			final long initialExpPoints = DataHelper.readExpPoints(c);
			// UI runnables run in posting order, so this base setup, with the layout and shared
			// buttons, finishes before each type-specific runnable below looks up its views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.show();
					dialog.setContentView(R.layout.game_panel_dialog);
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					dialog.setCancelable(false);
					Button achievements = (Button) dialog.findViewById(R.id.achievements);
					achievements.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AchievementHelper.tryLaunchAchievements(Game.this, getApiClient(), getGameHelper());
						}
					});
					Button leaderboards = (Button) dialog.findViewById(R.id.leaderboards);
					leaderboards.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LeaderboardHelper.tryLaunchLeaderboards(Game.this, getApiClient(), getGameHelper());
						}
					});
					ToggleButton sfx = (ToggleButton) dialog.findViewById(R.id.sfx);
					sfx.setChecked(soundEffectsEnabled);
					sfx.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							soundEffectsEnabled = isChecked;
							DataHelper.setSfxEnabled(c, soundEffectsEnabled);
						}
					});
					setExpInfo(dialog, initialExpPoints);
				}
			});
			// Created for every panel type so that the shared navigation and resume handlers can
			// cancel it; only the win tally schedules work on it.
			final Timer timerScoreCalc = new Timer();
			switch (dialogType) {
				case DIALOG_TYPE_PAUSE:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml("<u>Paused</u>"));
							dialog.findViewById(R.id.restart_level).setVisibility(View.GONE);
							dialog.findViewById(R.id.yes_no).setVisibility(View.GONE);
							dialog.findViewById(R.id.score).setVisibility(View.GONE);
							dialog.findViewById(R.id.stars).setVisibility(View.GONE);
							if (CAMPAIGN_MODE) {
								dialog.findViewById(R.id.previous_level).setVisibility(View.GONE);
								dialog.findViewById(R.id.next_level).setVisibility(View.GONE);
							}
							// Resuming dismisses the panel, resets movement times and clears
							// paused, so both timers carry on.
							dialog.findViewById(R.id.resume_level).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									tryDismiss(dialog);
									timerScoreCalc.cancel();
									resetLastMovedTimes();
									paused = false;
								}
							});
						}
					});
					break;
				case DIALOG_TYPE_LOSE:
					SoundHelper.playSound(c, Sound.LOSE.getSoundResId(), soundEffectsEnabled);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On a loss the bricks smile. A campaign loss also clears the saved
							// campaign progress and hides level navigation.
							setIsSmilingAllBricks(true);
							if (!CAMPAIGN_MODE) {
								((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml("<u>Game Over!</u>"));
							} else {
								((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml("<u>" + CAMPAIGN_STAGE.toString() + " Lost!</u>"));
								dialog.findViewById(R.id.restart_level).setVisibility(View.GONE);
								dialog.findViewById(R.id.previous_level).setVisibility(View.GONE);
								dialog.findViewById(R.id.next_level).setVisibility(View.GONE);
								DataHelper.clearCurrentCampaignInfo(c, CAMPAIGN_STAGE);
							}
							dialog.findViewById(R.id.resume_level).setVisibility(View.GONE);
							dialog.findViewById(R.id.yes_no).setVisibility(View.GONE);
							dialog.findViewById(R.id.score).setVisibility(View.GONE);
							dialog.findViewById(R.id.stars).setVisibility(View.GONE);
						}
					});
					break;
				case DIALOG_TYPE_WIN:
					SoundHelper.playSound(c, Sound.WIN.getSoundResId(), soundEffectsEnabled);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// cleanUpGame stops both timers and empties the object sets before the
							// results are built.
							DataHelper.incrementShowUserRatingsCount(c);
							cleanUpGame();
							((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml("<u>Level Complete</u>"));
							dialog.findViewById(R.id.resume_level).setVisibility(View.GONE);
							dialog.findViewById(R.id.yes_no).setVisibility(View.GONE);
							// Adds 25 points per remaining second to the score, so 3000 points
							// with 40 s left gives 4000.
							final int finalLevelScore = score + secondsLeft * 25;
							final int finalYellowStars = getYellowStars(finalLevelScore);
							if (CAMPAIGN_MODE) {
								dialog.findViewById(R.id.previous_level).setVisibility(View.GONE);
								dialog.findViewById(R.id.next_level).setVisibility(View.GONE);
								// Finishing the stage's last level stores the stage totals if they
								// are the highest and clears the in-progress data. Earlier levels
								// save the next level, score, lives and stars, and relabel the
								// restart button "Continue".
								if (LEVEL_NUMBER == CAMPAIGN_STAGE.getEndingLevel()) {
									int totalCampaignScore = DataHelper.readCampaignScore(c, CAMPAIGN_STAGE) + finalLevelScore;
									int totalCampaignStars = DataHelper.readCampaignStars(c, CAMPAIGN_STAGE) + finalYellowStars;
									DataHelper.storeCampaignScoreOrStarsIfHighest(c, CAMPAIGN_STAGE, totalCampaignScore, totalCampaignStars);
									DataHelper.clearCurrentCampaignInfo(c, CAMPAIGN_STAGE);
									((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml("<u>" + CAMPAIGN_STAGE.toString() + " Complete!</u>"));
									((TextView) dialog.findViewById(R.id.score)).setText(String.format("%,d", totalCampaignScore));
									dialog.findViewById(R.id.stars).setVisibility(View.GONE);
									dialog.findViewById(R.id.restart_level).setVisibility(View.GONE);
								} else {
									((Button) dialog.findViewById(R.id.restart_level)).setText("Continue");
									DataHelper.storeCampaignLevel(c, CAMPAIGN_STAGE, LEVEL_NUMBER + 1);
									DataHelper.storeCampaignScore(c, CAMPAIGN_STAGE, finalLevelScore);
									DataHelper.storeCampaignLives(c, CAMPAIGN_STAGE, lives);
									DataHelper.storeCampaignStars(c, CAMPAIGN_STAGE, finalYellowStars);
								}
							}
							// Read before storeLevelScore below, so the high-score banner compares
							// against the previous best.
							final int storedLevelScore = DataHelper.readLevelScore(c, LEVEL_NUMBER);
							// In auto mode nothing is stored, submitted or recorded.
							if (!autoMode) {
								if (finalLevelScore > storedLevelScore) {
									DataHelper.storeLevelScore(c, LEVEL_NUMBER, finalLevelScore);
								}
								DataHelper.addExpPoints(c, ExpHelper.toExpPoints(finalLevelScore));
								LeaderboardHelper.trySubmitScores(c, getApiClient(), getGameHelper());
								recordLevelWinEvent(finalLevelScore);
								AchievementHelper.tryIncrement(c, getApiClient(), getGameHelper(), Achievement.ANGRY_BRICK_MAIMER, 1);
								AchievementHelper.tryIncrement(c, getApiClient(), getGameHelper(), Achievement.ANGRY_BRICK_SLAYER, 1);
								// Below the blue-star threshold, STAR_GAZER advances by the yellow
								// stars earned; at or above it, IM_BLUE advances by 3.
								if (finalLevelScore < LevelHelper.SCORE_BLUE_STARS) {
									AchievementHelper.tryIncrement(c, getApiClient(), getGameHelper(), Achievement.STAR_GAZER, finalYellowStars);
								} else {
									AchievementHelper.tryIncrement(c, getApiClient(), getGameHelper(), Achievement.IM_BLUE, 3);
								}
								if (!CAMPAIGN_MODE) {
									achievementStateHolder.setLivesLeft(lives);
								}
								achievementStateHolder.setSecondsLeft(secondsLeft);
								achievementStateHolder.setLevelScore(finalLevelScore);
								AchievementHelper.tryUnlock(c, getApiClient(), getGameHelper(), achievementStateHolder.getAchievementsToUnlock());
							}
							// The tally runs unless this was a campaign's final level.
							if (!CAMPAIGN_MODE || LEVEL_NUMBER != CAMPAIGN_STAGE.getEndingLevel()) {
								final TextView scoreView = (TextView) dialog.findViewById(R.id.score);
								final ImageView starOne = (ImageView) dialog.findViewById(R.id.star_one);
								final ImageView starTwo = (ImageView) dialog.findViewById(R.id.star_two);
								final ImageView starThree = (ImageView) dialog.findViewById(R.id.star_three);
								final TextView title = (TextView) dialog.findViewById(R.id.title);
								// Every 25 ms it moves one second from the clock into the score
								// (25 points) until the clock reaches 0, so the display counts up
								// to finalLevelScore; 40 s takes about one second. Stars appear as
								// their thresholds pass, all three turn blue at the blue
								// threshold, and the banner shows once if a nonzero earlier best
								// is beaten.
								timerScoreCalc.scheduleAtFixedRate(new TimerTask() {
									@Override
									public void run() {
										try {
											if (secondsLeft > 0) {
												updateScore(25);
												updateTime(-1);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														setExpInfo(dialog, initialExpPoints);
													}
												});
												if (starOne.getVisibility() == View.INVISIBLE && score >= LevelHelper.SCORE_ONE_STAR) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															starOne.setVisibility(View.VISIBLE);
														}
													});
												}
												if (starTwo.getVisibility() == View.INVISIBLE && score >= LevelHelper.SCORE_TWO_STARS) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															starTwo.setVisibility(View.VISIBLE);
														}
													});
												}
												if (starThree.getVisibility() == View.INVISIBLE && score >= LevelHelper.SCORE_THREE_STARS) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															starThree.setVisibility(View.VISIBLE);
														}
													});
												}
												if (score >= LevelHelper.SCORE_BLUE_STARS) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															starOne.setImageResource(R.drawable.star_blue);
															starTwo.setImageResource(R.drawable.star_blue);
															starThree.setImageResource(R.drawable.star_blue);
														}
													});
												}
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														scoreView.setText(String.format("%,d", score));
													}
												});
												if (storedLevelScore > 0 && !shownHighScore) {
													if (score > storedLevelScore) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																title.setText(Html.fromHtml("<u>High Score</u>"));
																ValueAnimator colorAnim = ObjectAnimator.ofInt(title, "textColor", ColorHelper.getBallColors());
																colorAnim.setDuration(500);
																colorAnim.setEvaluator(new ArgbEvaluator());
																colorAnim.setRepeatCount(ValueAnimator.INFINITE);
																colorAnim.start();
															}
														});
														shownHighScore = true;
													}
												}
											} else {
												timerScoreCalc.cancel();
											}
										} catch (Exception e) {
										}
									}
								}, 0, 25);
							}
						}
					});
					break;
				// Hides the main buttons and shows the "don't show again" box. Either answer
				// stores the preference as the box's inverse, so a ticked box turns the
				// confirmation off.
				case DIALOG_TYPE_RESTART:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView) dialog.findViewById(R.id.title)).setText("Really restart?");
							dialog.findViewById(R.id.buttons).setVisibility(View.GONE);
							final CheckBox dontShowAgain = (CheckBox) dialog.findViewById(R.id.dont_show_again);
							dontShowAgain.setVisibility(View.VISIBLE);
							dialog.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									tryDismiss(dialog);
									DataHelper.storeRestartLevelConfirmation(c, !dontShowAgain.isChecked());
									launchLevel(LEVEL_NUMBER);
								}
							});
							dialog.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									tryDismiss(dialog);
									timerScoreCalc.cancel();
									DataHelper.storeRestartLevelConfirmation(c, !dontShowAgain.isChecked());
									paused = false;
								}
							});
						}
					});
					break;
			}
			// Navigation handlers are shared by every panel type. Outside a campaign, restart
			// relaunches the same level; in a campaign it advances, but only while LEVEL_NUMBER is
			// below the level count minus one.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.findViewById(R.id.restart_level).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								timerScoreCalc.cancel();
							} catch (Exception e) {
							}
							if (!CAMPAIGN_MODE) {
								tryDismiss(dialog);
								launchLevel(LEVEL_NUMBER);
							} else {
								if (LEVEL_NUMBER < LevelHelper.getLevels(c).size() - 1) {
									tryDismiss(dialog);
									launchLevel(LEVEL_NUMBER + 1);
								} else {
									Toast.makeText(c, "This is the last level!", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					dialog.findViewById(R.id.previous_level).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Going back is allowed only above level 1.
							if (LEVEL_NUMBER > 1) {
								tryDismiss(dialog);
								try {
									timerScoreCalc.cancel();
								} catch (Exception e) {
								}
								launchLevel(LEVEL_NUMBER - 1);
							} else {
								Toast.makeText(c, "This is the first level!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog.findViewById(R.id.next_level).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The next level opens only if the current level has a stored score
							// above 0 and it is below the level count minus one.
							if (LEVEL_NUMBER < LevelHelper.getLevels(c).size() - 1) {
								if (DataHelper.readLevelScore(c, LEVEL_NUMBER) > 0) {
									tryDismiss(dialog);
									try {
										timerScoreCalc.cancel();
									} catch (Exception e) {
									}
									launchLevel(LEVEL_NUMBER + 1);
								} else {
									Toast.makeText(c, "The next level is locked!", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(c, "This is the last level!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					// Returns to the level list by finishing this activity, after cancelling the
					// tally and the game timers.
					dialog.findViewById(R.id.all_levels).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tryDismiss(dialog);
							try {
								timerScoreCalc.cancel();
							} catch (Exception e) {
							}
							launchedActivity = true;
							cleanUpGame();
							finish();
							overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
						}
					});
				}
			});
		}
	}

	/**
	 * Three stars need at least SCORE_THREE_STARS and two need at least SCORE_TWO_STARS, while one
	 * star needs strictly more than SCORE_ONE_STAR.
	 */
	private int getYellowStars(final int finalLevelScore) {
		int yellowStars = 0;
		if (finalLevelScore >= LevelHelper.SCORE_THREE_STARS) {
			yellowStars = 3;
		} else if (finalLevelScore >= LevelHelper.SCORE_TWO_STARS) {
			yellowStars = 2;
		} else if (finalLevelScore > LevelHelper.SCORE_ONE_STAR) {
			yellowStars = 1;
		}
		return yellowStars;
	}

	/**
	 * Shows the yes/no layout in the shared dialog. "Yes" spends a continue, resets the stored
	 * campaign lives to 3 and replays the level; "no" falls through to the lose panel.
	 */
	private void showCampaignContinueDialog(final int continues) {
		if (!dialog.isShowing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					paused = true;
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.show();
					dialog.setContentView(R.layout.yes_no_dialog);
					dialog.setCancelable(false);
					// The plural "s" is added only when more than one continue is left.
					String continueMessage = "<u>Bummer!</u><br><br>You have " + continues + " continue" + (continues > 1 ? "s" : "") + " left, would you like to keep going?";
					((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml(continueMessage));
					dialog.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DataHelper.decrementCampaignContinues(c, CAMPAIGN_STAGE);
							DataHelper.storeCampaignLives(c, CAMPAIGN_STAGE, 3);
							tryDismiss(dialog);
							launchLevel(LEVEL_NUMBER);
						}
					});
					dialog.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tryDismiss(dialog);
							showGameDialog(DIALOG_TYPE_LOSE);
						}
					});
				}
			});

		}
	}

	/**
	 * Dismisses on the UI thread and prints any exception thrown by dismiss instead of letting it
	 * propagate.
	 */
	private void tryDismiss(final Dialog dialog) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * A gesture counts as a tap only within 250 ms, given here in nanoseconds, and within 25 px on
	 * each axis of its start.
	 */
	final long MAX_NANO_TIME = 250 * 1000000;
	final float MAX_DIFF_XY = 25;

	/**
	 * Start time and position of the current gesture, set on ACTION_DOWN and released on ACTION_UP
	 * or ACTION_CANCEL.
	 */
	long eventStartingNanoTime;
	float eventStartingX;
	float eventStartingY;
	boolean eventInProgress = false;

	/**
	 * Records the start on the first ACTION_DOWN, then reports whether the current event is still
	 * within the time and distance limits of that start.
	 */
	private boolean isTapEligible(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!eventInProgress) {
					eventStartingNanoTime = System.nanoTime();
					eventStartingX = event.getX();
					eventStartingY = event.getY();
					eventInProgress = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				eventInProgress = false;
				break;
		}
		// The event time in milliseconds is scaled to nanoseconds before it is compared with the
		// start time.
		long eventNanoTime = event.getEventTime() * 1000000;
		boolean withinTime = eventNanoTime - eventStartingNanoTime < MAX_NANO_TIME;
		if (!withinTime) {
			return false;
		}
		float eventX = event.getX();
		float eventY = event.getY();
		float eventDiffX = Math.abs(eventX - eventStartingX);
		float eventDiffY = Math.abs(eventY - eventStartingY);
		return eventDiffX < MAX_DIFF_XY && eventDiffY < MAX_DIFF_XY;
	}

	/**
	 * Ignores input while paused and always reports the event as consumed. A tap, judged on
	 * ACTION_UP, launches a waiting ball or, if enabled, opens the pause panel; any other movement
	 * aims the waiting ball or steers the bumper.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!paused) {
			if (isTapEligible(event)) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (ballToStart) {
						handleBallStart();
					} else {
						if (tapToPauseEnabled) {
							showGameDialog(DIALOG_TYPE_PAUSE);
						}
					}
				}
			} else {
				// Aiming sets the direction from the finger's offset from the joystick base
				// divided by 75 px, clamped to ±0.99, and splits the speed as the bumper bounce
				// does. A finger 30 px right of the base gives 0.4; the arrow is updated to match.
				if (ballToStart) {
					for (final Ball b : balls) {
						joystick.setTopX(event.getX());
						double dxdyMagnitude = b.getDxDyMagnitude();
						float xPosRatio = (event.getX() - joystick.getBaseX()) / 75;
						if (xPosRatio > .99) {
							xPosRatio = .99f;
						} else if (xPosRatio < -.99) {
							xPosRatio = -.99f;
						}
						float newDx = (float) (xPosRatio * dxdyMagnitude);
						float newDy = ((float) Math.abs(Math.sqrt(dxdyMagnitude * dxdyMagnitude - newDx * newDx))) * -1;
						b.setDx(newDx);
						b.setDy(newDy);
						b.getDirectionArrow().setDirectionRatioX(xPosRatio);
						b.getDirectionArrow().postInvalidate();
					}
				} else {
					joystick.setTopX(event.getX());
					// The bumper moves to the joystick base x plus the knob ratio times half the
					// field width times the sensitivity, clamped to the walls. A ratio of 0.5 on a
					// 1000 px field at sensitivity 1 places it 250 px right of the base.
					float joystickDiffX = (joystick.getTopXRatio() * ((wallRight - wallLeft) / 2)) * joystick.getSensitivity();
					float newBumperX = joystick.getBaseX() + joystickDiffX;
					if (newBumperX < wallLeft) {
						newBumperX = wallLeft;
					} else if (newBumperX > wallRight) {
						newBumperX = wallRight;
					}
					bumper.setXPos(newBumperX);
				}
			}
		}
		return true;
	}

	/**
	 * Bricks smile while a ball waits, when a life is lost, and at game end. The catch covers
	 * calls made before the brick list exists.
	 */
	private void setIsSmilingAllBricks(boolean isSmiling) {
		try {
			for (Brick brick : bricks) {
				brick.setIsSmiling(isSmiling);
			}
		} catch (Exception e) {}
	}

	/**
	 * Stops both timers and empties all object sets; the views stay in the layout.
	 */
	private void cleanUpGame() {
		stopTimerClock();
		stopTimerMoveObjects();
		setIsSmilingAllBricks(true);
		try {
			balls.clear();
			bricks.clear();
			powerups.clear();
			lasers.clear();
		} catch (Exception e) {}
	}

	/**
	 * Removes the aiming arrows and resets movement times, then hides the TAP hint and starts live
	 * play.
	 */
	private void handleBallStart() {
		for (Ball ball : balls) {
			try {
				rootLayout.removeView(ball.getDirectionArrow());
			} catch (Exception e) {
			}
		}
		resetLastMovedTimes();
		joystick.setTapViewVisibility(View.GONE);
		ballToStart = false;
		setIsSmilingAllBricks(false);
		// The auto-mode checkbox is locked for the rest of the level once a ball is launched, and
		// the user is warned when auto mode is on.
		toggleAutoMode.setEnabled(false);
		if (autoMode) {
			Utils.toast(c, "Scores will not count in " + toggleAutoMode.getText() + " Mode!");
		}
	}
}
