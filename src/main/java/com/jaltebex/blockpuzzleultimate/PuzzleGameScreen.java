/*
 * Runs a block-puzzle game as a single OpenGL screen. render(delta) caps the frame time, then runs
 * one update method and one draw method for the current state: intro, home, stage list, level
 * grid, board, result or settings. After that it draws the floating label and the coin flight on
 * top. Touches come in through onTouch, which maps pixels into an 800-unit-high virtual view and
 * passes them to layout.input. Update methods then read and clear each button's touchedDown, moved
 * and released flags, or call wasClicked. setState and the toggle methods decide which button
 * areas are enabled, so every state change or panel open must go through them. Progress is kept in
 * GameActivity.save.stageUnlocks counters and the rankInfos array. Many public boolean fields are
 * requests that this class only sets, for other code to read.
 */
package com.jaltebex.blockpuzzleultimate;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.progress.Burst;
import app.progress.Counter;
import app.progress.GameAssets;
import app.progress.GameLogic;
import app.progress.PuzzleBoard;
import app.progress.RankInfo;
import app.progress.Spark;

import com.jaltebex.impl.GLGame;

import graphics.AssetManager;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import screen.GLScreen;

import app.core.Button;
import app.core.FloatingLabel;
import app.core.LayoutConfig;
import app.core.SaveData;
import ui.ScreenHelper;
import app.core.ScreenLayout;
import ui.TokenParser;

import app.math.Angles;

/**
 * Implements OnTouchListener to receive raw touches once attach(view) registers it, and
 * GestureDetector.OnGestureListener so that fling speeds reach the list scrolling; the other
 * gesture callbacks return false or do nothing.
 */
public class PuzzleGameScreen extends GLScreen implements View.OnTouchListener, GestureDetector.OnGestureListener {
	/*
	 * States
	 */
	public final static int INTRO = 0, HOME = 1, LEVELSELECT = 2, LEVEL_BROWSER = 3, PLAY_BOARD = 4, RESULT = 5, MENU = 6;

	/**
	 * The only result value for which onLevelResult records progress, animates the win panel and
	 * raises save requests; any other value only raises the achievement sync flag and opens
	 * RESULT.
	 */
	public final static int COMPLETE = 0;

	/**
	 * aspectRatio through baseY are static and are written only by computeLayout; draw and input
	 * code reads them, so a new computeLayout call changes them for every instance of this class
	 * at once.
	 */
	public static float aspectRatio;
	/**
	 * Math.abs(aspectRatio) raised to at least 1.0; no code in this class reads it after
	 * computeLayout sets it.
	 */
	public static float clampedAspect;
	/**
	 * The world aspect limited to the range 0.87 to 1.1, used to size HUD buttons and panel text
	 * so they neither shrink nor grow too far on unusual screens.
	 */
	public static float uiScale;
	/**
	 * Width of the virtual view divided by boardColumns * 64, so the board exactly fills the
	 * view's width; a 450-unit view with 15 columns gives 0.469.
	 */
	public static float tileScale;
	/**
	 * View width divided by 640; 320 * widthScale is the right edge of the view in virtual units,
	 * and -320 * widthScale is the left edge.
	 */
	public static float widthScale;
	public static float viewHeight;
	/**
	 * Always 0 after computeLayout, because it is 400 minus half of 800; panels are placed
	 * relative to it.
	 */
	public static float baseY;
	/**
	 * Wall-clock time of the last accepted hint press; updateBoard ignores hint presses less than
	 * 1000 ms after it.
	 */
	public long lastHintMillis;
	/**
	 * Number of pool entries used by the current coin flight, set by startSparks; only indices
	 * below it are moved and drawn.
	 */
	public int sparkCount;
	/**
	 * Coin count shown during the coin flight, eased toward targetCoins by updateSparks and
	 * truncated to an int when drawn.
	 */
	public float displayCoins;
	public float targetCoins;
	public int hintCount;
	public float sessionTime;
	/**
	 * Set by onFling, already clamped; updateLevelBrowser decays the X value and updateLevelSelect
	 * uses the Y value as a per-frame scroll step.
	 */
	public float flingVelocityX;
	public float flingVelocityY;
	public boolean introDone;
	/**
	 * One of the state constants; change it through setState so that elapsed is reset and the
	 * matching buttons are enabled.
	 */
	public int state;
	/**
	 * Delay between firework launches in tenths of a second; onLevelResult sets it to 12, and
	 * updateWinEffects then picks values from 7 to 18.
	 */
	private int spawnThreshold;
	GestureDetector gestures;
	/**
	 * Seconds since the last firework launch, or since the result opened; updateHintGlow also
	 * reads it as a 3-second gate.
	 */
	private float spawnTimer;
	public String countryCode;
	public float viewWidth;
	/**
	 * The render delta capped at 0.019 s; all eased movement uses it, so a long frame cannot make
	 * an animation jump past its target.
	 */
	public float frameDelta;
	/**
	 * Uncapped seconds since the last setState; the intro waits on it and the home update badge
	 * blinks by its fractional part.
	 */
	public float elapsed;
	public boolean pauseOpen;
	public boolean quitOpen;
	public boolean quitConfirmed;
	/**
	 * Horizontal offset added to every x of an open panel; the toggle methods set it off screen
	 * and slideMenu eases it back to 0.
	 */
	public float panelOffsetX;
	public boolean scoreSubmitRequested;
	public boolean popupActive = false;
	public float popupTimer = 0.0F;
	public String popupText = "";
	public int adRewardState = 0;
	/**
	 * False during slideMenu's first stage, which overshoots the centre; true once the panel is
	 * easing back to 0.
	 */
	public boolean slideDone = false;
	/**
	 * Scale factor from 0 to 1 for the settings icons; it is reset to 0 when settings open so the
	 * icons grow in.
	 */
	private float menuAnim = 0.0F;
	public float sparkTime = 0.0F;
	public boolean sparksActive = false;
	public boolean achievementsRequested = false;
	public boolean updateRequested = false;
	public boolean updateAvailable = false;
	public boolean updateOpen = false;
	public boolean inputEnabled = true;
	public boolean shopOpen = false;
	public boolean rewardOpen = false;
	public boolean adRequested = false;
	public boolean bonusShown = false;
	/**
	 * Set to 1, 2, 3 or 4 by updateShop for the shop entry tapped, top to bottom; 0 means no entry
	 * has been tapped.
	 */
	public int pendingAction = 0;
	public boolean leaderboardRequested = false;
	public int introFrames = 0;
	public boolean achievementSyncRequested = false;
	public boolean facebookRequested = false;
	public boolean reviewRequested = false;
	public boolean moreGamesRequested = false;
	/**
	 * Breathing scale, kept between about 0.98 and 1.02 by updatePulse; it is reset to 1 by
	 * resetPulse on HOME and RESULT.
	 */
	private float pulseScale = 1.0F;
	private boolean pulseShrinking = false;
	/**
	 * X offset of the result panel's sliding parts; onLevelResult places it off the left edge and
	 * updateWinEffects eases it in.
	 */
	private float winSlide = 0.0F;
	/**
	 * False until the result panel has slid past 10 and fired its one centre burst; after that,
	 * updateWinEffects eases winSlide back to 0.
	 */
	private boolean burstDone = false;
	public String levelTitle = "";
	public boolean loginRequested = false;
	public boolean logoutRequested = false;
	public boolean saveRequested = false;
	public boolean syncRequested = false;
	public float timer = 0.0F;
	public boolean bonusClaimed = false;
	public float totalTime = 0.0F;
	/**
	 * When 1, drawWinPanel draws the dimmed spinner overlay on top of the result panel.
	 */
	public int loadingState = 0;
	public float spinnerAngle = 0.0F;
	GameActivity activity;
	AssetManager assets;
	SpriteBatch batch;
	ScreenLayout layout;
	ScreenHelper helper;
	public final LayoutConfig bonusMap;
	/**
	 * Each of the ring arrays has three entries; startRing resets one index to a starting alpha of
	 * 1 and scale of 0.8 and marks it active.
	 */
	private float[] ringScales;
	private float[] ringAlphas;
	private boolean[] ringDone;
	private boolean[] ringActive;
	/**
	 * One RankInfo per stage, eight in all; the entries stay null until loadProgress fills them
	 * during startup.
	 */
	public final RankInfo[] rankInfos;
	/**
	 * levelMap holds the stage list's scroll state together with the selected stage and its name.
	 * courseMap, declared below, holds the horizontal offset of the level grid.
	 */
	public final LayoutConfig levelMap;
	public final LayoutConfig courseMap;
	private Burst burst;
	/**
	 * Shared buffer cleared with setLength(0) before each use, so every draw method builds its
	 * numbers and labels into the same object.
	 */
	StringBuffer textBuilder;
	public FloatingLabel floatLabel;
	/**
	 * Fixed pool of 50 coin sprites built in the constructor; startSparks uses the first n of
	 * them, so n must not exceed 50.
	 */
	public Spark[] sparks;
	TextRenderer textRenderer;
	GameLogic logic;

	public PuzzleGameScreen(GLGame gameContext, float width, float height) {
		super(gameContext);
		activity = (GameActivity) gameContext;
		assets = new AssetManager(graphics);
		// The constructor first builds the helpers and sets GL state, then computes the layout,
		// creates logic and finally enters INTRO.
		batch = new SpriteBatch(graphics, 150);
		layout = new ScreenLayout();
		helper = new ScreenHelper();
		bonusMap = new LayoutConfig(2);
		ringScales = new float[3];
		ringAlphas = new float[3];
		ringDone = new boolean[3];
		ringActive = new boolean[3];
		rankInfos = new RankInfo[8];
		levelMap = new LayoutConfig(0);
		courseMap = new LayoutConfig(1);
		this.burst = new Burst();
		this.textBuilder = new StringBuffer("");
		floatLabel = new FloatingLabel();
		sparks = new Spark[50];
		for (int i = 0; i < 50; i++) {
			sparks[i] = new Spark();
		}
		GL10 gl = graphics.getGL();

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnable(GL10.GL_BLEND);

		// Blending adds the source at full weight over the destination scaled by one minus source
		// alpha, which suits premultiplied colors; this is why fades elsewhere call glColor4f with
		// the same value in all four channels.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		int screenHeight = graphics.getHeight();
		// The renderer gets virtual units per pixel, 800 divided by the screen height, matching
		// the mapping in onTouch.
		textRenderer = new TextRenderer(context, batch, 800.0F / screenHeight);
		// computeLayout runs before logic exists, so its burst step is skipped here; the check
		// below sets the burst offset once logic has been created.
		this.computeLayout(width, height);
		logic = new GameLogic();
		if (burst != null) {
			burst.offset = !logic.started ? -100.0F : -90.0F;
		}
		// INTRO matches no case in setState, so every button keeps its current enabled state and
		// only state and elapsed change.
		setState(INTRO);
	}

	/**
	 * Per-frame update for PLAY_BOARD. The hint button acts as a next-level button once
	 * logic.levelCleared is set, and drawBoardHud draws it the same way.
	 */
	private void updateBoard() {
		// When the release result is 2, this frame's releases on the three HUD buttons are cleared
		// without being handled, so none of them acts in the same frame.
		if (processInput() != 2) {
			if (layout.input.wasClicked(layout.bottomLeftFrameId)) {
				togglePause();
			}
			if (layout.input.wasClicked(layout.bottomMidFrameId)) {
				// Retry rebuilds the current level in place; logic.level is unchanged, so the
				// title and layout stay the same.
				setupLevel(false);
			}
			Button[] buttons = layout.input.buttons;
			int hintIndex = layout.bottomRightFrameId;
			// The flag is read and cleared by hand instead of through wasClicked, because the same
			// button works as either hint or next level.
			if (buttons[hintIndex].released) {
				buttons[hintIndex].released = false;
				if (logic.levelCleared) {
					if (GameActivity.save.effectSoundOn) {
						GameAssets.clickSound.play(0.7F);
					}
					advanceLevel();
				} else {
					long nowMillis = System.currentTimeMillis();
					// With a press at t and another at t + 600 ms, the second press is ignored; a
					// press at t + 1200 ms is accepted and moves the window.
					if (nowMillis - lastHintMillis > 1000L) {
						lastHintMillis = nowMillis;
						onHintPressed();
					}
				}
			}
		} else {
			Button[] buttons = layout.input.buttons;
			buttons[layout.bottomLeftFrameId].released = false;
			buttons[layout.bottomMidFrameId].released = false;
			buttons[layout.bottomRightFrameId].released = false;
		}
		// Popup and blink timers advance every frame even while a panel is open, so they finish on
		// time underneath it.
		updatePopup(frameDelta);
		logic.updateBlink(frameDelta);
		if (logic.firstTurn) {
			// slide the hint cursor
			animateSlide();
		}
		// Panel updates run after board input; while a panel is open, the toggles have disabled
		// the board buttons, so only the panel reacts.
		if (shopOpen) {
			updateShop();
		}
		if (pauseOpen) {
			updatePauseMenu();
		}
	}

	private void updateIntro() {
		// Startup is spread across render calls, so frames 1 to 8 show the splash before the asset
		// load on frame 9 runs. Frame 12 does nothing, and HOME opens once at least 0.75 s have
		// passed since INTRO and the assets report as loaded.
		int frames = ++introFrames;
		if (frames == 9) {
			GameAssets.assetsLoaded = false;
			// assetsLoaded is cleared first, so the HOME check below cannot pass on a flag left from an
			// earlier load.
			GameAssets.loadAssets(activity);
		} else if (frames == 10) {
			// startGame reads GameAssets.particlePool, so it must run after loadAssets on the
			// frame before.
			startGame();
		} else if (frames == 11) {
			introDone = true;
		} else if (frames > 12 && elapsed >= 0.75F && GameAssets.particlePool != null && GameActivity.save != null
				&& GameAssets.assetsLoaded) {
			setState(HOME);
		}
	}

	/**
	 * Play resumes the last stage at its first uncleared level. A stage counts as finished at 620
	 * cleared levels; then Play moves on to the next stage, or shows "All Clear!" after the last.
	 * A backupDifficulty below 0 means no stage was played yet, so the stage list opens instead.
	 */
	private void updateMainMenu() {
		// The home screen keeps the PLAY button breathing while it waits for a click.
		updatePulse(frameDelta);
		if (layout.input.wasClicked(layout.titleBannerId)) {
			SaveData saveData = GameActivity.save;
			int stage = saveData.backupDifficulty;
			// backupDifficulty is the last stage played, and it also indexes stageUnlocks and
			// rankInfos, so it must be -1 or a value from 0 to 7.
			if (stage > -1) {
				Counter[] progress = saveData.stageUnlocks;
				if (progress[stage].count < 620) {
					logic.stage = stage;
					// count is a number of levels, so used as a 0-based index it names the first
					// level not yet cleared: 12 cleared opens level 12, shown as "Level 13".
					logic.level = progress[stage].count;
					levelMap.text = rankInfos[stage].rankName;
					levelMap.stage = stage;
					// The grid page is set to the one holding the level that opens, so backing out
					// of play lands on that page.
					setStageProgress(stage, progress[stage].count);
					setupLevel(false);
					setState(PLAY_BOARD);
				} else if (stage >= 7) {
					floatLabel.start(0.0F, 1.2F, "All Clear!");
				} else {
					// Only reached for stages 0 to 6, so the next index stays inside rankInfos.
					stage++;
					saveData.backupDifficulty = stage;
					logic.stage = stage;
					logic.level = progress[stage].count;
					levelMap.text = rankInfos[stage].rankName;
					levelMap.stage = stage;
					setStageProgress(stage, progress[stage].count);
					setupLevel(false);
					setState(PLAY_BOARD);
				}
			} else {
				setState(LEVELSELECT);
			}
		}
		// Resetting menuAnim makes the settings icons grow in again each time the menu opens.
		if (layout.input.wasClicked(layout.topLeftButtonId)) {
			menuAnim = 0.0F;
			setState(MENU);
		}
		if (layout.input.wasClicked(layout.bottomLeftIconId)) {
			// When an update is already known, the button opens the update panel; otherwise it
			// only raises a request flag for other code.
			if (updateAvailable) {
				toggleUpdatePanel();
			} else {
				updateRequested = true;
			}
		}
		if (layout.input.wasClicked(layout.bottomMidLeftIconId)) {
			leaderboardRequested = true;
		}
		if (layout.input.wasClicked(layout.bottomRightIconId)) {
			achievementsRequested = true;
		}
		// The quit and update panels both use the shared panel buttons, so only the one whose flag
		// is set handles clicks.
		if (quitOpen) {
			updateQuitPanel();
		}
		if (updateOpen) {
			updateUpdatePanel();
		}
	}

