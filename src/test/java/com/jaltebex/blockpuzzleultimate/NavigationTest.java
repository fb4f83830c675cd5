/*
 * Each test launches the app through Host, either fresh or already on the home screen, and moves
 * only by pressing layout buttons, tapping view points or sending the Back key. It then checks the
 * PuzzleGameScreen state, its panel flags and the SaveData fields. Some tests set up a case by
 * writing stageUnlocks counts or backupDifficulty on GameActivity.save directly. The private
 * helpers at the end chain presses into routes: toLevelGrid goes Home, Play, pause, confirm;
 * toStageList goes one step further back; exitToHome returns from a board to Home.
 */
package com.jaltebex.blockpuzzleultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import app.core.SaveData;
import app.progress.GameAssets;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Start, home Play, stage list, level grid, pause, quit, the Back key and the package check, each
 * reached from the launch through the screen's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Read when the test instance is built, before any test body runs, so it holds the value the
     * class had before a test changed it.
     */
    private final int powerType = GameActivity.appPowerType;

    /**
     * appPowerType is static and outlives the test, so without this a later test would inherit the
     * 0 or 1 that the Back tests set.
     */
    @After
    public void restorePowerType() {
        GameActivity.appPowerType = powerType;
    }

    /**
     * A fresh Host is still on the splash, and five frames later it still is, because the intro
     * lasts at least 0.75 s of totalTime before Home opens.
     */
    @Test
    public void startShowsSplashLoadsAndOpensHomeForNewPlayer() {
        Host host = new Host();
        PuzzleGameScreen screen = host.screen();
        assertEquals(PuzzleGameScreen.INTRO, screen.state);
        host.frames(5);
        assertEquals(PuzzleGameScreen.INTRO, screen.state);

        host.untilState(PuzzleGameScreen.HOME);
        assertTrue(screen.totalTime >= 0.75f);
        assertTrue(GameAssets.assetsLoaded);
        assertTrue(screen.introDone);
        // A new player starts with 10 gold, matching text and stage 0, and the save is already
        // written under saveKey in the activity's preferences.
        SaveData save = GameActivity.save;
        assertEquals(10, save.getGold());
        assertEquals("10", save.goldText);
        assertEquals(0, save.backupDifficulty);
        assertTrue(host.activity.getPreferences(Context.MODE_PRIVATE).contains(host.activity.saveKey));
    }

    /**
     * Home Play opens the next level of stage backupDifficulty. Stage 7 with all 620 levels done
     * stays on Home with an "All Clear!" label. Stage 2 with 45 done opens level 45, shown as
     * "Level 46" on page 45 / 20 = 2.
     */
    @Test
    public void homePlayOpensNextLevelOfLastStageMovesOnAndEndsWithAllClear() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        SaveData save = GameActivity.save;

        save.backupDifficulty = 7;
        save.stageUnlocks[7].count = 620;
        host.press(screen.layout.titleBannerId);
        assertEquals(PuzzleGameScreen.HOME, screen.state);
        assertTrue(screen.floatLabel.isActive);
        assertEquals("All Clear!", screen.floatLabel.text);

        save.backupDifficulty = 2;
        save.stageUnlocks[2].count = 45;
        host.press(screen.layout.titleBannerId);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);
        assertEquals(2, screen.logic.stage);
        assertEquals(45, screen.logic.level);
        assertEquals(2, screen.levelMap.stage);
        assertEquals("Level 46", screen.levelTitle);
        assertEquals(2, screen.rankInfos[2].currentPage);

        // Stage 0 full and stage 1 at 7 makes Play move on to stage 1, level 7, and store 1 as the
        // new backupDifficulty.
        exitToHome(host);
        save.backupDifficulty = 0;
        save.stageUnlocks[0].count = 620;
        save.stageUnlocks[1].count = 7;
        host.press(screen.layout.titleBannerId);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);
        assertEquals(1, save.backupDifficulty);
        assertEquals(1, screen.logic.stage);
        assertEquals(1, screen.levelMap.stage);
        assertEquals(7, screen.logic.level);

        exitToHome(host);
        // With no stage recorded (-1), Play opens the stage list instead of a board.
        save.backupDifficulty = -1;
        host.press(screen.layout.titleBannerId);
        assertEquals(PuzzleGameScreen.LEVELSELECT, screen.state);
    }

    /**
     * In view units, the finger moving down from -200 to 200 pulls the list past its top (scrollY
     * below -50), and 60 frames spring it back to 0.
     */
    @Test
    public void stageListScrollsSpringsBackOpensStagesShopAndHome() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        toStageList(host);

        host.drag(0, -200, 0, 200);
        assertTrue(screen.levelMap.scrollY < -50);
        host.frames(60);
        assertEquals(0, screen.levelMap.scrollY, 1);

        // A fling keeps scrolling after the finger lifts, so scrollY grows by more than 50 in the
        // next 30 frames.
        host.fling(0, 100, 0, 0);
        float lifted = screen.levelMap.scrollY;
        host.frames(30);
        assertTrue(screen.levelMap.scrollY > lifted + 50);

        // Dragging up past the end and letting go springs back to 307.5 instead of 0.
        host.drag(0, 200, 0, -200);
        assertTrue(screen.levelMap.scrollY > 350);
        host.frames(60);
        assertEquals(307.5f, screen.levelMap.scrollY, 1);

        // The point at x 100 near the top (y -370) opens the shop over the stage list, and the
        // stage icon closes it again.
        host.tap(100, -370);
        assertTrue(screen.shopOpen);
        assertEquals(PuzzleGameScreen.LEVELSELECT, screen.state);
        host.press(screen.layout.stageIconId);
        assertFalse(screen.shopOpen);

        // The row is found through stageRowY, so the tap still lands on stage 7 after the list has
        // scrolled.
        host.tap(0, stageRowY(screen, 7));
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
        assertEquals(7, screen.levelMap.stage);
        assertEquals("GRANDMASTER", screen.levelMap.text);

        host.press(screen.layout.bottomLeftFrameId);
        assertEquals(PuzzleGameScreen.LEVELSELECT, screen.state);
        // The matching point on the left, x -100, leaves the stage list for Home.
        host.tap(-100, -370);
        assertEquals(PuzzleGameScreen.HOME, screen.state);
    }

    /**
     * Stage 0 with 45 done opens on page 2 of 31, since 620 levels at 20 a page give 31 pages.
     */
    @Test
    public void levelGridTurnsPagesByArrowDragAndFlingOpensShopAndLeaves() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        GameActivity.save.stageUnlocks[0].count = 45;
        toLevelGrid(host);
        assertEquals(2, screen.rankInfos[0].currentPage);
        assertEquals(31, screen.rankInfos[0].pageCount);

        // The arrow points at y 350 turn pages one at a time, and so do a slow drag across 0.8 of
        // the view width and a short fling the other way.
        host.tap(100, 350);
        assertEquals(3, screen.rankInfos[0].currentPage);
        host.tap(-100, 350);
        assertEquals(2, screen.rankInfos[0].currentPage);
        float half = screen.viewWidth * 0.4f;
        host.drag(half, 0, -half, 0);
        assertEquals(3, screen.rankInfos[0].currentPage);
        host.fling(-100, 0, 100, 0);
        assertEquals(2, screen.rankInfos[0].currentPage);
        // After 40 frames the grid rests at page 2 times a page width of 640 scaled by widthScale.
        host.frames(40);
        assertEquals(-2 * 640 * PuzzleGameScreen.widthScale, screen.courseMap.offsetX, 0.01f);

        host.press(screen.layout.bottomRightFrameId);
        assertTrue(screen.shopOpen);
        host.press(screen.layout.stageIconId);
        assertFalse(screen.shopOpen);

        host.press(screen.layout.bottomLeftFrameId);
        assertEquals(PuzzleGameScreen.LEVELSELECT, screen.state);
    }

    /**
     * The grid opens on stage 0, which has no levels done, so it starts on page 0. The left arrow
     * and a rightward drag both leave it there.
     */
    @Test
    public void levelGridPagesStayInBoundsAndLockedLevelsDoNothing() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        GameActivity.save.stageUnlocks[3].count = 620;
        toLevelGrid(host);
        assertEquals(0, screen.rankInfos[0].currentPage);
        host.tap(-100, 350);
        float half = screen.viewWidth * 0.4f;
        host.drag(-half, 0, half, 0);
        assertEquals(0, screen.rankInfos[0].currentPage);
        // Level 1 is still locked, so tapping it keeps the grid open; level 0 opens a board.
        tapLevel(host, 1);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
        tapLevel(host, 0);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);
        assertEquals(0, screen.logic.level);

        host.press(screen.layout.bottomLeftFrameId);
        host.press(screen.layout.panelConfirmId);
        host.press(screen.layout.bottomLeftFrameId);
        // Stage 3 with all 620 done opens on page 30, the last one, and the next arrow and a
        // leftward drag leave it there.
        host.tap(0, stageRowY(screen, 3));
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
        assertEquals(30, screen.rankInfos[3].currentPage);
        host.tap(100, 350);
        host.drag(half, 0, -half, 0);
        assertEquals(30, screen.rankInfos[3].currentPage);
    }

    /**
     * The pause panel's cancel and close buttons both just close it. Confirm leaves the board for
     * the level grid of the same stage, 0 here.
     */
    @Test
    public void pauseButtonOpensPanelThatClosesOrExitsToLevelGrid() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        host.press(screen.layout.titleBannerId);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);

        host.press(screen.layout.bottomLeftFrameId);
        assertTrue(screen.pauseOpen);
        host.press(screen.layout.panelCancelId);
        assertFalse(screen.pauseOpen);

        host.press(screen.layout.bottomLeftFrameId);
        assertTrue(screen.pauseOpen);
        host.press(screen.layout.panelCloseId);
        assertFalse(screen.pauseOpen);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);

        host.press(screen.layout.bottomLeftFrameId);
        host.press(screen.layout.panelConfirmId);
        assertFalse(screen.pauseOpen);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
        assertEquals(0, screen.levelMap.stage);
    }

    /**
     * With power type 1, Back on Home opens a quit panel. Confirm only sets quitConfirmed, and the
     * activity finishes once gameLoop runs.
     */
    @Test
    public void backOnHomeQuitsAtOnceOrThroughQuitPanel() {
        Host host = Host.home();
        GameActivity.appPowerType = 1;
        back(host);
        PuzzleGameScreen screen = host.screen();
        assertTrue(screen.quitOpen);
        assertFalse(host.activity.isFinishing());
        host.press(screen.layout.panelConfirmId);
        assertTrue(screen.quitConfirmed);
        host.activity.gameLoop();
        assertTrue(host.activity.isFinishing());

        // With power type 0, on a second launch, Back finishes the activity at once without
        // opening the panel.
        Host plain = Host.home();
        GameActivity.appPowerType = 0;
        back(plain);
        assertTrue(plain.activity.isFinishing());
        assertFalse(plain.screen().quitOpen);
    }

    @Test
    public void backKeyActsInEveryState() {
        // Back during the splash changes nothing; the launch then goes on to Home as usual.
        Host host = new Host();
        PuzzleGameScreen screen = host.screen();
        back(host);
        assertEquals(PuzzleGameScreen.INTRO, screen.state);
        host.untilState(PuzzleGameScreen.HOME).pastPackageCheck();

        host.press(screen.layout.topLeftButtonId);
        assertEquals(PuzzleGameScreen.MENU, screen.state);
        back(host);
        assertEquals(PuzzleGameScreen.HOME, screen.state);

        host.press(screen.layout.titleBannerId);
        back(host);
        assertTrue(screen.pauseOpen);
        back(host);
        assertFalse(screen.pauseOpen);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);

        // Back on the result screen goes to the level grid with level 1 already selected, one past
        // the level just completed.
        screen.onLevelResult(PuzzleGameScreen.COMPLETE);
        host.frame();
        assertEquals(PuzzleGameScreen.RESULT, screen.state);
        back(host);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
        assertEquals(1, screen.logic.level);

        back(host);
        assertEquals(PuzzleGameScreen.LEVELSELECT, screen.state);
        back(host);
        assertEquals(PuzzleGameScreen.HOME, screen.state);

        // With power type 1 on Home, a first Back opens the quit panel and a second one closes it,
        // so the app keeps running.
        GameActivity.appPowerType = 1;
        back(host);
        back(host);
        assertFalse(screen.quitOpen);
        assertEquals(PuzzleGameScreen.HOME, screen.state);
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void backClosesAnOpenShopFirstAndLeavesTheLastLevelForStageList() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        // 619 done means Play opens level 619, the last of the stage.
        GameActivity.save.stageUnlocks[0].count = 619;
        toLevelGrid(host);
        // The shop opened over the grid is closed by Back before Back goes on to leave the grid.
        host.press(screen.layout.bottomRightFrameId);
        back(host);
        assertFalse(screen.shopOpen);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);

        host.press(screen.layout.bottomLeftFrameId);
        host.tap(100, -370);
        back(host);
        assertFalse(screen.shopOpen);
        assertEquals(PuzzleGameScreen.LEVELSELECT, screen.state);
        back(host);
        assertEquals(PuzzleGameScreen.HOME, screen.state);

        // Storing sessionId itself sets gold to 0, so the hint button on the board opens the shop.
        // Back then closes only the shop, without opening the pause panel.
        GameActivity.save.goldCount = GameActivity.sessionId;
        host.press(screen.layout.titleBannerId);
        host.press(screen.layout.bottomRightFrameId);
        assertTrue(screen.shopOpen);
        back(host);
        assertFalse(screen.shopOpen);
        assertFalse(screen.pauseOpen);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);

        // Completing the last level and pressing Back leads to the stage list, not the level grid.
        screen.onLevelResult(PuzzleGameScreen.COMPLETE);
        back(host);
        assertEquals(PuzzleGameScreen.LEVELSELECT, screen.state);
    }

    /**
     * The package check is left on here, unlike in Host.home. Idling the main looper 300 ms does
     * not close the app. Frames paired with 16 ms of looper time do close it, within 300 rounds,
     * once elapsed has passed 1.5 s.
     */
    @Test
    public void packageCheckClosesAppOnceIntroIsOverByOneAndAHalfSeconds() {
        Host host = new Host().untilState(PuzzleGameScreen.HOME);
        ShadowLooper loop = shadowOf(Looper.getMainLooper());
        loop.idleFor(Duration.ofMillis(300));
        assertFalse(host.activity.isFinishing());
        for (int i = 0; i < 300 && !host.activity.isFinishing(); i++) {
            host.frame();
            loop.idleFor(Duration.ofMillis(16));
        }
        assertTrue(host.activity.isFinishing());
        assertTrue(host.screen().elapsed > 1.5f);
    }

    /**
     * Sends both halves of a Back press to the activity, then draws one frame before the caller
     * checks state.
     */
    private static void back(Host host) {
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.frame();
    }

    /**
     * Levels sit 20 to a page in 4 columns of 5 rows, 96 units apart. Level 0 (cell 0) is tapped
     * at (-144, -192) and level 4 (cell 4) at (-144, -96).
     */
    private static void tapLevel(Host host, int level) {
        int cell = level % 20;
        host.tap((cell % 4 - 2) * 96 + 48, (cell / 4 - 2.5f) * 96 + 48);
    }

    /**
     * Rows are 125 units apart from firstRowY and move up as scrollY grows. At scrollY 307.5,
     * stage 7 sits at 875 - 307.5 + firstRowY.
     */
    private static float stageRowY(PuzzleGameScreen screen, int stage) {
        return stage * 125f - screen.levelMap.scrollY + screen.levelMap.firstRowY;
    }

    private static void toLevelGrid(Host host) {
        PuzzleGameScreen screen = host.screen();
        host.press(screen.layout.titleBannerId);
        host.press(screen.layout.bottomLeftFrameId);
        host.press(screen.layout.panelConfirmId);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
    }

    private static void toStageList(Host host) {
        toLevelGrid(host);
        host.press(host.screen().layout.bottomLeftFrameId);
        assertEquals(PuzzleGameScreen.LEVELSELECT, host.screen().state);
    }

    private static void exitToHome(Host host) {
        host.press(host.screen().layout.bottomLeftFrameId);
        host.press(host.screen().layout.panelConfirmId);
        host.press(host.screen().layout.bottomLeftFrameId);
        host.tap(-100, -370);
        assertEquals(PuzzleGameScreen.HOME, host.screen().state);
    }
}