	/**
	 * Moves the hint cursor along one of two legs picked by logic.activeType, 1 for the first
	 * and 0 for the second. Each frame it covers frameDelta * 1.2 of the remaining distance.
	 * Within 2 units of the end it jumps back to the leg's start, so the motion loops. Any other
	 * direction leaves the cursor where it is.
	 */
	private void animateSlide() {
		int direction = logic.activeType;
		if (direction == 1) {
			PuzzleBoard board = logic.layers[0];
			if (Math.abs(board.selectionX - board.hintCursorX) < 2.0F && Math.abs(board.selectionY - board.hintCursorY) < 2.0F) {
				board.hintCursorX = board.previewX;
				board.hintCursorY = board.previewY;
				return;
			}
			// With the cursor 100 units from the target and frameDelta 0.019, it moves 100 * 0.019
			// * 1.2 = 2.28 units this frame, and each later step is smaller.
			board.hintCursorX += (board.selectionX - board.hintCursorX) * frameDelta * 1.2F;
			board.hintCursorY += (board.selectionY - board.hintCursorY) * frameDelta * 1.2F;
		} else if (direction == 0) {
			PuzzleBoard board = logic.layers[0];
			if (Math.abs(board.selectionEndX - board.hintCursorX) < 2.0F && Math.abs(board.selectionEndY - board.hintCursorY) < 2.0F) {
				board.hintCursorX = board.sidePreviewX;
				board.hintCursorY = board.sidePreviewY;
				return;
			}
			board.hintCursorX += (board.selectionEndX - board.hintCursorX) * frameDelta * 1.2F;
			board.hintCursorY += (board.selectionEndY - board.hintCursorY) * frameDelta * 1.2F;
		}
	}

	/**
	 * Draws the board in layers: connectors and markers, background stones, hint shadows, placed
	 * pieces, highlights, the selection border, the dragged piece, then the HUD and any open
	 * panel. Later layers cover earlier ones, so keep this order. A cell center is at (column -
	 * columns / 2) * 64 * tileScale + 32 * tileScale. With 12 columns and tileScale 0.586, column
	 * 0 sits at -206.3 and the board spans -225 to 225. Rows use the same formula, shifted by
	 * GameLogic.boardOffset.
	 */
	private void drawBoard() {
		drawBackground();
		GL10 gl = graphics.getGL();

		/**************************************/
		// Draw Connector of small cells
		/**************************************/
		batch.begin(GameAssets.boardTexture);
		for (int column = 0; column < GameLogic.boardColumns; column++) {
			for (int row = 0; row < GameLogic.boardRows; row++) {
				// drawCount allows one middle gate per cell: only the first side with a type of 0
				// or more draws it, using that side's rotation.
				int drawCount = 0;
				// Each cell has four sides, and edgeRotations gives the direction each one
				// faces.
				for (int side = 0; side < 4; side++) {
					PuzzleBoard board = logic.layers[logic.layerIndex];
					int connector = board.cells[column][row].edgeTypes[side];
					float angle = board.cells[column][row].edgeRotations[side];
					float offX = 0.0F;
					float offY = 0.0F;
					// a connected cell pushes the connector a little outside the cell
					if (connector != 0) {
						// A connector facing 0 degrees shifts 3 * tileScale toward negative x, 90
						// toward negative y, 180 toward positive x and 270 toward positive y;
						// other angles get no shift.
						if (angle == 0.0F) {
							offX = tileScale * -3.0F;
						} else if (angle == 90.0F) {
							offY = tileScale * -3.0F;
						} else if (angle == 180.0F) {
							offX = tileScale * 3.0F;
						} else if (angle == 270.0F) {
							offY = tileScale * 3.0F;
						}
					}
					float centerX = (column - GameLogic.boardColumns / 2.0F) * 64.0F * tileScale + tileScale * 32.0F;
					float centerY = (row - GameLogic.boardRows / 2.0F) * 64.0F * tileScale + tileScale * 32.0F
							+ GameLogic.boardOffset;
					// Draw Middle Gate
					if (connector > -1 && drawCount == 0) {
						batch.drawRotated(centerX, centerY, tileScale, tileScale,
								board.cells[column][row].edgeRotations[side], GameAssets.gemSpecials[0]);
						drawCount++;
					}
					// the real connector
					if (connector > 0) {
						batch.drawRotated(centerX + offX, centerY + offY, tileScale, tileScale,
								board.cells[column][row].edgeRotations[side], GameAssets.gemSpecials[connector]);
					}
					// An angle above -1 marks a corner dot. Sides 0 to 3 place it 35 * tileScale
					// toward the (-,-), (+,-), (+,+) and (-,+) corners.
					if (board.cells[column][row].edgeAngles[side] > -1.0F) {
						if (side == 0) {
							offX = tileScale * -35.0F;
							offY = tileScale * -35.0F;
						}
						if (side == 1) {
							offX = tileScale * 35.0F;
							offY = tileScale * -35.0F;
						}
						if (side == 2) {
							offX = tileScale * 35.0F;
							offY = tileScale * 35.0F;
						}
						if (side == 3) {
							offX = tileScale * -35.0F;
							offY = tileScale * 35.0F;
						}
						batch.drawRotated(centerX + offX, centerY + offY, tileScale, tileScale,
								board.cells[column][row].edgeAngles[side], GameAssets.dotMarker);
					}
				}
			}
		}
		// end flushes the queued sprites; the layers below keep calling draw and end on the same
		// batch, each end flushing one layer before the color changes.
		batch.end();

		/**************************************/
		// Draw background stone of cells
		/**************************************/
		gl.glColor4f(0.6F, 0.6F, 0.6F, 0.6F);
		for (int column = 0; column < GameLogic.boardColumns; column++) {
			for (int row = 0; row < GameLogic.boardRows; row++) {
				// A backgroundType of -1 means the cell has no stone.
				int backgroundType = logic.layers[logic.layerIndex].cells[column][row].backgroundType;
				if (backgroundType > -1) {
					batch.draw((column - GameLogic.boardColumns / 2.0F) * 64.0F * tileScale + tileScale * 32.0F,
							(row - GameLogic.boardRows / 2.0F) * 64.0F * tileScale + tileScale * 32.0F + GameLogic.boardOffset,
							tileScale, tileScale, GameAssets.gemTiles[backgroundType]);
				}
			}
		}
		batch.end();

		/**************************************/
		// Draw Shadow for Hint
		/**************************************/
		if (logic.layerIndex == 0) {
			// pulse fades all hint shadows together, with the same value in every channel.
			float alpha = logic.pulse;
			gl.glColor4f(alpha, alpha, alpha, alpha);
			for (int column = 0; column < GameLogic.boardColumns; column++) {
				for (int row = 0; row < GameLogic.boardRows; row++) {
					PuzzleBoard board = logic.layers[0];
					int color = board.cells[column][row].targetId;
					// Hint shadows appear only on board 0, and only for cells flagged highlighted.
					if (color > -1 && board.cells[column][row].highlighted) {
						batch.draw((column - GameLogic.boardColumns / 2.0F) * 64.0F * tileScale + tileScale * 32.0F,
								(row - GameLogic.boardRows / 2.0F) * 64.0F * tileScale + tileScale * 32.0F
										+ GameLogic.boardOffset,
								tileScale, tileScale, GameAssets.gemTiles[color]);
					}
				}
			}
			batch.end();
		}

		// Color is restored to full before the pieces, so placed tiles are drawn unfaded.
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

		// Group Pieces
		for (int column = 0; column < GameLogic.boardColumns; column++) {
			for (int row = 0; row < GameLogic.boardRows; row++) {
				PuzzleBoard board = logic.layers[logic.layerIndex];
				int blockType = board.cells[column][row].id;
				if (blockType > -1) {
					// Pieces are drawn at the cell's own gridX and gridY, not its column and row,
					// so a tile whose grid position differs from its cell index appears where
					// gridX and gridY say.
					float gridX = board.cells[column][row].gridX;
					float gridY = board.cells[column][row].gridY;
					batch.draw((gridX - GameLogic.boardColumns / 2.0F) * 64.0F * tileScale + tileScale * 32.0F,
							(gridY - GameLogic.boardRows / 2.0F) * 64.0F * tileScale + tileScale * 32.0F
									+ GameLogic.boardOffset,
							tileScale, tileScale, GameAssets.gemTiles[blockType]);
				}
			}
		}

		/**************************************/
		// Draw Indicator
		/**************************************/
		if (logic.layerIndex == 0) {
			batch.end();
			for (int column = 0; column < GameLogic.boardColumns; column++) {
				for (int row = 0; row < GameLogic.boardRows; row++) {
					PuzzleBoard board = logic.layers[logic.layerIndex];
					if (board.cells[column][row].blinking) {
						// blinkTime is used as both the color and the alpha, so the ring fades in
						// and out as the blink value changes.
						float alpha = board.cells[column][row].blinkTime;
						gl.glColor4f(alpha, alpha, alpha, alpha);
						batch.draw((column - GameLogic.boardColumns / 2.0F) * 64.0F * tileScale + tileScale * 32.0F,
								(row - GameLogic.boardRows / 2.0F) * 64.0F * tileScale + tileScale * 32.0F
										+ GameLogic.boardOffset,
								tileScale * 0.9F, tileScale * 0.9F, GameAssets.selectionRing);
					}
				}
			}
			batch.end();
			// reset color after drawing the indicator
			gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		}

		/**************************************/
		// Draw selection border
		/**************************************/
		for (int i = 0; i < logic.layers[logic.layerIndex].currentPiece.cellCount; i++) {
			PuzzleBoard board = logic.layers[logic.layerIndex];
			if (board.currentPiece.cells[i].type > -1) {
				batch.draw(board.currentPiece.cells[i].x, board.currentPiece.cells[i].y, tileScale * 0.95F, tileScale * 0.95F,
						GameAssets.selectionRing);
			}
		}

		/**************************************/
		// Draw Flying Piece
		/**************************************/
		for (int i = 0; i < logic.layers[logic.layerIndex].currentPiece.cellCount; i++) {
			PuzzleBoard board = logic.layers[logic.layerIndex];
			int blockType = board.currentPiece.cells[i].type;
			if (blockType > -1) {
				batch.draw(board.currentPiece.cells[i].x, board.currentPiece.cells[i].y, tileScale, tileScale,
						GameAssets.gemTiles[blockType]);
			}
		}

		batch.end();

		// The hint cursor is drawn only during the first turn; animateSlide moves it in
		// updateBoard.
		if (logic.firstTurn) {
			drawHintCursor();
		}
		drawBoardHud();

		if (shopOpen) {
			drawShop();
		}

		if (pauseOpen) {
			drawPauseMenu();
		}
	}

	private void drawSplash() {
		batch.begin(GameAssets.worldTexture);
		// The splash banner is drawn centered at full scale, with the company line of text on top.
		batch.draw(0.0F, 0.0F, 1.0F, 1.0F, GameAssets.worldBanner);
		batch.end();

		textRenderer.drawText(-500.0F, 600.0F, "Lumen Studio", 0, 20);
	}

	/**
	 * Home screen. A new player, with no stage played or stage 0 and nothing cleared, sees just
	 * "PLAY"; anyone else also sees the stage title and the number of the next level.
	 */
	private void drawMainMenu() {
		drawBackground();
		batch.begin(GameAssets.uiTexture);

		/**************************************/
		// Bar button PLAY
		/**************************************/
		Button btn = layout.input.buttons[layout.titleBannerId];
		float bump = 0.07F;
		float pressGrow = btn.pressed ? 0.07F : 0.0F;
		// The width is scaled by pulseScale and the height by its inverse; pressGrow enlarges the
		// button while it is pressed.
		batch.draw(btn.x, btn.y, pulseScale * 1.2F + pressGrow, 1.0F / pulseScale * 1.2F + pressGrow, GameAssets.playButton);
		SaveData saveData = GameActivity.save;
		int stage = saveData.backupDifficulty;
		// && binds tighter than ||, so the test reads stage < 0 OR (stage == 0 AND count == 0). A
		// negative stage stops at the first part and never indexes stageUnlocks.
		if (stage < 0 || stage == 0 && saveData.stageUnlocks[stage].count == 0) {
			GameAssets.textRenderer.draw(batch, "PLAY", btn.x, btn.y + 2.0F, pulseScale * 1.0F + pressGrow);
		} else {
			GameAssets.textRenderer.draw(batch, "PLAY", btn.x, btn.y + 2.0F - 15.0F, pulseScale * 0.85F + pressGrow);
			if (rankInfos != null) {
				textBuilder.setLength(0);
				// The title line is the stage name from nameOf followed by the 1-based number of
				// the next level, for example stage 2 with 12 cleared gives its name followed by
				// 13.
				textBuilder.append(rankInfos[stage].nameOf(stage));
				textBuilder.append(" ");
				// count + 1 is the 1-based number of the level Play will open.
				textBuilder.append(saveData.stageUnlocks[stage].count + 1);
				GameAssets.textRenderer.draw(batch, textBuilder.toString(), btn.x, btn.y + 2.0F + 20.0F,
						pulseScale * 0.45F + pressGrow);
			}
		}
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, 1.2F * pulseScale + pressGrow, pulseScale * 1.1F + pressGrow, GameAssets.pressGlows[1]);
		}

		/**************************************/
		// Menu button
		/**************************************/
		btn = layout.input.buttons[layout.topLeftButtonId];
		pressGrow = btn.pressed ? 0.05F : 0.0F;
		batch.draw(btn.x, btn.y, pressGrow + 0.77F, pressGrow + 0.77F, GameAssets.modeButtons[2]);
		batch.draw(btn.x, btn.y - 4.0F, pressGrow + 0.65F, pressGrow + 0.65F, GameAssets.buttonIcons[5]);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, pressGrow + 0.8F, pressGrow + 0.8F, GameAssets.pressGlows[0]);
		}

		/**************************************/
		// Game Logo
		/**************************************/
		batch.draw(0.0F, (baseY - 160.0F) * pulseScale, 1.25F, 1.25F, GameAssets.logoBanner);

		/**************************************/
		// Update button
		/**************************************/
		btn = layout.input.buttons[layout.bottomLeftIconId];
		pressGrow = btn.pressed ? 0.07F : 0.0F;
		float size = pressGrow + 0.5F;
		batch.draw(btn.x, btn.y, size, size, GameAssets.modeButtons[1]);
		batch.draw(btn.x, btn.y - 3.5F, pressGrow + 0.45F, pressGrow + 0.45F, GameAssets.reloadIcon);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, size, size, GameAssets.pressGlows[0]);
		}
		if (updateAvailable) {
			// blink the alert badge
			if (elapsed - (int) elapsed > 0.5F) {
				// The batch is flushed before the color change so that the buttons already queued
				// keep full color.
				batch.end();
				graphics.getGL().glColor4f(0.2F, 0.2F, 0.2F, 0.2F);
			}
			batch.draw(btn.x + 25.0F, btn.y + 25.0F, pressGrow + 0.7F, pressGrow + 0.7F, GameAssets.closeButton);
			GameAssets.textRenderer.draw(batch, "!", btn.x + 27.0F, btn.y + 27.0F, 0.6F);
			// This end flushes the badge and its "!" with the current color; the color is then
			// restored for everything drawn after.
			batch.end();
			graphics.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		}

		/**************************************/
		// Leaderboard button
		/**************************************/
		btn = layout.input.buttons[layout.bottomMidLeftIconId];
		pressGrow = btn.pressed ? 0.07F : 0.0F;
		size = pressGrow + 0.5F;
		batch.draw(btn.x, btn.y, size, size, GameAssets.modeButtons[2]);
		batch.draw(btn.x, btn.y - 2.0F, size, size, GameAssets.medalIcons[0]);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, size, size, GameAssets.pressGlows[0]);
		}

		/**************************************/
		// Achievements button
		/**************************************/
		btn = layout.input.buttons[layout.bottomRightIconId];
		pressGrow = !btn.pressed ? 0.0F : bump;
		size = pressGrow + 0.5F;
		batch.draw(btn.x, btn.y, size, size, GameAssets.modeButtons[2]);
		batch.draw(btn.x + 0.5F, btn.y - 3.0F, size, size, GameAssets.medalIcons[1]);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, size, size, GameAssets.pressGlows[0]);
		}

		batch.end();

		if (quitOpen) {
			drawQuitPanel();
		}

		if (updateOpen) {
			drawUpdatePanel();
		}
	}

	/**
	 * Used by startGame to clear the score-submit request and close the pause panel.
	 */
	private void resetTransitions() {
		scoreSubmitRequested = false;
		pauseOpen = false;
	}

	/**
	 * Passes boardPanelId events to the board and returns the result of a release, or 0 when there
	 * was no release this frame. The board spans ±columns * 32 * tileScale around x = 0 and ±rows
	 * * 32 * tileScale around GameLogic.boardOffset; touches outside it are ignored. selectCell
	 * gets mode 0 on down, 2 on move and 4 on release.
	 */
	private int processInput() {
		Button[] buttons = layout.input.buttons;
		int touchIndex = layout.boardPanelId;
		int boardState = 0;

		if (buttons[touchIndex].touchedDown) {
			buttons[touchIndex].touchedDown = false;
			float posX = buttons[touchIndex].touchX;
			float posY = buttons[touchIndex].touchY;
			int columns = GameLogic.boardColumns;

			// check touch area
			if (posX <= columns / 2.0F * 64.0F * tileScale && posX >= -(columns / 2.0F) * 64.0F * tileScale
					&& posY < GameLogic.boardRows / 2.0F * 64.0F * tileScale + GameLogic.boardOffset
					&& posY > -(GameLogic.boardRows / 2.0F) * 64.0F * tileScale + GameLogic.boardOffset) {
				// With 12 columns and tileScale 0.586, x = 100 gives 100 / 64 / 0.586 + 6 = 8.67,
				// so column 8.
				int column = (int) (posX / 64.0F / tileScale + GameLogic.boardColumns * 0.5F);
				int row = (int) ((posY - GameLogic.boardOffset) / 64.0F / tileScale + GameLogic.boardRows * 0.5F);
				// A touch exactly on the right or bottom edge passes the bounds test but gives
				// index columns or rows, so the indices are clamped to the last cell.
				if (column < 0) {
					column = 0;
				}
				if (column > GameLogic.boardColumns - 1) {
					column = GameLogic.boardColumns - 1;
				}
				if (row < 0) {
					row = 0;
				}
				if (row > GameLogic.boardRows - 1) {
					row = GameLogic.boardRows - 1;
				}
				PuzzleBoard board = logic.layers[logic.layerIndex];
				board.touchX = posX;
				board.touchY = posY;
				logic.selectCell(column, row, 0);
			}
		}

		if (buttons[touchIndex].moved) {
			buttons[touchIndex].moved = false;
			float posX = buttons[touchIndex].touchX;
			float posY = buttons[touchIndex].touchY;
			int columns = GameLogic.boardColumns;

			// check touch area
			if (posX <= columns / 2.0F * 64.0F * tileScale && posX >= -(columns / 2.0F) * 64.0F * tileScale
					&& posY < GameLogic.boardRows / 2.0F * 64.0F * tileScale + GameLogic.boardOffset
					&& posY > -(GameLogic.boardRows / 2.0F) * 64.0F * tileScale + GameLogic.boardOffset) {
				PuzzleBoard board = logic.layers[logic.layerIndex];
				board.touchX = posX;
				board.touchY = posY;
				// the piece is held away from the finger
				float pieceX = posX + board.pieceOffsetX;
				float pieceY = posY + board.pieceOffsetY;

				// A piece with an even span is centered on a grid line, not a cell center. Half a
				// cell is taken off each side of the bounds and the index is shifted by 0.5, so a
				// 2-wide piece can reach both edge columns.
				int evenWidth = (board.currentPiece.columnSpan & 1) == 0 ? 1 : 0;
				int evenHeight = (board.currentPiece.rowSpan & 1) == 0 ? 1 : 0;

				float halfCellX = evenWidth * 32;
				if (pieceX <= (GameLogic.boardColumns / 2.0F * 64.0F - halfCellX) * tileScale
						&& pieceX >= (-(GameLogic.boardColumns / 2.0F * 64.0F) + halfCellX) * tileScale) {
					float halfCellY = evenHeight * 32;
					if (pieceY <= (GameLogic.boardRows / 2.0F * 64.0F - halfCellY) * tileScale + GameLogic.boardOffset
							&& pieceY >= -(GameLogic.boardRows / 2.0F * 64.0F - halfCellY) * tileScale
									+ GameLogic.boardOffset) {
						int column = (int) (pieceX / 64.0F / tileScale
								+ (GameLogic.boardColumns * 0.5F - evenWidth * 0.5F));
						int row = (int) ((pieceY - GameLogic.boardOffset) / 64.0F / tileScale
								+ (GameLogic.boardRows * 0.5F - evenHeight * 0.5F));
						if (column < 0) {
							column = 0;
						}
						if (column > GameLogic.boardColumns - 1) {
							column = GameLogic.boardColumns - 1;
						}
						if (row < 0) {
							row = 0;
						}
						if (row > GameLogic.boardRows - 1) {
							row = GameLogic.boardRows - 1;
						}
						logic.selectCell(column, row, 2);
					}
				}
			}
		}

		if (buttons[touchIndex].released) {
			buttons[touchIndex].released = false;
			// On release, selectCell is called with mode 4; its return value becomes this method's
			// result, and updateBoard compares it with 2.
			boardState = logic.selectCell(0, 0, 4);

			// check board state
			if (boardState == 1) {
				if (!logic.started) {
					if (!logic.hasPendingStep()) {
						if (GameActivity.save.effectSoundOn) {
							GameAssets.stageClearSound.play(1.0F);
						}
						onLevelResult(COMPLETE);
					} else {
						logic.firstTurn = false;
					}
				}
			} else if (logic.firstTurn && logic.isActivePiecePlaced()) {
				PuzzleBoard board = logic.layers[0];
				board.hintCursorX = board.selectionEndX;
				board.hintCursorY = board.selectionEndY;
				logic.activeType--;
				logic.highlightMatches();
			}
		}
		return boardState;
	}

	private void updateWinEffects(float delta) {
		// spawnTimer keeps counting in every case, and updateHintGlow also reads it.
		float time = spawnTimer += delta;
		Counter[] progress = GameActivity.save.stageUnlocks;
		int stage = levelMap.stage;
		// fireworks keep going once the whole stage is cleared
		if (progress[stage].count == rankInfos[stage].levelCount && time > spawnThreshold * 0.1F) {
			spawnTimer = 0.0F;
			Random random = GameActivity.random;
			spawnThreshold = random.nextInt(12) + 7;
			// One flip sets both signs: false puts the launch point at positive x and y, true at
			// negative x and y, so launches appear in two opposite quadrants.
			boolean flip = random.nextBoolean();
			float x = random.nextInt(200) * (flip ? -1 : 1);
			float y = random.nextInt(250) * (!flip ? 1 : -1);
			float spread = random.nextInt(15) + 10;
			logic.launchParticles(x - spread, spread + y, x, y);
		}
		float slide;
		// winSlide starts off the left edge, for example -198 - 320 * 0.703 = -423, and eases
		// toward 11. Once past 10 it fires one burst and then eases back to 0 at rate 15, where it
		// stays.
		if (!burstDone) {
			if (!(winSlide <= 10.0F)) {
				logic.launchParticles(-25.0F, -75.0F, 0.0F, -100.0F);
				burstDone = true;
				return;
			}
			slide = winSlide + (11.0F - winSlide) * delta * 12.0F;
		} else {
			if (winSlide <= 0.0F) {
				winSlide = 0.0F;
				return;
			}
			slide = winSlide + (0.0F - winSlide) * delta * 15.0F;
		}
		winSlide = slide;
	}

	private void updatePulse(float dt) {
		if (!pulseShrinking) {
			// At the capped delta each step is about 0.0007, so one swing from 0.98 to 1.02 takes
			// about 1.08 s of game time.
			pulseScale += 0.037f * dt;
			if (pulseScale >= 1.02f) {
				pulseShrinking = true;
			}
		} else {
			pulseScale -= 0.037f * dt;
			if (pulseScale <= 0.98f) {
				pulseShrinking = false;
			}
		}
	}

	/**
	 * Runs once, from the intro. The player's country code is set from countryCode before progress
	 * is loaded and the music setting applied.
	 */
	private void startGame() {
		resetTransitions();
		// sessionTime is reset here and nowhere else in this class.
		sessionTime = 0.0F;
		resetPulse();
		// registerAreas runs before progress loads and before HOME enables any button ids.
		layout.registerAreas();
		GameAssets.particlePool.countryCode = TokenParser.parse(countryCode);
		onResumed();
		loadProgress();
	}

	private void setupLevel(boolean next) {
		// The title is 1-based; level index 0 shows as "Level 1".
		levelTitle = "Level " + (logic.level + 1);
		bonusShown = false;
		// Each new or retried level clears the bonus and ad state of the previous result.
		adRewardState = 0;
		logic.reset();
		logic.setActive(next);
	}

	public void onResumed() {
	}

	/**
	 * Records a cleared level. count grows only when the level just played is the first
	 * uncleared one, so replaying earlier levels adds nothing, and it never passes the stage's
	 * levelCount. 100 cleared levels unlock the next stage; stageIndex < 7 keeps stageIndex + 1
	 * within the 8 ranks.
	 */
	public void onLevelResult(int result) {
		if (result == COMPLETE) {
			SaveData saveData = GameActivity.save;
			Counter[] progress = saveData.stageUnlocks;
			int stageIndex = levelMap.stage;
			if (progress[stageIndex].count < rankInfos[stageIndex].levelCount
					&& progress[stageIndex].count == logic.level) {
				progress[stageIndex].count++;
			}
			saveData.backupDifficulty = stageIndex;
			if (progress[stageIndex].count >= 100 && stageIndex < 7) {
				rankInfos[stageIndex + 1].unlocked = true;
			}

			// The analytics event carries the stage name joined with the new cleared count, and is
			// sent only when analytics has been set up.
			if (GameActivity.analytics != null) {
				String stage = levelMap.text
						+ GameActivity.save.stageUnlocks[levelMap.stage].count;
				Bundle bundle = new Bundle();
				bundle.putString("clear_stage", stage);
				GameActivity.analytics.a("stage_status", bundle);
			}

			timer = 0.0F;
			rankInfos[levelMap.stage].updateProgress(levelMap.stage);
			// Places the panel parts off the left edge for updateWinEffects to slide in; the value
			// depends on widthScale so it clears any screen width.
			winSlide = -198.0F - widthScale * 320.0F;
			spawnTimer = 0.0F;
			// With spawnThreshold 12 and spawnTimer 0, the first firework on a fully cleared stage
			// comes after 1.2 s.
			spawnThreshold = 12;
			burstDone = false;
			scoreSubmitRequested = true;
			achievementSyncRequested = true;
			saveRequested = true;
			setState(RESULT);
		}
		// These last two steps run for every result, so any result value opens the result screen.
		achievementSyncRequested = true;
		setState(RESULT);
	}

	public void updatePauseMenu() {
		if (!pauseOpen) {
			return;
		}
		// EXIT leaves for the level grid, while PLAY ON and the X both close the panel through
		// togglePause.
		slideMenu(frameDelta);
		if (layout.input.wasClicked(layout.panelConfirmId)) {
			// pauseOpen is cleared directly, and the setState inside openLevelBrowser then enables
			// the grid's buttons.
			pauseOpen = false;
			openLevelBrowser();
		}
		if (layout.input.wasClicked(layout.panelCancelId)) {
			togglePause();
		}
		if (layout.input.wasClicked(layout.panelCloseId)) {
			togglePause();
		}
	}

	public void updateQuitPanel() {
		if (!quitOpen) {
			return;
		}

		slideMenu(frameDelta);
		// Confirm only raises quitConfirmed; the panel stays open and its buttons stay enabled.
		if (layout.input.wasClicked(layout.panelConfirmId)) {
			quitConfirmed = true;
		}
		if (layout.input.wasClicked(layout.panelCloseId)) {
			toggleQuit();
		}
	}

	public void updateResultInput() {
		// The board logic keeps updating on the result screen, so its effects and particles go on
		// moving under the panel.
		logic.update(frameDelta);
		updateWinEffects(frameDelta);
		updatePulse(frameDelta);
		if (layout.input.wasClicked(layout.resultMenuButtonId)) {
			logic.stopEffects();
			openLevelBrowser();
		}
		Button[] buttons = layout.input.buttons;
		int adIndex = layout.adButtonId;
		// The ad button's release is read by hand. A click sound and a request follow only on a
		// bonus stage, and bonusShown stops a second request.
		if (buttons[adIndex].released) {
			buttons[adIndex].released = false;
			if (isBonusStage() && canShowAd()) {
				if (GameActivity.save.effectSoundOn) {
					GameAssets.clickSound.play(0.7F);
				}
				if (!bonusShown) {
					adRequested = true;
				}
			}
		}
		if (layout.input.wasClicked(layout.resultNextButtonId)) {
			// isBonusStage reads the count that onLevelResult has already raised: with rewardStage
			// 5, clearing level index 4 raises count to 5, so Next sets bonusClaimed instead of
			// advancing.
			if (isBonusStage()) {
				logic.stopEffects();
				checkReviewRequest();
				bonusClaimed = true;
			} else {
				logic.stopEffects();
				advanceLevel();
			}
		}
	}

	public void updateResult() {
		updateResultInput();
		if (rewardOpen) {
			updateRewardPanel();
		}
		logic.updateBlink(frameDelta);
		// updateHintGlow only reacts once spawnTimer has passed 3 s and hintCount is above 0.
		updateHintGlow();
	}

	public void updateSettings() {
		updatePulse(frameDelta);
		// At 7 per second with a capped delta of 0.019, menuAnim reaches 1 after about 8 frames.
		if (menuAnim >= 1.0F) {
			menuAnim = 1.0F;
		} else {
			menuAnim += frameDelta * 7.0F;
		}
		if (layout.input.wasClicked(layout.topLeftButtonId)) {
			setState(HOME);
		}
		if (layout.input.wasClicked(layout.soundButtonId)) {
			// Flips the setting on GameActivity.save directly; this method does not call saveLocal().
			GameActivity.save.effectSoundOn ^= true;
			saveRequested = true;
		}
		if (layout.input.wasClicked(layout.musicButtonId)) {
			// The compound assignment returns the new value, so musicOn holds the setting after
			// the flip.
			boolean musicOn = GameActivity.save.musicOn ^= true;
			if (musicOn) {
				GameAssets.happinessMusic.play();
			} else {
				GameAssets.happinessMusic.pause();
			}
			saveRequested = true;
		}
		if (layout.input.wasClicked(layout.loginButtonId)) {
			// The same button logs out when signed in and logs in otherwise; this method only
			// raises flags.
			if (GameActivity.signedIn) {
				logoutRequested = true;
			} else {
				loginRequested = true;
			}
		}
		if (layout.input.wasClicked(layout.moreGamesButtonId)) {
			moreGamesRequested = true;
		}
	}

	public void updateRewardPanel() {
		slideMenu(frameDelta);
		// OK acts only once bonusShown is true. The return after an OK click stops the X from also
		// being checked in the same frame.
		if (layout.input.wasClicked(layout.shopButtonId)) {
			if (bonusShown) {
				toggleReward();
				logic.stopEffects();
				checkReviewRequest();
				advanceLevel();
			}
			return;
		}

		// The X always closes the panel and moves on, whether or not the bonus was shown.
		if (layout.input.wasClicked(layout.closeIconId)) {
			toggleReward();
			logic.stopEffects();
			checkReviewRequest();
			advanceLevel();
		}
	}

	public void updateShop() {
		// The X closes the shop. Each pack entry sets pendingAction only when skuDetails has
		// entries, and each handled click returns before the next check.
		if (shopOpen) {
			slideMenu(frameDelta);
			if (layout.input.wasClicked(layout.stageIconId)) {
				toggleShop();
				return;
			}
			if (layout.input.wasClicked(layout.stageLabelTopId)) {
				if (GameActivity.skuDetails.size() > 0) {
					pendingAction = 1;
				}
				return;
			}
			if (layout.input.wasClicked(layout.stageLabelMidId)) {
				if (GameActivity.skuDetails.size() > 0) {
					pendingAction = 2;
				}
				return;
			}
			if (layout.input.wasClicked(layout.stageLabelLowId)) {
				if (GameActivity.skuDetails.size() > 0) {
					pendingAction = 3;
				}
				return;
			}
			if (layout.input.wasClicked(layout.stageLabelBottomId) && GameActivity.skuDetails.size() > 0) {
				pendingAction = 4;
			}
		}
	}

	public void updateLevelSelect() {
		Button[] btns = layout.input.buttons;
		int touchIndex = layout.boardPanelId;
		int rank = 0;

		// Pressed
		if (btns[touchIndex].touchedDown) {
			btns[touchIndex].touchedDown = false;

			float curPosY = btns[touchIndex].touchY;
			// A press inside the list band, fieldY ± listHalfHeight, starts a drag that may still
			// turn out to be a tap; a press outside is kept for the release.
			if (curPosY < levelMap.fieldY + levelMap.listHalfHeight && curPosY > levelMap.fieldY - levelMap.listHalfHeight) {
				levelMap.isDragging = true;
				levelMap.tapPending = true;
				flingVelocityY = 0.0F;
			} else {
				levelMap.pressedOutside = true;
			}
		}
		if (btns[touchIndex].moved) {
			btns[touchIndex].moved = false;
			if (levelMap.isDragging) {
				float posX = btns[touchIndex].touchX, prevPosX = btns[touchIndex].startX;
				float posY = btns[touchIndex].touchY;
				float deltaY = btns[touchIndex].startY - posY;
				// Moving more than 10 units on either axis turns the press into a drag. Scroll
				// follows the finger from where the drag started, so dragging up by 50 adds 50 to
				// scrollY.
				if (Math.abs(deltaY) > 10.0F || Math.abs(prevPosX - posX) > 10.0F) {
					levelMap.tapPending = false;
					levelMap.scrollY = levelMap.dragStartScrollY + deltaY;
				}
			}
		}
		if (btns[touchIndex].released) { // for handling click in release event
			btns[touchIndex].released = false;
			float posX = btns[touchIndex].touchX;
			float posY = btns[touchIndex].touchY;
			levelMap.isDragging = false;
			if (levelMap.tapPending) {
				levelMap.tapPending = false;
				// Rows are 125 units apart, and the int cast truncates toward zero. With firstRowY
				// + fieldY = 0 and scroll 0, a tap at y from -118 to 6 gives row 0 and 7 to 131
				// gives row 1.
				int row = (int) ((posY + levelMap.dragStartScrollY - levelMap.firstRowY - levelMap.fieldY + 118.0F)
						/ 125.0F);
				if (row >= 0) {
					rank = row;
				}
				if (rank > 7) {
					rank = 7;
				}
				// Only unlocked stages open; tapping a locked one does nothing.
				if (rankInfos[rank].unlocked) {
					if (GameActivity.save.effectSoundOn) {
						GameAssets.clickSound.play(0.35F);
					}
					levelMap.stage = rank;
					levelMap.text = rankInfos[rank].rankName;
					setStageProgress(rank, GameActivity.save.stageUnlocks[rank].count);
					setState(LEVEL_BROWSER);
				}
			} else if (levelMap.pressedOutside) {
				levelMap.pressedOutside = false;
				if (GameActivity.save.effectSoundOn) {
					GameAssets.clickSound.play(0.35F);
				}
				// A release that started outside the list acts on its x: the right half opens the
				// shop and the left half returns home.
				if (posX > 0.0F) {
					toggleShop();
				} else {
					setState(HOME);
				}
			}

			// Storing the scroll here makes the next drag start from where this one ended.
			levelMap.dragStartScrollY = levelMap.scrollY;
		}

		if (!levelMap.isDragging) {
			// spring back when scrolled past either end
			float scroll = levelMap.scrollY;
			// Above the top, the list eases back to 0 at 15 times frameDelta per frame and loses
			// its fling. The bottom limit is (stageCount - visibleRows) * 125 + 20; 8 items with 5.7
			// visible give 307.5.
			if (scroll < 0.0F) {
				flingVelocityY = 0.0F;
				levelMap.scrollY = scroll + -scroll * frameDelta * 15.0F;
			} else {
				int count = levelMap.stageCount;
				float visible = levelMap.visibleRows;
				if (scroll > (count - visible) * 125.0F + 20.0F) {
					flingVelocityY = 0.0F;
					levelMap.scrollY = scroll + ((count - visible) * 125.0F + 20.0F - scroll) * frameDelta * 10.0F;
				}
			}
			// momentum scrolling
			float velocity = flingVelocityY;
			float scrolled = levelMap.scrollY = levelMap.scrollY - velocity / 1.5F;
			flingVelocityY = velocity * 0.92F;
			levelMap.dragStartScrollY = scrolled;
			// Horizontal
			if (Math.abs(-levelMap.phase * 640 * widthScale - levelMap.offsetX) < 2.0F) {
				levelMap.offsetX = -(levelMap.phase * 640 * widthScale);
			} else {
				levelMap.offsetX = levelMap.offsetX
						+ (-levelMap.phase * 640 * widthScale - levelMap.offsetX) * frameDelta * 10.0F;
			}
			levelMap.dragStartOffsetX = levelMap.offsetX;
		}
		if (shopOpen) {
			updateShop();
		}
	}

	public void updateLevelBrowser() {
		Button btn = layout.input.buttons[layout.boardPanelId];
		float velocity = flingVelocityX;
		// Fling speeds within ±100 are zeroed; larger ones lose 5 percent each frame.
		if (!(velocity > 100.0F) && !(velocity < -100.0F)) {
			flingVelocityX = 0.0F;
		} else {
			flingVelocityX = velocity * 0.95F;
		}

		if (btn.released) {
			float prevX = btn.startX;
			float posX = btn.touchX;
			tap: {
				// A release counts as a tap only when it moved less than 5 units on both axes.
				if (prevX - posX < 5.0F && posX - prevX < 5.0F) {
					float prevY = btn.startY;
					float posY = btn.touchY;
					if (prevY - posY < 5.0F && posY - prevY < 5.0F) {
						// tap on level browser grid
						if (posX > -192.0F && posX < 192.0F && posY > -240.0F && posY < 240.0F) {
							// Tiles are 96 units wide from x -192 to 192 and y -240 to 240: x =
							// -100 gives column 0, x = 50 gives column 2, and y from -240 to -144
							// gives row 0.
							int column = (int) (posX / 96.0F + 2.0F);
							int row = (int) (posY / 96.0F + 2.5F);
							if (column < 0) {
								column = 0;
							}
							if (column > 3) {
								column = 3;
							}
							if (row < 0) {
								row = 0;
							}
							if (row > 4) {
								row = 4;
							}
							logic.level = levelIndexAt(column, row);
							SaveData saveData = GameActivity.save;
							int stage = levelMap.stage;
							int cleared = saveData.stageUnlocks[stage].count;
							int level = logic.level;
							// A level can be played when its index is at most the cleared count,
							// which covers every cleared level plus the first uncleared one, and
							// is below levelCount.
							if (cleared >= level && level < rankInfos[stage].levelCount) {
								if (saveData.effectSoundOn) {
									GameAssets.clickSound.play(0.35F);
								}
								logic.stage = levelMap.stage;
								setupLevel(false);
								setState(PLAY_BOARD);
							}
							break tap;
						}
						// page arrows at the top
						if (posY > 300.0F) {
							RankInfo info = rankInfos[levelMap.stage];
							if (posX < 0.0F) {
								if (info.currentPage <= 0) {
									break tap;
								}
								info.currentPage--;
							} else {
								if (info.currentPage >= info.pageCount - 1) {
									break tap;
								}
								info.currentPage++;
							}
							if (GameActivity.save.effectSoundOn) {
								GameAssets.clickSound.play(0.35F);
							}
							break tap;
						}
						// tap on the bottom bar
						if (posY < -312.0F && posY > -400.0F) {
							float scale = widthScale;
							if (posX < -320.0F * scale + 86.5F) {
								if (GameActivity.save.effectSoundOn) {
									GameAssets.clickSound.play(0.35F);
								}
								setState(LEVELSELECT);
							} else if (posX > scale * 320.0F - 156.5F) {
								if (GameActivity.save.effectSoundOn) {
									GameAssets.clickSound.play(0.35F);
								}
								toggleShop();
							}
						}
						break tap;
					}
				}
				// Dragging to change page
				float fling = flingVelocityX;
				// Only a slow release turns the page by drag distance; a fast fling turns it in
				// the auto-position branch below.
				if (fling > -1425.0F && fling < 1425.0F) {
					float dragX = prevX - posX;
					// The drag must be longer than half the view width, 320 * widthScale, to turn
					// a page; dragging left (positive dragX) goes forward.
					if (Math.abs(dragX) > widthScale * 320.0F) {
						RankInfo info = rankInfos[levelMap.stage];
						if (dragX > 0.0F) {
							if (info.currentPage < info.pageCount - 1) {
								info.currentPage++;
							}
						} else if (dragX < 0.0F) {
							if (info.currentPage > 0) {
								info.currentPage--;
							}
						}
					}
				}
			}
			btn.released = false;
		}
		if (btn.pressed) {
			float posY = btn.touchY;
			if (posY > -240.0F && posY < 240.0F) {
				// While pressed within the grid's height, the grid follows the finger from its
				// last resting offset.
				courseMap.offsetX = courseMap.dragStartOffsetX - (btn.startX - btn.touchX);
			}
		} else {
			// Auto position
			float posY = btn.touchY;
			if (posY > -240.0F && posY < 240.0F) {
				float fling = flingVelocityX;
				RankInfo info = rankInfos[levelMap.stage];
				// A leftward fling, with negative velocity, goes forward a page and a rightward
				// one goes back, clamped to the first and last pages.
				if (fling <= -1425.0F) {
					if (info.currentPage < info.pageCount - 1) {
						info.currentPage++;
					}
				} else if (fling >= 1425.0F) {
					if (info.currentPage > 0) {
						info.currentPage--;
					}
				}
			}
			float fling = flingVelocityX;
			flingVelocityX = fling + fling / 50.0F;
			int page = rankInfos[levelMap.stage].currentPage;
			// Eases the grid toward the current page at -page * 640 * widthScale, and snaps once
			// within 2 units.
			if (Math.abs(-page * 640 * widthScale - courseMap.offsetX) < 2.0F) {
				courseMap.offsetX = -(page * 640 * widthScale);
			} else {
				courseMap.offsetX = courseMap.offsetX
						+ (-page * 640 * widthScale - courseMap.offsetX) * frameDelta * 10.0F;
			}
			courseMap.dragStartOffsetX = courseMap.offsetX;
		}
		if (shopOpen) {
			updateShop();
		}
	}

	public void updateFloatingText() {
		floatLabel.update(frameDelta);
	}

	public void updateUpdatePanel() {
		slideMenu(frameDelta);
		if (layout.input.wasClicked(layout.panelConfirmId)) {
			updateRequested = true;
			return;
		}
		if (layout.input.wasClicked(layout.panelCancelId)) {
			toggleUpdatePanel();
			return;
		}
		if (layout.input.wasClicked(layout.panelCloseId)) {
			toggleUpdatePanel();
		}
	}

	public void drawBackground() {
		batch.begin(GameAssets.boardTexture);
		// The background is stretched to widthScale * 640 / 480 across, so it widens with the
		// screen.
		batch.draw(0.0F, 0.0F, widthScale * 640.0F / 480.0F, 1.49F, GameAssets.boardFrame);
		batch.end();
	}

	public void drawCoinFlight() {
		batch.begin(GameAssets.uiTexture);
		// Only active sparks are drawn; updateSparks clears active as each coin reaches the
		// counter.
		for (int i = 0; i < sparkCount; i++) {
			Spark spark = sparks[i];
			if (spark.active) {
				batch.drawRotated(spark.x, spark.y, spark.scale, spark.scale, spark.angle, GameAssets.coinIcon);
			}
		}
		Button btn = layout.input.buttons[layout.bottomLeftFrameId];
		batch.draw(widthScale * 320.0F - 70.5F, btn.y - 3.0F, 1.0F, 1.0F, GameAssets.barFrame);
		// The coin icon sits 49 units left of the counter frame, which is where updateSparks sends
		// the flying coins.
		batch.draw(widthScale * 320.0F - 70.5F - 49.0F, btn.y, 0.53F, 0.53F, GameAssets.coinIcon);
		textBuilder.setLength(0);
		textBuilder.append((int) displayCoins);
		GameAssets.textRenderer.draw(batch, textBuilder.toString(), widthScale * 320.0F - 70.5F + 7.0F, btn.y - 1.0F, 0.45F);
		batch.end();
	}

	/**
	 * HUD over the board. The third button is drawn as next-level once logic.levelCleared is set
	 * and as the hint button otherwise, matching updateBoard.
	 */
	public void drawBoardHud() {
		batch.begin(GameAssets.uiTexture);
		float hintGrow = 0.0F;

		// back button
		Button btn = layout.input.buttons[layout.bottomLeftFrameId];
		// HUD buttons grow by 7 percent of uiScale while pressed, so the press feedback scales
		// with the HUD.
		float pressGrow = btn.pressed ? uiScale * 0.07F : 0.0F;
		batch.draw(btn.x, btn.y, uiScale * 0.5F + pressGrow, uiScale * 0.5F + pressGrow, GameAssets.modeButtons[0]);
		batch.draw(btn.x, btn.y - 2.0F, uiScale * 0.55F + pressGrow, uiScale * 0.55F + pressGrow, GameAssets.buttonIcons[0]);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, uiScale * 0.5F + pressGrow, uiScale * 0.5F + pressGrow, GameAssets.pressGlows[0]);
		}
		GameAssets.textRenderer.draw(batch, levelTitle, 0.0F, btn.y - 3.0F, 0.5F);

		// retry button
		btn = layout.input.buttons[layout.bottomMidFrameId];
		pressGrow = btn.pressed ? uiScale * 0.07F : 0.0F;
		batch.draw(btn.x, btn.y, uiScale * 0.5F + pressGrow, uiScale * 0.5F + pressGrow, GameAssets.modeButtons[1]);
		batch.draw(btn.x - 2.0F, btn.y - 2.0F, uiScale * 0.5F + pressGrow, uiScale * 0.5F + pressGrow,
				GameAssets.buttonIcons[2]);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, uiScale * 0.5F + pressGrow, uiScale * 0.5F + pressGrow, GameAssets.pressGlows[0]);
		}

		if (logic.levelCleared) {
			// next level button
			btn = layout.input.buttons[layout.bottomRightFrameId];
			if (btn.pressed) {
				hintGrow = uiScale * 0.07F;
			}
			batch.draw(btn.x, btn.y, uiScale * 0.5F + hintGrow, uiScale * 0.5F + hintGrow,
					GameAssets.modeButtons[2]);
			batch.draw(btn.x, btn.y - 2.0F, uiScale * 0.5F + hintGrow, uiScale * 0.5F + hintGrow,
					GameAssets.buttonIcons[1]);
			if (btn.pressed) {
				batch.draw(btn.x, btn.y, uiScale * 0.5F + hintGrow, uiScale * 0.5F + hintGrow,
						GameAssets.pressGlows[0]);
			}
		} else {
			// hint button
			btn = layout.input.buttons[layout.bottomRightFrameId];
			if (btn.pressed) {
				hintGrow = uiScale * 0.07F;
			}
			batch.draw(btn.x, btn.y, uiScale * 0.5F + hintGrow, uiScale * 0.5F + hintGrow,
					GameAssets.modeButtons[0]);
			batch.draw(btn.x + 20.0F, btn.y + 20.0F, uiScale * 0.27F + hintGrow, uiScale * 0.27F + hintGrow,
					GameAssets.hintBadge);
			batch.draw(btn.x + 1.0F, btn.y - 2.0F, uiScale * 0.5F + hintGrow, uiScale * 0.5F + hintGrow,
					GameAssets.trophyIcon);
			// Shows the hint cost of the current layer on the badge; spendHintGold subtracts the
			// same layer's hintCost.
			GameAssets.textRenderer.draw(batch, logic.layers[logic.layerIndex].hintCostText, btn.x + 20.0F, btn.y + 22.0F,
					hintGrow + 0.37F);
			if (btn.pressed) {
				batch.draw(btn.x, btn.y, uiScale * 0.5F + hintGrow, uiScale * 0.37F + hintGrow,
						GameAssets.pressGlows[0]);
			}
			if (popupActive) {
				// The popup coin and text rise by popupTimer, which runs from 0 to 12 units over
				// 1.2 s.
				batch.draw(btn.x - 54.0F, btn.y - popupTimer, uiScale * 0.5F, uiScale * 0.5F, GameAssets.coinIcon);
				GameAssets.textRenderer.draw(batch, popupText, btn.x - 54.0F, btn.y + 30.0F - popupTimer, 0.6F);
			}
		}
		batch.end();
	}

	/**
	 * Pause panel. panelOffsetX is added to each x so the panel slides in sideways. The dim layer is
	 * drawn first at half strength.
	 */
	public void drawPauseMenu() {
		GL10 gl = graphics.getGL();
		float xOffset = panelOffsetX;
		gl.glColor4f(0.5F, 0.5F, 0.5F, 0.5F);
		batch.begin(GameAssets.boardTexture);
		batch.draw(0.0F, 0.0F, widthScale * 64.0F, 80.0F, GameAssets.dimOverlay);
		batch.end();

		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		float centerX = xOffset + 0.0F;
		batch.draw(centerX, baseY, 0.94F * aspectRatio, 0.8F, GameAssets.boardBackdrop);
		batch.end();

		batch.begin(GameAssets.uiTexture);
		batch.draw(xOffset + -2.0F, baseY - 279.5F + 75.0F, 1.0F, 1.0F, GameAssets.ribbonBanner);

		Button btn = layout.input.buttons[layout.panelCancelId];
		float pressGrow = btn.pressed ? 0.07F : 0.0F;
		float width = pressGrow + 1.2F;
		batch.draw(btn.x + xOffset, btn.y, width, pressGrow + 1.0F, GameAssets.menuButtons[1]);
		GameAssets.textRenderer.draw(batch, "PLAY ON", btn.x + xOffset, btn.y, 0.6F);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, width, pressGrow + 1.1F, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.panelConfirmId];
		pressGrow = btn.pressed ? 0.07F : 0.0F;
		width = pressGrow + 1.2F;
		batch.draw(btn.x + xOffset, btn.y, width, pressGrow + 1.0F, GameAssets.playButton);
		GameAssets.textRenderer.draw(batch, "EXIT", btn.x + xOffset, btn.y, 0.6F);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, width, pressGrow + 1.1F, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.panelCloseId];
		pressGrow = btn.pressed ? 0.07F : 0.0F;
		float size = pressGrow + 0.43F;
		batch.draw(btn.x + xOffset, btn.y, size, size, GameAssets.modeButtons[0]);
		batch.draw(btn.x + xOffset, btn.y - 2.0F, size, size, GameAssets.buttonIcons[6]);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y, 0.5F, 0.5F, GameAssets.pressGlows[0]);
		}
		GameAssets.textRenderer.draw(batch, "Confirm Exit", centerX, baseY - 279.5F + 75.0F, 0.7F);
		batch.end();
		// The question text comes from app resources, so it follows the device language.
		textRenderer.drawText(centerX, baseY - 100.0F, context.getResources().getString(R.string.WantQuitLevel), 0,
				25);
	}

	public void drawWinPanel() {
		GL10 gl = graphics.getGL();
		batch.begin(GameAssets.boardTexture);
		batch.draw(0.0F, 0.0F, widthScale * 64.0F, 80.0F, GameAssets.resultBackdrop);
		batch.end();

		batch.begin(GameAssets.uiTexture);
		// The second panelBackground uses a negative x scale to mirror the first; both breathe
		// opposite to the ribbon through 1 / pulseScale.
		batch.draw(pulseScale + 0.0F, -50.0F - pulseScale, 1.0F / pulseScale * 1.6F, pulseScale * 1.6F,
				GameAssets.panelBackground);
		batch.draw(pulseScale + 0.0F, -50.0F - pulseScale, 1.0F / pulseScale * -1.6F, pulseScale * 1.6F,
				GameAssets.panelBackground);
		batch.draw(-10.0F + winSlide, -100.0F, pulseScale * 1.1F, 1.0F / pulseScale * 1.1F, GameAssets.ribbonBanner);

		Counter[] progress = GameActivity.save.stageUnlocks;
		int stage = levelMap.stage;
		// "CLEAR!" shows while the stage still has uncleared levels; once all are cleared, the
		// three-line message shows instead.
		if (progress[stage].count < rankInfos[stage].levelCount) {
			GameAssets.textRenderer.draw(batch, "CLEAR!", winSlide + 0.0F, -98.0F, pulseScale * 1.0F);
		} else {
			GameAssets.textRenderer.draw(batch, "ALL LEVEL", winSlide + 0.0F, -250.0F, pulseScale * 0.9F);
			GameAssets.textRenderer.draw(batch, "COMPLETE!!", winSlide + 0.0F, -200.0F, pulseScale * 0.9F);
			GameAssets.textRenderer.draw(batch, "CONGRATULATION!", winSlide + 2.0F, -100.0F, pulseScale * 0.58F);
		}

		Button btn = layout.input.buttons[layout.resultMenuButtonId];
		float adBump = 0.1F;
		float pressGrow = btn.pressed ? 0.1F : 0.0F;
		float size = pressGrow + 0.9F;
		batch.draw(btn.x + winSlide, btn.y, size, size, GameAssets.modeButtons[0]);
		batch.draw(btn.x + 2.0F + winSlide, btn.y - 3.0F, pressGrow + 1.0F, pressGrow + 1.0F, GameAssets.buttonIcons[0]);
		if (btn.pressed) {
			batch.draw(btn.x + winSlide, btn.y, size, size, GameAssets.pressGlows[0]);
		}

		btn = layout.input.buttons[layout.resultNextButtonId];
		pressGrow = btn.pressed ? 0.1F : 0.0F;
		batch.draw(btn.x + winSlide, btn.y, pulseScale * 0.9F + pressGrow, 1.0F / pulseScale * 0.9F + pressGrow,
				GameAssets.modeButtons[2]);
		batch.draw(btn.x + winSlide, btn.y - 3.0F, pulseScale * 0.9F + pressGrow, 1.0F / pulseScale * 0.9F + pressGrow,
				GameAssets.buttonIcons[1]);
		if (btn.pressed) {
			batch.draw(btn.x + winSlide, btn.y, pulseScale * 0.9F + pressGrow, 1.0F / pulseScale * 0.9F + pressGrow,
					GameAssets.pressGlows[0]);
		}

		batch.end();

		if (logic.effectsPlaying) {
			// All eight particles are drawn, each ending its own batch so that its alpha applies
			// to it alone; the star spins at 180 degrees per second of logic.elapsed.
			for (int i = 0; i < 8; i++) {
				Spark firework = logic.particles[i];
				float alpha = firework.life;
				float angle = logic.elapsed * 180.0F;
				gl.glColor4f(alpha, alpha, alpha, alpha);
				batch.drawRotated(firework.x, firework.y, 0.7F, 0.7F, angle, GameAssets.starIcon);
				batch.end();
			}
			gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		}

		// On bonus stages the badge always shows; the ad offer shows only until bonusShown and
		// when canShowAd allows it.
		if (isBonusStage()) {
			if (!layout.input.buttons[layout.adButtonId].pressed) {
				adBump = 0.0F;
			}
			batch.begin(GameAssets.boardTexture);
			batch.draw(winSlide + 0.0F, 35.0F, pulseScale * 1.0F + adBump, 1.0F / pulseScale * 1.0F + adBump,
					GameAssets.bonusBadge);
			batch.end();
			if (!bonusShown) {
				batch.begin(GameAssets.uiTexture);
				if (canShowAd()) {
					batch.draw(winSlide + widthScale * 105.0F, 90.0F, 0.39F, 0.39F, GameAssets.modeButtons[1]);
					batch.draw(widthScale * 105.0F + winSlide, 88.0F, 0.39F, 0.39F, GameAssets.buttonIcons[4]);
					GameAssets.textRenderer.draw(batch, "Watch video ad", winSlide + 0.0F, 125.0F, 0.4F);
					GameAssets.textRenderer.draw(batch, "get 5 Gold Block", winSlide + 0.0F, 147.0F, 0.4F);
				}
				batch.end();
			}
		}

		// Menu and Next labels come from app resources and slide with the panel.
		textRenderer.drawText(widthScale * -200.0F + 52.0F + winSlide, 278.5F,
				context.getResources().getString(R.string.Menu), 0, 20);
		textRenderer.drawText(widthScale * 200.0F - 52.0F + winSlide, 278.5F,
				context.getResources().getString(R.string.Next), 0, 20);

		if (loadingState == 1) {
			drawLoading();
		}
	}

	public void drawLoading() {
		// spinnerAngle grows 12 per second and is cut to an int before multiplying by 30, so the
		// spinner turns in 30-degree steps, 12 times per second.
		float angle = (int) (spinnerAngle += frameDelta * 12.0F) * 30;
		GL10 gl = graphics.getGL();
		batch.begin(GameAssets.boardTexture);
		gl.glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
		batch.draw(0.0F, 0.0F, widthScale * 64.0F, 80.0F, GameAssets.dimOverlay);
		batch.end();

		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		batch.drawRotated(0.0F, 0.0F, tileScale * 1.2F, tileScale * 1.2F, angle, GameAssets.loadingSpinner);
		batch.end();
		textRenderer.drawText(0.0F, 55.0F, "loading ...", 0, (int) (uiScale * 25.0F));
	}

	@Override
	public void pause() {
	}

	public void drawQuitPanel() {
		GL10 gl = graphics.getGL();
		float xOffset = panelOffsetX;
		gl.glColor4f(0.5F, 0.5F, 0.5F, 0.5F);
		batch.begin(GameAssets.boardTexture);
		batch.draw(0.0F, 0.0F, widthScale * 64.0F, 80.0F, GameAssets.dimOverlay);
		batch.end();

		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		float centerX = xOffset + 0.0F;
		batch.draw(centerX, baseY, 0.94F * aspectRatio, 0.8F, GameAssets.boardBackdrop);
		batch.end();

		batch.begin(GameAssets.uiTexture);
		batch.draw(xOffset + -2.0F, baseY - 279.5F + 75.0F, 1.0F, 1.0F, GameAssets.ribbonBanner);

		Button btn = layout.input.buttons[layout.panelConfirmId];
		float pressGrow = btn.pressed ? 0.07F : 0.0F;
		float width = pressGrow + 1.2F;
		batch.draw(btn.x + xOffset, btn.y, width, pressGrow + 1.0F, GameAssets.playButton);
		GameAssets.textRenderer.draw(batch, "QUIT", btn.x + xOffset, btn.y, 0.6F);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, width, pressGrow + 1.1F, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.panelCloseId];
		pressGrow = btn.pressed ? 0.07F : 0.0F;
		float size = pressGrow + 0.43F;
		batch.draw(btn.x + xOffset, btn.y, size, size, GameAssets.modeButtons[0]);
		batch.draw(btn.x + xOffset, btn.y - 2.0F, size, size, GameAssets.buttonIcons[6]);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y, 0.5F, 0.5F, GameAssets.pressGlows[0]);
		}
		GameAssets.textRenderer.draw(batch, "QUIT?", centerX, baseY - 279.5F + 75.0F, 0.7F);
		batch.end();
		// The question text comes from app resources.
		textRenderer.drawText(centerX, -25.5F, context.getResources().getString(R.string.QuestionPoweroff), 0, 25);
	}

	@Override
	public void dispose() {
		// Releases the text renderer and drops the batch's buffer; render must not run after this.
		if (textRenderer != null) {
			textRenderer.dispose();
		}
		if (batch != null) {
			batch.buffer = null;
		}
	}

	public void drawResult() {
		// The result screen draws the board first and the win panel over it, so the finished board
		// stays visible underneath.
		drawBoard();
		drawWinPanel();
		if (rewardOpen) {
			drawRewardPanel();
		}
	}

	/**
	 * Reward panel, laid out like the quit panel. OK lies on shopButtonId and scales with uiScale
	 * as that area does; X lies on closeIconId.
	 */
	public void drawRewardPanel() {
		GL10 gl = graphics.getGL();
		float xOffset = panelOffsetX;
		gl.glColor4f(0.5F, 0.5F, 0.5F, 0.5F);
		batch.begin(GameAssets.boardTexture);
		batch.draw(0.0F, 0.0F, widthScale * 64.0F, 80.0F, GameAssets.dimOverlay);
		batch.end();

		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		float centerX = xOffset + 0.0F;
		batch.draw(centerX, baseY, 0.94F * aspectRatio, uiScale, GameAssets.boardBackdrop);
		batch.end();

		batch.begin(GameAssets.uiTexture);
		batch.draw(xOffset + -2.0F, baseY - 279.5F + 75.0F, 1.0F, 1.0F, GameAssets.ribbonBanner);

		Button btn = layout.input.buttons[layout.shopButtonId];
		float pressGrow = btn.pressed ? 0.07F : 0.0F;
		float size = uiScale * 1.3F + pressGrow;
		batch.draw(btn.x + xOffset, btn.y, size, size, GameAssets.menuButtons[1]);
		GameAssets.textRenderer.draw(batch, "OK", btn.x + xOffset, btn.y, uiScale * 0.8F);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y, size, size, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.closeIconId];
		pressGrow = btn.pressed ? 0.07F : 0.0F;
		size = pressGrow + 0.43F;
		batch.draw(btn.x + xOffset, btn.y, size, size, GameAssets.modeButtons[0]);
		batch.draw(btn.x + xOffset, btn.y - 2.0F, size, size, GameAssets.buttonIcons[6]);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y, 0.5F, 0.5F, GameAssets.pressGlows[0]);
		}
		batch.end();
	}

	@Override
	public void render(float delta) {
		frameDelta = delta;
		// A 50 ms frame still animates as 19 ms; elapsed and totalTime add the raw delta.
		if (delta > 0.019F) {
			frameDelta = 0.019F;
		}
		elapsed += delta;
		GL10 gl = graphics.getGL();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

		switch (state) {
			case INTRO:
				updateIntro();
				drawSplash();
				break;
			case HOME:
				updateMainMenu();
				drawMainMenu();
				break;
			case LEVELSELECT:
				updateLevelSelect();
				drawStageGrid();
				break;
			case LEVEL_BROWSER:
				updateLevelBrowser();
				drawLevelGrid();
				break;
			case PLAY_BOARD:
				updateBoard();
				drawBoard();
				break;
			case RESULT:
				updateResult();
				drawResult();
				break;
			case MENU:
				updateSettings();
				drawSettings();
				break;
			default:
				break;
		}

		// Overlays run after the state's own drawing, so the floating label and coin flight appear
		// on every screen.
		if (floatLabel.isActive) {
			updateFloatingText();
			drawFloatingLabel();
		}

		if (sparksActive) {
			updateSparks(frameDelta);
			drawCoinFlight();
		}
		totalTime += delta;
	}

	public void drawSettings() {
		// Settings draw the home screen first and dim it, so the menu looks like a layer over
		// home.
		drawMainMenu();
		graphics.getGL().glColor4f(0.5F, 0.5F, 0.5F, 0.5F);
		batch.begin(GameAssets.boardTexture);
		batch.draw(0.0F, 0.0F, widthScale * 64.0F, 80.0F, GameAssets.dimOverlay);
		batch.end();
		graphics.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

		batch.begin(GameAssets.uiTexture);

		batch.drawAligned(widthScale * -320.0F + 72.0F - 53.0F, 325.0F, menuAnim * 1.3F, menuAnim * 1.12F, 1,
				GameAssets.retryButton);

		float bump = 0.05F;
		Button btn = layout.input.buttons[layout.topLeftButtonId];
		float pressGrow = btn.pressed ? 0.05F : 0.0F;
		batch.draw(btn.x, btn.y, pressGrow + 0.77F, pressGrow + 0.77F, GameAssets.modeButtons[1]);
		batch.draw(btn.x, btn.y - 4.0F, pressGrow + 0.65F, pressGrow + 0.65F, GameAssets.buttonIcons[5]);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y - 4.0F, pressGrow + 0.8F, pressGrow + 0.8F, GameAssets.pressGlows[0]);
		}

		btn = layout.input.buttons[layout.soundButtonId];
		pressGrow = btn.pressed ? 0.05F : 0.0F;
		batch.draw(btn.x, btn.y, menuAnim * 0.77F + pressGrow, menuAnim * 0.77F + pressGrow, GameAssets.modeButtons[2]);
		batch.draw(btn.x - 3.0F, btn.y - 4.0F, menuAnim * 0.6F + pressGrow, menuAnim * 0.6F + pressGrow, GameAssets.arrowLeft);
		// When effect sounds are off, an extra icon is drawn over the sound button; the music
		// button works the same way below.
		if (!GameActivity.save.effectSoundOn) {
			batch.draw(btn.x, btn.y - 4.0F, menuAnim * 0.8F + pressGrow, menuAnim * 0.8F + pressGrow, GameAssets.iconHome);
		}
		if (btn.pressed) {
			batch.draw(btn.x, btn.y - 4.0F, menuAnim * 0.6F + pressGrow, menuAnim * 0.6F + pressGrow,
					GameAssets.pressGlows[0]);
		}

		btn = layout.input.buttons[layout.musicButtonId];
		pressGrow = btn.pressed ? 0.05F : 0.0F;
		batch.draw(btn.x, btn.y, menuAnim * 0.77F + pressGrow, menuAnim * 0.77F + pressGrow, GameAssets.modeButtons[2]);
		batch.draw(btn.x - 3.0F, btn.y - 4.0F, menuAnim * 0.6F + pressGrow, menuAnim * 0.6F + pressGrow, GameAssets.arrowRight);
		if (!GameActivity.save.musicOn) {
			batch.draw(btn.x, btn.y - 4.0F, menuAnim * 0.8F + pressGrow, menuAnim * 0.8F + pressGrow, GameAssets.iconHome);
		}
		if (btn.pressed) {
			batch.draw(btn.x, btn.y - 4.0F, menuAnim * 0.6F + pressGrow, menuAnim * 0.6F + pressGrow,
					GameAssets.pressGlows[0]);
		}

		btn = layout.input.buttons[layout.loginButtonId];
		pressGrow = btn.pressed ? 0.05F : 0.0F;
		batch.draw(btn.x, btn.y, pressGrow + 1.2F, pressGrow + 1.2F, GameAssets.menuButtons[0]);
		batch.draw(btn.x - 70.0F, btn.y, 0.7F, 0.7F, GameAssets.shareIcon);
		// The small status badge and the label switch with the sign-in state.
		if (GameActivity.signedIn) {
			batch.draw(btn.x - 40.0F, btn.y + 20.0F, 0.2F, 0.2F, GameAssets.modeButtons[2]);
			GameAssets.textRenderer.draw(batch, "Logout", btn.x + 30.0F, btn.y, 0.6F);
		} else {
			batch.draw(btn.x - 40.0F, btn.y + 20.0F, 0.2F, 0.2F, GameAssets.modeButtons[0]);
			GameAssets.textRenderer.draw(batch, "Login", btn.x + 30.0F, btn.y, 0.6F);
		}

		btn = layout.input.buttons[layout.moreGamesButtonId];
		if (!btn.pressed) {
			bump = 0.0F;
		}
		batch.draw(btn.x, btn.y, bump + 1.2F, bump + 1.2F, GameAssets.menuButtons[0]);
		batch.draw(btn.x, btn.y, bump + 0.75F, bump + 0.75F, GameAssets.infoBanner);

		batch.end();
	}

	@Override
	public void resume() {
		// Textures are reloaded and the same GL state as in the constructor is set again.
		assets.reload();
		graphics.getGL().glEnable(GL10.GL_TEXTURE_2D);
		graphics.getGL().glEnable(GL10.GL_BLEND);
		graphics.getGL().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		onResumed();
	}

	public void drawShop() {
		GL10 gl = graphics.getGL();
		float xOffset = panelOffsetX;
		gl.glColor4f(0.5F, 0.5F, 0.5F, 0.5F);
		batch.begin(GameAssets.boardTexture);
		batch.draw(0.0F, 0.0F, widthScale * 64.0F, 80.0F, GameAssets.dimOverlay);
		batch.end();

		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		float centerX = xOffset + 0.0F;
		batch.draw(centerX, baseY, 0.94F * uiScale, 1.0F, GameAssets.boardBackdrop);
		batch.draw(centerX, baseY, uiScale * 400.0F, 1.0F, GameAssets.dividerTick);
		batch.draw(centerX, baseY - 120.5F, uiScale * 400.0F, 1.0F, GameAssets.dividerTick);
		batch.draw(centerX, baseY + 120.5F, uiScale * 400.0F, 1.0F, GameAssets.dividerTick);
		batch.draw(aspectRatio * -18.0F + xOffset, baseY + 120.5F + 60.25F + 2.0F, 0.5F, 0.5F,
				GameAssets.bannerImages[0]);
		batch.draw(aspectRatio * -18.0F + xOffset, baseY + 60.25F, 0.62F, 0.62F, GameAssets.bannerImages[1]);
		batch.draw(aspectRatio * -18.0F + xOffset, baseY - 60.25F, 0.68F, 0.68F, GameAssets.bannerImages[2]);
		batch.end();

		batch.begin(GameAssets.uiTexture);
		batch.draw(centerX, baseY - 279.5F + 10.0F, 1.0F, 0.85F, GameAssets.titleBanner);

		Button btn = layout.input.buttons[layout.stageIconId];
		float offY2 = btn.pressed ? 0.07F : 0.0F;
		float size = offY2 + 0.43F;
		batch.draw(btn.x + xOffset, btn.y, size, size, GameAssets.modeButtons[0]);
		batch.draw(btn.x + xOffset, btn.y - 2.0F, size, size, GameAssets.buttonIcons[6]);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y, 0.5F, 0.5F, GameAssets.pressGlows[0]);
		}

		btn = layout.input.buttons[layout.stageLabelTopId];
		offY2 = btn.pressed ? uiScale * 7.0F : 0.0F;
		batch.draw(btn.x + xOffset, btn.y + offY2, 0.55F, 0.55F, GameAssets.menuButtons[1]);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y + offY2, 0.5F, 0.5F, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.stageLabelMidId];
		offY2 = btn.pressed ? uiScale * 7.0F : 0.0F;
		batch.draw(btn.x + xOffset, btn.y + offY2, 0.55F, 0.55F, GameAssets.menuButtons[1]);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y + offY2, 0.5F, 0.5F, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.stageLabelLowId];
		offY2 = btn.pressed ? uiScale * 7.0F : 0.0F;
		batch.draw(btn.x + xOffset, btn.y + offY2, 0.55F, 0.55F, GameAssets.menuButtons[1]);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y + offY2, 0.5F, 0.5F, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.stageLabelBottomId];
		offY2 = btn.pressed ? uiScale * 7.0F : 0.0F;
		batch.draw(btn.x + xOffset, btn.y + offY2, 0.575F, 0.575F, GameAssets.playButton);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y + offY2, 0.5F, 0.5F, GameAssets.pressGlows[1]);
		}

		GameAssets.textRenderer.draw(batch, "98", aspectRatio * -150.0F + xOffset, baseY + 120.5F + 60.25F, 0.55F);
		GameAssets.textRenderer.draw(batch, "245", aspectRatio * -150.0F + xOffset, baseY + 60.25F, 0.55F);
		GameAssets.textRenderer.draw(batch, "441", aspectRatio * -150.0F + xOffset, baseY - 60.25F, 0.55F);
		GameAssets.textRenderer.draw(batch, "1078", aspectRatio * -150.0F + xOffset, baseY - 120.5F - 60.25F, 0.6F);

		// gold counter
		btn = layout.input.buttons[layout.bottomLeftFrameId];
		float scale = uiScale;
		float shift = 25.0F * scale;
		batch.draw(widthScale * 320.0F - 70.5F + shift, btn.y - 3.0F, scale * 1.0F, scale * 1.0F,
				GameAssets.barFrame);
		batch.draw(widthScale * 320.0F - 70.5F - 49.0F + shift, btn.y, uiScale * 0.53F, uiScale * 0.53F,
				GameAssets.coinIcon);
		GameAssets.textRenderer.draw(batch, GameActivity.save.goldText, widthScale * 320.0F - 70.5F + 7.0F + shift,
				btn.y - 1.0F, 0.45F);
		GameAssets.textRenderer.draw(batch, "Gold Block", centerX, baseY - 279.5F, 0.6F);
		batch.end();

		batch.begin(GameAssets.boardTexture);
		batch.draw(aspectRatio * -18.0F + xOffset, baseY - 120.5F - 60.25F, 0.85F, 0.85F,
				GameAssets.bannerImages[3]);
		batch.end();

		// prices
		btn = layout.input.buttons[layout.stageLabelTopId];
		offY2 = btn.pressed ? uiScale * 7.0F : 0.0F;
		this.textBuilder.setLength(0);
		// Each price uses the store's formatted price once skuDetails has entries, and a fixed
		// fallback text otherwise.
		if (GameActivity.skuDetails != null && GameActivity.skuDetails.size() > 0) {
			this.textBuilder.append(GameActivity.skuDetails.get("jaltebex.blockpuzzleultimate.goldblock55")
					.getOneTimePurchaseOfferDetails().getFormattedPrice());
		} else {
			this.textBuilder.append("US$2.75");
		}
		textRenderer.drawText(btn.x + xOffset, btn.y + offY2, this.textBuilder.toString(), 0, (int) (uiScale * 27.0F));

		btn = layout.input.buttons[layout.stageLabelMidId];
		offY2 = btn.pressed ? uiScale * 7.0F : 0.0F;
		this.textBuilder.setLength(0);
		if (GameActivity.skuDetails != null && GameActivity.skuDetails.size() > 0) {
			this.textBuilder.append(GameActivity.skuDetails.get("jaltebex.blockpuzzleultimate.goldblock115")
					.getOneTimePurchaseOfferDetails().getFormattedPrice());
		} else {
			this.textBuilder.append("US$5.5");
		}
		textRenderer.drawText(btn.x + xOffset, btn.y + offY2, this.textBuilder.toString(), 0, (int) (uiScale * 27.0F));

		btn = layout.input.buttons[layout.stageLabelLowId];
		offY2 = btn.pressed ? uiScale * 7.0F : 0.0F;
		this.textBuilder.setLength(0);
		if (GameActivity.skuDetails != null && GameActivity.skuDetails.size() > 0) {
			this.textBuilder.append(GameActivity.skuDetails.get("jaltebex.blockpuzzleultimate.goldblock260")
					.getOneTimePurchaseOfferDetails().getFormattedPrice());
		} else {
			this.textBuilder.append("US$11.5");
		}
		textRenderer.drawText(btn.x + xOffset, btn.y + offY2, this.textBuilder.toString(), 0, (int) (uiScale * 27.0F));

		btn = layout.input.buttons[layout.stageLabelBottomId];
		offY2 = btn.pressed ? uiScale * 7.0F : 0.0F;
		this.textBuilder.setLength(0);
		if (GameActivity.skuDetails != null && GameActivity.skuDetails.size() > 0) {
			this.textBuilder.append(GameActivity.skuDetails.get("jaltebex.blockpuzzleultimate.goldblock510")
					.getOneTimePurchaseOfferDetails().getFormattedPrice());
		} else {
			this.textBuilder.append("US$21.99");
		}
		textRenderer.drawText(btn.x + xOffset, btn.y + offY2, this.textBuilder.toString(), 0, (int) (uiScale * 29.0F));
	}

	@Override
	public void update(float delta) {
	}

	public void drawStageGrid() {
		drawBackground();
		batch.begin(GameAssets.uiTexture);
		for (int stageIndex = 0; stageIndex < 8; stageIndex++) {
			float scale = widthScale;
			// Each stage row is 125 units below the previous one, shifted by scrollY; an unlocked
			// stage uses menuButtons[1] and shows its progress bar.
			if (!(0.0F >= 640.0F * scale) && !(0.0F <= scale * -640.0F)) {
				int unlocked = rankInfos[stageIndex].unlocked ? 1 : 0;
				float rowY = stageIndex * 125.0F - levelMap.scrollY + levelMap.firstRowY;
				GameAssets.textRenderer.draw(batch, rankInfos[stageIndex].rankName, 0.0F, rowY - 17.5F, 0.3F);
				batch.draw(0.0F, rowY, 1.4F, 1.2F, GameAssets.menuButtons[unlocked]);
				if (unlocked != 0) {
					batch.draw(108.0F, rowY, 1.0F, 1.0F, GameAssets.barFrame);
					batch.drawProgress(108.0F, rowY, 1.0F, 1.0F, rankInfos[stageIndex].progress, 0,
							GameAssets.barFill);
					GameAssets.textRenderer.draw(batch, rankInfos[stageIndex].progressLabel, 110.0F, rowY + 1.0F, 0.35F);
					// "COMPLETE" shows at 620 cleared levels, the same count the home screen
					// treats as a finished stage.
					if (GameActivity.save.stageUnlocks[stageIndex].count == 620) {
						GameAssets.textRenderer.draw(batch, "COMPLETE", 0.0F, rowY + 22.5F, 0.35F);
					}
				} else {
					batch.draw(95.0F, rowY, 0.5F, 0.5F, GameAssets.bonusPanel);
				}
				GameAssets.textRenderer.drawLeft(batch, rankInfos[stageIndex].rankName, -135.0F, rowY,
						rankInfos[stageIndex].nameScale);
			}
		}
		batch.end();

		batch.begin(GameAssets.boardTexture);
		batch.draw(0.0F, -365.05F, widthScale * 640.0F / 480.0F, 1.49F, GameAssets.boardHeader);
		batch.end();

		batch.begin(GameAssets.uiTexture);
		Button btn = layout.input.buttons[layout.bottomLeftFrameId];
		batch.draw(btn.x, btn.y, uiScale * 0.5F, uiScale * 0.5F, GameAssets.modeButtons[0]);
		batch.draw(btn.x, btn.y - 2.0F, uiScale * 0.55F, uiScale * 0.55F, GameAssets.buttonIcons[0]);

		GameAssets.textRenderer.draw(batch, "BASIC", 0.0F, btn.y - 3.0F, 0.7F);
		float shift = 25.0F * uiScale;
		batch.draw(widthScale * 320.0F - 70.5F + shift, btn.y - 3.0F, uiScale * 1.0F, uiScale * 1.0F,
				GameAssets.barFrame);
		batch.draw(widthScale * 320.0F - 70.5F - 49.0F + shift, btn.y, uiScale * 0.53F, uiScale * 0.53F,
				GameAssets.coinIcon);
		batch.draw(widthScale * 320.0F - 70.5F - 49.0F - 18.0F + shift, btn.y + 18.0F, uiScale * 0.25F,
				uiScale * 0.25F, GameAssets.modeButtons[1]);
		batch.draw(widthScale * 320.0F - 70.5F - 49.0F - 18.0F + shift, btn.y + 18.0F - 2.0F, uiScale * 0.25F,
				uiScale * 0.25F, GameAssets.buttonIcons[4]);

		GameAssets.textRenderer.draw(batch, GameActivity.save.goldText, widthScale * 320.0F - 70.5F + 7.0F + shift,
				btn.y - 1.0F, 0.45F);

		batch.end();

		if (shopOpen) {
			drawShop();
		}
	}

	public void drawLevelGrid() {
		drawBackground();
		batch.begin(GameAssets.uiTexture);
		float offsetX = courseMap.offsetX;
		float page = 0.0F;
		int pass = 0;
		int levelNumber = 0;
		// The inner loops stop adding levels once levelNumber reaches levelCount. page changes
		// after each 20th level, so levels 1 to 20 use page 0 and level 21 starts page 1, 640 *
		// widthScale further right.
		while (pass < rankInfos[levelMap.stage].levelCount) {
			for (int row = 0; row < 5; row++) {
				for (int column = 0; column < 4; column++) {
					int stage = levelMap.stage;
					if (rankInfos[stage].levelCount > levelNumber) {
						float scale = widthScale;
						float tileX = (column - 2) * 96 + 48 + offsetX + 640.0F * page * scale;
						levelNumber++;
						// 20 levels per page
						if (levelNumber % 20 == 0) {
							page = levelNumber / 20;
						}
						// Tiles more than 40 units beyond either view edge are skipped.
						if (!(tileX < -320.0F * scale - 40.0F) && !(tileX > scale * 320.0F + 40.0F)) {
							Counter[] progress = GameActivity.save.stageUnlocks;
							int level = levelNumber - 1;
							float tileY = (row - 2.5F) * 96.0F + 48.0F;
							// The first uncleared level uses levelIcons[2], cleared levels use [1]
							// with their label, and later levels use [0] without a label.
							if (progress[stage].count >= level) {
								if (progress[stage].count == level) {
									batch.draw(tileX, tileY, 0.8F, 0.8F, GameAssets.levelIcons[2]);
								} else {
									batch.draw(tileX, tileY, 0.8F, 0.8F, GameAssets.levelIcons[1]);
								}
								GameAssets.textRenderer.draw(batch, rankInfos[levelMap.stage].levelLabels[level].label, tileX,
										tileY, 0.5F);
							} else {
								batch.draw(tileX, tileY, 0.8F, 0.8F, GameAssets.levelIcons[0]);
							}
						}
					}
				}
			}
			pass++;
		}
		if (rankInfos[levelMap.stage].currentPage > 0) {
			float scale = widthScale;
			// The expression equals -144, so the back arrow sits at x -144 and its negative x
			// scale mirrors the forward arrow.
			batch.draw(-(scale * 320.0F - (scale * 320.0F - 144.0F)), 320.0F, -0.5F, 0.5F, GameAssets.buttonIcons[3]);
		}
		RankInfo info = rankInfos[levelMap.stage];
		if (info.currentPage < info.pageCount - 1) {
			float scale = widthScale;
			batch.draw(scale * 320.0F - (scale * 320.0F - 144.0F), 320.0F, 0.5F, 0.5F, GameAssets.buttonIcons[3]);
		}

		Button btn = layout.input.buttons[layout.bottomLeftFrameId];
		batch.draw(btn.x, btn.y, uiScale * 0.5F, 0.5F * uiScale, GameAssets.modeButtons[0]);
		batch.draw(btn.x, btn.y - 2.0F, uiScale * 0.55F, uiScale * 0.55F, GameAssets.buttonIcons[0]);
		float shift = 25.0F * uiScale;
		batch.draw(widthScale * 320.0F - 70.5F + shift, btn.y - 3.0F, uiScale * 1.0F, uiScale * 1.0F,
				GameAssets.barFrame);
		batch.draw(widthScale * 320.0F - 70.5F - 49.0F + shift, btn.y, uiScale * 0.53F, uiScale * 0.53F,
				GameAssets.coinIcon);
		batch.draw(widthScale * 320.0F - 70.5F - 49.0F - 18.0F + shift, btn.y + 18.0F, uiScale * 0.25F,
				uiScale * 0.25F, GameAssets.modeButtons[1]);
		batch.draw(widthScale * 320.0F - 70.5F - 49.0F - 18.0F + shift, btn.y + 18.0F - 2.0F, uiScale * 0.25F,
				uiScale * 0.25F, GameAssets.buttonIcons[4]);
		GameAssets.textRenderer.draw(batch, levelMap.text, 0.0F, btn.y, rankInfos[levelMap.stage].nameScale);
		GameAssets.textRenderer.draw(batch, GameActivity.save.goldText, widthScale * 320.0F - 70.5F + 7.0F + shift,
				btn.y - 1.0F, 0.45F);
		batch.end();

		textBuilder.setLength(0);
		// The page indicator is 1-based, for example "2/31".
		textBuilder.append(rankInfos[levelMap.stage].currentPage + 1);
		textBuilder.append("/");
		textBuilder.append(rankInfos[levelMap.stage].pageCount);
		GameAssets.textRenderer.draw(batch, textBuilder.toString(), 0.0F, 320.0F, 0.65F);
		batch.end();

		if (shopOpen) {
			drawShop();
		}
	}

	public void attach(View view) {
		// Must be called with the game's view before any touches reach this screen.
		view.setOnTouchListener(this);
	}

	public void drawFloatingLabel() {
		float alpha = floatLabel.alpha;
		// floatLabel.alpha fades the label through the same equal-channel color trick as the
		// board's shadows.
		graphics.getGL().glColor4f(alpha, alpha, alpha, alpha);
		batch.begin(GameAssets.boardTexture);
		batch.end();
		textRenderer.drawText(0.0F, floatLabel.y, floatLabel.text, 0, 22);
		graphics.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	}

	public boolean canShowAd() {
		// Always returns true, so the ad offer depends only on isBonusStage and bonusShown.
		return true;
	}

	public void drawHintCursor() {
		batch.begin(GameAssets.boardTexture);
		PuzzleBoard board = logic.layers[0];
		// The hint cursor is drawn at the position animateSlide keeps moving on board 0.
		batch.draw(board.hintCursorX, board.hintCursorY, 1.0F, 1.0F, GameAssets.lockIcon);
		batch.end();
	}

	/**
	 * Every rewardStage-th cleared count is a bonus stage, 0 included, as long as the stage has
	 * fewer than 620 cleared levels. rewardStage must not be 0.
	 */
	public boolean isBonusStage() {
		Counter[] progress = GameActivity.save.stageUnlocks;
		int stage = levelMap.stage;
		return progress[stage].count % GameActivity.rewardStage == 0
				&& GameActivity.save.stageUnlocks[stage].count < 620;
	}

	public void drawUpdatePanel() {
		GL10 gl = graphics.getGL();
		float xOffset = panelOffsetX;
		gl.glColor4f(0.5F, 0.5F, 0.5F, 0.5F);
		batch.begin(GameAssets.boardTexture);
		batch.draw(0.0F, 0.0F, widthScale * 64.0F, 80.0F, GameAssets.dimOverlay);
		batch.end();

		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		float centerX = xOffset + 0.0F;
		batch.draw(centerX, baseY, 0.94F * aspectRatio, 0.8F, GameAssets.boardBackdrop);
		batch.end();

		batch.begin(GameAssets.uiTexture);
		batch.draw(xOffset + -2.0F, baseY - 279.5F + 75.0F, 1.0F, 1.0F, GameAssets.ribbonBanner);

		Button btn = layout.input.buttons[layout.panelCancelId];
		float pressGrow = btn.pressed ? 0.07F : 0.0F;
		float width = pressGrow + 1.2F;
		batch.draw(btn.x + xOffset, btn.y, width, pressGrow + 1.0F, GameAssets.playButton);
		GameAssets.textRenderer.draw(batch, "Update later", btn.x + xOffset, btn.y, 0.6F);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, width, pressGrow + 1.1F, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.panelConfirmId];
		pressGrow = btn.pressed ? 0.07F : 0.0F;
		width = 1.2F + pressGrow;
		batch.draw(btn.x + xOffset, btn.y, width, pressGrow + 1.0F, GameAssets.menuButtons[1]);
		GameAssets.textRenderer.draw(batch, "OK", btn.x + xOffset, btn.y, 0.6F);
		if (btn.pressed) {
			batch.draw(btn.x, btn.y, width, pressGrow + 1.1F, GameAssets.pressGlows[1]);
		}

		btn = layout.input.buttons[layout.panelCloseId];
		pressGrow = btn.pressed ? 0.07F : 0.0F;
		float size = pressGrow + 0.43F;
		batch.draw(btn.x + xOffset, btn.y, size, size, GameAssets.modeButtons[0]);
		batch.draw(btn.x + xOffset, btn.y - 2.0F, size, size, GameAssets.buttonIcons[6]);
		if (btn.pressed) {
			batch.draw(btn.x + xOffset, btn.y, 0.5F, 0.5F, GameAssets.pressGlows[0]);
		}
		GameAssets.textRenderer.draw(batch, "UPDATE", centerX, baseY - 279.5F + 75.0F, 0.7F);
		batch.end();
		textRenderer.drawText(centerX, -125.5F, context.getResources().getString(R.string.strUpdate1), 0, 25);
		textRenderer.drawText(centerX, -75.5F, context.getResources().getString(R.string.strUpdate2), 0, 25);
	}

	/**
	 * Each page holds 20 levels: progress 45 gives page 2. The result is clamped to 0..pageCount -
	 * 1, and any leftover fling is dropped.
	 */
	public void setStageProgress(int index, int progress) {
		// each page holds 20 levels
		rankInfos[index].currentPage = progress / 20;
		// Fix negative page
		if (rankInfos[index].currentPage < 0) {
			rankInfos[index].currentPage = 0;
		}
		// Fix too big page
		if (rankInfos[index].currentPage > rankInfos[index].pageCount - 1) {
			rankInfos[index].currentPage = rankInfos[index].pageCount - 1;
		}
		this.flingVelocityX = 0.0F;
	}

	/**
	 * Returns row * 4 + column plus 20 per page: column 2, row 1 on page 1 gives 26. A cell
	 * outside the 4 by 5 grid returns 20 plus the page offset.
	 */
	public int levelIndexAt(int column, int row) {
		int cellIndex = 0;
		for (int rowIndex = 0; rowIndex < 5; rowIndex++) {
			for (int columnIndex = 0; columnIndex < 4; columnIndex++) {
				if (columnIndex == column && rowIndex == row) {
					return cellIndex + rankInfos[levelMap.stage].currentPage * 20;
				}
				cellIndex++;
			}
		}
		return cellIndex + rankInfos[levelMap.stage].currentPage * 20;
	}

	public void syncMusicToggle() {
		// The music is started or paused to match the saved setting, and nothing happens while the
		// music asset is still null.
		if (GameActivity.save.musicOn) {
			if (GameAssets.happinessMusic != null) {
				GameAssets.happinessMusic.play();
			}
		} else {
			if (GameAssets.happinessMusic != null) {
				GameAssets.happinessMusic.pause();
			}
		}
	}

	public void addGold(int n) {
		// Negative amounts are ignored. The new total updates the gold text and is saved locally
		// at once.
		if (n < 0) {
			return;
		}
		SaveData saveData = GameActivity.save;
		saveData.goldCount += n;
		saveData.updateGoldText();
		activity.saveLocal();
	}

	public void spendHintGold() {
		// spendHintGold runs before raiseHintCost in onHintPressed, so the popup and the
		// subtraction both use the cost the player saw.
		if (GameActivity.save.effectSoundOn) {
			GameAssets.useCoinSound.play(1.0F);
		}
		showGoldPopup();
		SaveData saveData = GameActivity.save;
		saveData.goldCount -= logic.layers[logic.layerIndex].hintCost;
		saveData.updateGoldText();
		activity.saveLocal();
		saveRequested = true;
	}

	public void updateSparks(float delta) {
		if (sparksActive) {
			// The flight has three phases: for the first 0.8 s coins burst outward, until 3.5 s
			// they fly to the counter, and after that the pool is reset.
			float time = sparkTime += delta;
			if (time > 3.5F) {
				boolean anyNonGrabbed = false;
				for (int i = 0; i < sparkCount; i++) {
					if (sparks[i].active) {
						anyNonGrabbed = true;
					}
				}
				if (!anyNonGrabbed || sparkTime > 3.5F) {
					resetSparks();
				}
			} else if (time > 0.8F) {
				// fly towards the gold counter
				for (int i = 0; i < sparkCount; i++) {
					// The target is the coin icon in drawCoinFlight: x = 320 * widthScale - 119.5,
					// at y -344.25.
					sparks[i].endPos[0] = widthScale * 320.0F - 70.5F - 49.0F;
					sparks[i].endPos[1] = -344.25F;
				}
				for (int i = 0; i < sparkCount; i++) {
					if (Math.abs(sparks[i].endPos[0] - sparks[i].x) < 7.0F
							&& Math.abs(sparks[i].endPos[1] - sparks[i].y) < 7.0F) {
						// A coin within 7 units of the target on both axes stops drawing.
						sparks[i].active = false;
						if (GameActivity.save.effectSoundOn && !sparks[i].coinSoundPlayed) {
							// Coins that share a delay value are marked together, so each group
							// plays the coin sound once.
							for (int other = 0; other < sparkCount; other++) {
								if (sparks[i].delay == sparks[other].delay) {
									sparks[other].coinSoundPlayed = true;
								}
							}
							sparks[i].coinSoundPlayed = true;
							GameAssets.coinSound.play(0.7F);
						}
					}
					// Each coin starts flying once sparkTime passes its own delay plus 0.8 s,
					// which spreads the arrivals.
					if (sparkTime > sparks[i].delay + 0.8F) {
						sparks[i].moveToTarget(8.0F * delta);
					}
					if (sparkTime > 1.0F) {
						float target = targetCoins;
						float shown = displayCoins;
						// The shown count eases halfway per second toward target and snaps once
						// within 0.5.
						if (target - shown < 0.5F) {
							displayCoins = target;
						} else {
							displayCoins = shown + (target - shown) * delta * 0.5F;
						}
					}
				}
			} else {
				for (int i = 0; i < sparkCount; i++) {
					sparks[i].moveToTarget(sparkTime * 2.0F);
				}
			}
		}
	}

	public void showGoldPopup() {
		// The popup text is the negative of the current layer's hint cost.
		popupText = "-" + String.valueOf(logic.layers[logic.layerIndex].hintCost);
		popupTimer = 0.0F;
		popupActive = true;
	}

	public void updatePopup(float delta) {
		// popupTimer grows 10 per second, so the popup lasts 1.2 s.
		if (popupActive && (popupTimer += delta * 10.0F) > 12.0F) {
			popupActive = false;
			popupTimer = 0.0F;
		}
	}

	public void startSparks(float centerX, float centerY, int n) {
		if (GameActivity.save.effectSoundOn) {
			GameAssets.sprayCoinSound.play(0.3F);
		}
		float originX = centerX - 15.0F;
		float originY = centerY - 15.0F;
		// n must be from 2 to 50: nextInt(sparkCount / 2) throws for a bound of 0, and the pool
		// holds 50 sparks.
		sparkCount = n;
		for (int i = 0; i < sparkCount; i++) {
			// The angle step is 360 / n plus random jitter, multiplied by the index to spread the
			// coins around the center.
			int step = 360 / sparkCount;
			Random random = GameActivity.random;
			int angle = step + random.nextInt(7) * i + 1;
			int distance = random.nextInt(10) + 3;
			Spark spark = sparks[i];
			double startX = centerX;
			float reach = distance;
			// centerX - originX is always 15, so the spread radius is 15 * distance, between 45
			// and 180 units.
			double spreadX = (centerX - originX) * reach;
			float degrees = angle * i;
			double cos = Math.cos(Angles.DEG_TO_RAD * degrees);
			double startY = centerY;
			double spreadY = (centerY - originY) * reach;
			double sin = Math.sin(degrees * Angles.DEG_TO_RAD);
			spark.launch(centerX, centerY, (float) (startX + spreadX * cos), (float) (startY + spreadY * sin),
					(random.nextInt(30) + 30) * 0.01F, random.nextInt(180) - 90, random.nextInt(sparkCount / 2));
		}
		sparkTime = 0.0F;
		sparksActive = true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
	 * Clamps fling speeds. X stays within ±1500, which is above the 1425 page-turn threshold in
	 * updateLevelBrowser. Y stays within ±23 because updateLevelSelect uses it as a per-frame scroll
	 * step. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
		if (velocityX > 1500.0F) {
			velocityX = 1500.0F;
		} else if (velocityX < -1500.0F) {
			velocityX = -1500.0F;
		}
		if (velocityY > 23.0F) {
			velocityY = 23.0F;
		} else if (velocityY < -23.0F) {
			velocityY = -23.0F;
		}
		flingVelocityX = velocityX;
		flingVelocityY = velocityY;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (gestures == null) {
			// The detector is created on the first touch. Only the two list states feed it, so
			// flings elsewhere leave the fling velocities unchanged.
			gestures = new GestureDetector(context.getApplicationContext(), this);
		}
		int current = state;
		if (current == LEVELSELECT || current == LEVEL_BROWSER) {
			gestures.onTouchEvent(event);
		}
		// Touches before the layout's input exists are not consumed.
		if (layout.input == null) {
			return false;
		}
		int screenWidth = graphics.getWidth();
		int screenHeight = graphics.getHeight();
		// map screen pixels to the 800 unit high virtual view centered on 0
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				// x maps to x * 800 / height - width * 400 / height, and y to y * 800 / height -
				// 400. On a 1080x1920 screen, pixel (540, 0) becomes (0, -400), the top center.
				float scaledX = event.getX() * 800.0F;
				float height = screenHeight;
				float y = event.getY() * 800.0F / height - 400.0F;
				layout.input.touchDown(scaledX / height - screenWidth * 400.0F / height, y);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP: {
				float scaledX = event.getX() * 800.0F;
				float height = screenHeight;
				float y = event.getY() * 800.0F / height - 400.0F;
				layout.input.touchUp(scaledX / height - screenWidth * 400.0F / height, y);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float scaledX = event.getX() * 800.0F;
				float height = screenHeight;
				float y = event.getY() * 800.0F / height - 400.0F;
				layout.input.touchMove(scaledX / height - screenWidth * 400.0F / height, y);
				break;
			}
			default:
				break;
		}
		// Returning true consumes every touch, so the view keeps getting the rest of each gesture.
		return true;
	}

	/**
	 * Slides an open panel toward panelOffsetX 0 in two steps. Outside PLAY_BOARD and HOME it first
	 * eases toward 11 and flips once past 10; in those two states it eases toward -11 and flips
	 * below -10. Then it eases to 0 at rate 15 and snaps there once it reaches 0. A panel entering
	 * from the far side crosses 0, overshoots by about 10 and comes back; one entering from the
	 * near side flips at once and simply eases in. Example: with widthScale 0.703, pause opens at
	 * 465, swings to about -10, then settles at 0.
	 */
	public void slideMenu(float delta) {
		float next;
		if (!slideDone) {
			int current = state;
			float position = panelOffsetX;
			if (current != PLAY_BOARD && current != HOME) {
				if (!(position <= 10.0F)) {
					slideDone = true;
					return;
				}
				next = position + (11.0F - position) * delta * 12.0F;
			} else {
				if (!(position >= -10.0F)) {
					slideDone = true;
					return;
				}
				next = position + (-11.0F - position) * delta * 12.0F;
			}
		} else {
			int current = state;
			float position = panelOffsetX;
			if (current != PLAY_BOARD && current != HOME) {
				if (position <= 0.0F) {
					panelOffsetX = 0.0F;
					return;
				}
			} else {
				if (position >= 0.0F) {
					panelOffsetX = 0.0F;
					return;
				}
			}
			next = position + (0.0F - position) * delta * 15.0F;
		}
		panelOffsetX = next;
	}

	public void startRing(int index) {
		// Sets ring index to full alpha at scale 0.8 and marks it active.
		ringAlphas[index] = 1.0F;
		ringScales[index] = 0.8F;
		ringDone[index] = false;
		ringActive[index] = true;
	}

	public void updateHintGlow() {
		if (spawnTimer > 3.0F && hintCount > 0) {
			Button[] buttons = layout.input.buttons;
			int bonusIndex = layout.gridBackgroundId;
			// The release on gridBackgroundId is read and cleared by hand, and starts ring 0.
			if (buttons[bonusIndex].released) {
				buttons[bonusIndex].released = false;
				startRing(0);
			}
		}
	}

	public void resetSparks() {
		sparksActive = false;
		sparkTime = 0.0F;
		// Resets all 50 pool entries, not only the first sparkCount.
		for (int i = 0; i < 50; i++) {
			sparks[i].reset();
		}
	}

	public void setState(int state) {
		this.state = state;
		// Resetting elapsed restarts the intro wait and the home badge blink for the new state.
		elapsed = 0.0F;

		switch (state) {
			// Each case disables every button and then enables only that screen's buttons; INTRO
			// and any other value leave the buttons as they were.
			case HOME:
				resetPulse();
				layout.input.disableAll();
				layout.input.enable(layout.titleBannerId);
				layout.input.enable(layout.topLeftButtonId);
				layout.input.enable(layout.bottomLeftIconId);
				layout.input.enable(layout.bottomMidLeftIconId);
				layout.input.enable(layout.bottomRightIconId);
				break;
			case LEVELSELECT:
			case LEVEL_BROWSER:
				layout.input.disableAll();
				layout.input.enable(layout.boardPanelId);
				break;
			case PLAY_BOARD:
				layout.input.disableAll();
				layout.input.enable(layout.boardPanelId);
				layout.input.enable(layout.bottomLeftFrameId);
				layout.input.enable(layout.bottomRightFrameId);
				layout.input.enable(layout.bottomMidFrameId);
				break;
			case RESULT:
				resetPulse();
				layout.input.disableAll();
				layout.input.enable(layout.resultMenuButtonId);
				layout.input.enable(layout.resultNextButtonId);
				layout.input.enable(layout.adButtonId);
				break;
			case MENU:
				layout.input.disableAll();
				layout.input.enable(layout.topLeftButtonId);
				layout.input.enable(layout.soundButtonId);
				layout.input.enable(layout.musicButtonId);
				layout.input.enable(layout.loginButtonId);
				layout.input.enable(layout.moreGamesButtonId);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets reviewRequested when stage 0 has exactly rewardStage * 5 cleared levels. It never
	 * clears the flag.
	 */
	public void checkReviewRequest() {
		if (GameActivity.save.stageUnlocks[0].count == GameActivity.rewardStage * 5) {
			this.reviewRequested = true;
		}
	}

	public void openLevelBrowser() {
		// The grid opens on the page holding the level just played.
		setStageProgress(levelMap.stage, logic.level);
		setState(LEVEL_BROWSER);
		if (GameActivity.save.stageUnlocks[0].count == GameActivity.rewardStage * 5) {
			this.reviewRequested = true;
		}
	}

	public void togglePause() {
		// The pause panel opens 240 units past the right edge, and slideMenu brings it in.
		if (pauseOpen ^= true) {
			panelOffsetX = widthScale * 320.0F + 240.0F;
			slideDone = false;
			layout.input.disableAll();
			layout.input.enable(layout.panelConfirmId);
			layout.input.enable(layout.panelCancelId);
			layout.input.enable(layout.panelCloseId);
		} else {
			// Closing restores the board buttons in PLAY_BOARD; at HOME it enables three of the
			// home buttons, and in other states every button stays disabled.
			layout.input.disableAll();
			int current = state;
			if (current == PLAY_BOARD) {
				layout.input.enable(layout.boardPanelId);
				layout.input.enable(layout.bottomLeftFrameId);
				layout.input.enable(layout.bottomRightFrameId);
				layout.input.enable(layout.bottomMidFrameId);
			} else {
				if (current != HOME) {
					return;
				}
				layout.input.enable(layout.titleBannerId);
				layout.input.enable(layout.topLeftButtonId);
				layout.input.enable(layout.bottomLeftIconId);
			}
		}
	}

	public void advanceLevel() {
		int level = logic.level;
		int nextState;
		// After the stage's last level, the stage list opens instead of another level.
		if (level + 1 < rankInfos[levelMap.stage].levelCount) {
			logic.level = level + 1;
			setupLevel(false);
			nextState = PLAY_BOARD;
		} else {
			nextState = LEVELSELECT;
		}
		setState(nextState);
	}

	public void toggleQuit() {
		// The quit panel opens from the right with only confirm and close enabled; closing
		// restores all five home buttons.
		if (quitOpen ^= true) {
			panelOffsetX = widthScale * 320.0F + 240.0F;
			slideDone = false;
			layout.input.disableAll();
			layout.input.enable(layout.panelConfirmId);
			layout.input.enable(layout.panelCloseId);
		} else {
			layout.input.disableAll();
			layout.input.enable(layout.titleBannerId);
			layout.input.enable(layout.topLeftButtonId);
			layout.input.enable(layout.bottomLeftIconId);
			layout.input.enable(layout.bottomMidLeftIconId);
			layout.input.enable(layout.bottomRightIconId);
		}
	}

	public void computeLayout(float w, float h) {
		assets.reload();
		int screenWidth = graphics.getWidth();
		int screenHeight = graphics.getHeight();
		float widthPixels = screenWidth;
		// The column count comes from the screen's pixel width divided by w: above 3.5 gives 14
		// columns, otherwise 12.
		float deviceAspect = widthPixels / w;
		if (deviceAspect > 3.5F) {
			GameLogic.boardColumns = 14;
		} else {
			GameLogic.boardColumns = 12;
		}
		float heightPixels = screenHeight;
		// Example: w 480, h 800 on a 1080x1920 screen gives 2.25 / 2.4 / 0.59998 = 1.56. Cast
		// after times ten that is 15, which is above 10, so 12 columns become 15.
		float gameworldAspect = deviceAspect / (heightPixels / h) / 0.59998F;
		if ((int) (Math.abs(gameworldAspect) * 10.0F) > 10 && GameLogic.boardColumns < 14) {
			GameLogic.boardColumns = 15;
		}
		aspectRatio = Math.abs(gameworldAspect);
		clampedAspect = Math.abs(gameworldAspect) >= 1.0F ? Math.abs(gameworldAspect) : 1.0F;
		float absoluteAspect = Math.abs(gameworldAspect);
		uiScale = absoluteAspect;
		if (absoluteAspect >= 1.1F) {
			uiScale = 1.1F;
		} else if (absoluteAspect <= 0.87F) {
			uiScale = 0.87F;
		}
		// On 1080x1920 the view is 450 units wide, giving widthScale 0.703 and, with 15 columns,
		// tileScale 0.469.
		float width = widthPixels * 800.0F / heightPixels;
		viewWidth = width;
		widthScale = width / 640.0F;
		tileScale = width / (GameLogic.boardColumns * 64.0F);
		viewHeight = 800.0F;
		baseY = 400.0F - 800.0F / 2.0F;
		if (burst != null) {
			if (logic != null) {
				burst.offset = !logic.started ? -100.0F : -90.0F;
			}
		}
	}

	/**
	 * Opens from the left edge. Closing enables only boardPanelId.
	 */
	public void toggleReward() {
		if (rewardOpen ^= true) {
			// The reward panel opens past the left edge with only OK and X enabled.
			panelOffsetX = -240.0F - widthScale * 320.0F;
			slideDone = false;
			layout.input.disableAll();
			layout.input.enable(layout.shopButtonId);
			layout.input.enable(layout.closeIconId);
		} else {
			layout.input.disableAll();
			layout.input.enable(layout.boardPanelId);
		}
	}

	/**
	 * Creates any missing RankInfo or Counter, refreshes each rank and the gold text, then saves.
	 * With k limited to 0..7 the k > 8 test never holds, so every stage ends up unlocked.
	 */
	public void loadProgress() {
		if (logic != null) {
			for (int k = 0; k < 8; k++) {
				if (rankInfos[k] == null) {
					// Each missing RankInfo is built with the level count logic gives for its
					// stage.
					rankInfos[k] = new RankInfo(k, logic.countLevels(k));
				}
				Counter[] progress = GameActivity.save.stageUnlocks;
				if (progress[k] == null) {
					progress[k] = new Counter();
				}
				rankInfos[k].updateProgress(k);
				if (k > 8) {
					if (GameActivity.save.stageUnlocks[k].count < 80) {
						continue;
					}
				}
				rankInfos[k].unlocked = true;
			}
		}
		// The gold text is refreshed, progress is saved, and the music is matched to the loaded
		// setting.
		GameActivity.save.updateGoldText();
		activity.saveLocal();
		syncMusicToggle();
	}

	/**
	 * Opens from the left edge with only the close and pack buttons enabled. Closing restores the
	 * board buttons, or only boardPanelId in other states.
	 */
	public void toggleShop() {
		if (shopOpen ^= true) {
			// The shop opens 240 units past the left edge, so slideMenu brings it in from the
			// left.
			panelOffsetX = -240.0F - widthScale * 320.0F;
			slideDone = false;
			layout.input.disableAll();
			layout.input.enable(layout.stageIconId);
			layout.input.enable(layout.stageLabelTopId);
			layout.input.enable(layout.stageLabelMidId);
			layout.input.enable(layout.stageLabelLowId);
			layout.input.enable(layout.stageLabelBottomId);
		} else {
			layout.input.disableAll();
			if (state == PLAY_BOARD) {
				layout.input.enable(layout.boardPanelId);
				layout.input.enable(layout.bottomLeftFrameId);
				layout.input.enable(layout.bottomRightFrameId);
				layout.input.enable(layout.bottomMidFrameId);
			} else {
				layout.input.enable(layout.boardPanelId);
			}
		}
	}

	public void onHintPressed() {
		// When the player cannot afford a hint, the shop opens. When no match can be highlighted,
		// a wrong sound plays and no gold is spent. Only a shown hint costs gold and raises the
		// next price.
		if (logic.canAffordHint()) {
			if (logic.layers[logic.layerIndex].highlightMatch()) {
				spendHintGold();
				logic.layers[logic.layerIndex].raiseHintCost();
			} else if (GameActivity.save.effectSoundOn) {
				GameAssets.wrongSound.play(0.37F);
			}
		} else {
			if (GameActivity.save.effectSoundOn) {
				GameAssets.clickSound.play(0.7F);
			}
			toggleShop();
		}
	}

	public void toggleUpdatePanel() {
		// The update panel opens from the left with confirm, cancel and close enabled; closing
		// restores all five home buttons.
		if (updateOpen ^= true) {
			panelOffsetX = -240.0F - widthScale * 320.0F;
			slideDone = false;
			layout.input.disableAll();
			layout.input.enable(layout.panelConfirmId);
			layout.input.enable(layout.panelCancelId);
			layout.input.enable(layout.panelCloseId);
		} else {
			layout.input.disableAll();
			layout.input.enable(layout.titleBannerId);
			layout.input.enable(layout.topLeftButtonId);
			layout.input.enable(layout.bottomLeftIconId);
			layout.input.enable(layout.bottomMidLeftIconId);
			layout.input.enable(layout.bottomRightIconId);
		}
	}

	public void resetPulse() {
		// Restarts the breathing at scale 1, growing.
		pulseScale = 1.0F;
		pulseShrinking = false;
	}
}
