/*
 * Each test starts from Host.home and reaches a board through button presses, after writing
 * stageUnlocks counts to pick the level. Pieces are moved either by Host touches at the view point
 * of a board cell (cellX, cellY) or by calling GameLogic.selectCell directly (drop). Checks read
 * PuzzleBoard.cells: each cell holds id, the piece lying on it, and targetId, the piece that
 * belongs there, and a negative value means none. The helpers scan every boardColumns by boardRows
 * cell and tally per piece id, for 12 ids. Gold is set by writing sessionId plus the wanted amount
 * into goldCount and is read back with getGold.
 */
package com.jaltebex.blockpuzzleultimate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import app.audio.Music;
import app.core.SaveData;
import app.progress.GameAssets;
import app.progress.GameLogic;
import app.progress.PuzzleBoard;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Playing a level from the launch: dragging pieces, the tutorial, hints, retry, the result screen
 * with its rewarded video, and the save across a restart; then the level, placement and hint
 * rules those rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Reaches stage 2, level 4 through the screens. Pause and confirm give stage 0's grid; the
     * top-left point returns to the stage list; y -19 is stage 2's row; and (-144, -96) is grid
     * cell 4.
     */
    @Test
    public void playDragsPiecesBackIntoTheFrameFinishesAndRecordsProgress() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        GameActivity.save.stageUnlocks[2].count = 4;
        host.press(screen.layout.titleBannerId);
        host.press(screen.layout.bottomLeftFrameId);
        host.press(screen.layout.panelConfirmId);
        host.tap(-320 * PuzzleGameScreen.widthScale + 40, -356);
        assertEquals(PuzzleGameScreen.LEVELSELECT, screen.state);
        host.tap(0, -19);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
        host.tap(-144, -96);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);
        assertEquals(2, screen.logic.stage);
        assertEquals(4, screen.logic.level);

        // At the start no frame cell holds a piece, and each piece lies outside the frame with as
        // many cells as it has targets.
        PuzzleBoard board = screen.logic.layers[0];
        assertTrue(frameEmpty(board));
        assertArrayEquals(counts(board, true), counts(board, false));
        // The grab point is one of the piece's own cells. The drop point is that cell moved by the
        // shift from the piece's box corner to its target box corner, so the whole piece lands on
        // its targets.
        int first = board.cells[board.gridLeft][board.gridTop].targetId;
        int[] at = find(board, first, false);
        int[] to = find(board, first, true);
        float toX = cellX(at[4] + to[0] - at[0]);
        float toY = cellY(at[5] + to[1] - at[1]);
        host.touch(MotionEvent.ACTION_DOWN, cellX(at[4]), cellY(at[5]));
        host.frame();
        assertEquals(first, board.selectedId);
        // While the finger moves, the target cell only shows the piece as pending; id stays -1
        // until release.
        host.touch(MotionEvent.ACTION_MOVE, toX, toY);
        host.frame();
        assertEquals(first, board.cells[to[4]][to[5]].pendingId);
        assertEquals(-1, board.cells[to[4]][to[5]].id);
        host.touch(MotionEvent.ACTION_UP, toX, toY);
        host.frame();
        assertTrue(inPlace(board, first));
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);

        // Finishing level 4 raises the stage's count from 4 to 5 and records stage 2 as the one
        // Home Play resumes.
        solve(host);
        assertEquals(PuzzleGameScreen.RESULT, screen.state);
        assertEquals(5, GameActivity.save.stageUnlocks[2].count);
        assertEquals(2, GameActivity.save.backupDifficulty);
    }

    /**
     * On a new player's first level the tutorial makes piece 1 active and lights only its targets.
     * Within 10 frames the hint cursor has moved from the preview toward the selection.
     */
    @Test
    public void tutorialCursorLeadsPieceOneThenPieceZeroThenFinishes() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        host.press(screen.layout.titleBannerId);
        GameLogic logic = screen.logic;
        PuzzleBoard board = logic.layers[0];
        assertEquals(0, logic.level);
        assertTrue(logic.firstTurn);
        assertEquals(1, logic.activeType);
        assertTrue(highlightedOnly(board, 1));
        float start = distance(board.previewX, board.previewY, board.selectionX, board.selectionY);
        host.frames(10);
        assertTrue(distance(board.hintCursorX, board.hintCursorY, board.selectionX, board.selectionY) < start);

        // After piece 1 is placed, piece 0 becomes active, and the cursor is at least as close to
        // the selection end as the side preview is.
        place(host, 1);
        assertEquals(0, logic.activeType);
        assertTrue(highlightedOnly(board, 0));
        assertTrue(distance(board.hintCursorX, board.hintCursorY, board.selectionEndX, board.selectionEndY)
                <= distance(board.sidePreviewX, board.sidePreviewY, board.selectionEndX, board.selectionEndY));
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);

        place(host, 0);
        assertEquals(PuzzleGameScreen.RESULT, screen.state);
        assertEquals(1, GameActivity.save.stageUnlocks[0].count);
    }

    /**
     * Level 4 is already cleared, so the bottom-right button there opens level 5 instead of buying
     * a hint, and gold stays at 10.
     */
    @Test
    public void hintChargesRisingCostShowsNextPieceOpensShopAndIsNextLevelWhenCleared() throws Exception {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        GameActivity.save.stageUnlocks[0].count = 5;
        host.press(screen.layout.titleBannerId);
        host.press(screen.layout.bottomLeftFrameId);
        host.press(screen.layout.panelConfirmId);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
        host.tap(-144, -96);
        assertEquals(4, screen.logic.level);
        assertTrue(screen.logic.levelCleared);
        host.press(screen.layout.bottomRightFrameId);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);
        assertEquals(5, screen.logic.level);
        assertFalse(screen.logic.levelCleared);
        assertEquals(10, GameActivity.save.getGold());

        PuzzleBoard board = screen.logic.layers[0];
        assertEquals("1", board.hintCostText);
        // Two presses in a row charge only once (10 to 9) and raise the cost text from 1 to 2. The
        // hint lights just the targets of the piece that owns the frame's top-left cell.
        host.press(screen.layout.bottomRightFrameId);
        host.press(screen.layout.bottomRightFrameId);
        assertEquals(9, GameActivity.save.getGold());
        assertEquals("2", board.hintCostText);
        int hinted = board.cells[board.gridLeft][board.gridTop].targetId;
        assertTrue(highlightedOnly(board, hinted));

        // After waiting just over a second, the next press is charged again at cost 2, so gold
        // drops 9 to 7. It lights more cells than the first hinted piece has.
        Thread.sleep(1001);
        host.press(screen.layout.bottomRightFrameId);
        assertEquals(7, GameActivity.save.getGold());
        assertEquals("3", board.hintCostText);
        assertTrue(hintedCount(board) > counts(board, true)[hinted]);

        // Gold set to 2 with a cost of 3 opens the shop and charges nothing.
        GameActivity.save.goldCount = GameActivity.sessionId + 2;
        Thread.sleep(1001);
        host.press(screen.layout.bottomRightFrameId);
        assertTrue(screen.shopOpen);
        assertEquals(2, GameActivity.save.getGold());
    }

    @Test
    public void retryReloadsTheLevel() {
        // Placing one piece changes the board, and the bottom-middle button brings back the exact
        // ids the level loaded with.
        Host host = playFifthNoviceLevel();
        PuzzleGameScreen screen = host.screen();
        PuzzleBoard board = screen.logic.layers[0];
        int[][] loaded = ids(board);
        place(host, board.cells[board.gridLeft][board.gridTop].targetId);
        assertFalse(frameEmpty(board));

        host.press(screen.layout.bottomMidFrameId);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);
        assertEquals(4, screen.logic.level);
        assertArrayEquals(loaded, ids(board));
    }

    @Test
    public void resultNextRewardedVideoGivingFiveGoldToTheCounterRewardPanelAndMenu() {
        Host host = Host.home();
        PuzzleGameScreen screen = host.screen();
        // Past 50 cleared levels, so the loop opens the reward panel without its 5 s wait.
        int level = GameActivity.rewardStage * 18 - 2;
        GameActivity.save.stageUnlocks[0].count = level;
        host.press(screen.layout.titleBannerId);
        solve(host);
        assertEquals(PuzzleGameScreen.RESULT, screen.state);
        // Level L is not a bonus stage; Next opens L + 1, which is.
        assertFalse(screen.isBonusStage());
        host.press(screen.layout.resultNextButtonId);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);
        assertEquals(level + 1, screen.logic.level);

        solve(host);
        assertEquals(PuzzleGameScreen.RESULT, screen.state);
        assertTrue(screen.isBonusStage());
        // The ad button only requests the video. Two gameLoop calls later the bonus has been shown
        // and gold is 15, that is 10 plus 5.
        host.press(screen.layout.adButtonId);
        assertTrue(screen.adRequested);
        host.activity.gameLoop();
        host.activity.gameLoop();
        assertTrue(screen.bonusShown);
        assertEquals(15, GameActivity.save.getGold());
        // The shown coin counter climbs toward the stored gold while the sparks run, so the loop
        // draws frames until it reads 15, at most 300.
        for (int i = 0; i < 300 && screen.sparksActive && (int) screen.displayCoins != 15; i++) {
            host.frame();
        }
        assertEquals(15, (int) screen.displayCoins);

        // Next after the bonus marks it claimed, and the following gameLoop opens the reward
        // panel. The font is recorded for one frame to check that the panel draws "OK".
        host.press(screen.layout.resultNextButtonId);
        assertTrue(screen.bonusClaimed);
        host.activity.gameLoop();
        assertTrue(screen.rewardOpen);
        host.recordFont();
        host.frame();
        assertTrue(host.fontTexts.contains("OK"));
        host.press(screen.layout.closeIconId);
        assertFalse(screen.rewardOpen);
        assertEquals(PuzzleGameScreen.PLAY_BOARD, screen.state);
        assertEquals(level + 2, screen.logic.level);

        solve(host);
        host.press(screen.layout.resultMenuButtonId);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
    }

    /**
     * Gold goes 10 + 25 = 35. Closing the first activity stores the save, and the stored text has
     * no "iGoldblockNum" key.
     */
    @Test
    public void goldProgressStageAndSoundSettingsSurviveARestartAndMusicPausesWithTheApp() throws Exception {
        Host first = Host.home();
        SaveData save = GameActivity.save;
        save.goldCount += 25;
        save.stageUnlocks[3].count = 12;
        save.backupDifficulty = 3;
        save.effectSoundOn = false;
        save.musicOn = true;
        first.controller.pause().stop().destroy();
        String stored = (String) first.activity.getPreferences(Context.MODE_PRIVATE).getAll().get(first.activity.saveKey);
        assertFalse(stored.contains("iGoldblockNum"));

        // A second launch reads back gold, progress, stage and both sound flags. Music is playing
        // because musicOn is set, and it stops when the activity pauses.
        Host second = Host.home();
        save = GameActivity.save;
        assertEquals(35, save.getGold());
        assertEquals(12, save.stageUnlocks[3].count);
        assertEquals(3, save.backupDifficulty);
        assertFalse(save.effectSoundOn);
        assertTrue(save.musicOn);
        assertTrue(musicPlaying());
        second.controller.pause();
        assertFalse(musicPlaying());
    }

    /**
     * Each qualifier gives a different screen shape, and so possibly a different board size, which
     * is printed in each failure message. For every stage 0 to 7 and level 0 to 619 the test
     * checks three things. The target cells number one less than the level's dataLength, the frame
     * starts empty, and the counts of lying and target cells match.
     */
    @Test
    public void everyLevelLoadsWholeMovesAllPiecesOutAndGoesBackOnEveryBoardSize() {
        for (String device : new String[] {"w400dp-h608dp", "w600dp-h600dp", "w400dp-h400dp"}) {
            RuntimeEnvironment.setQualifiers(device);
            GameLogic logic = Host.home().screen().logic;
            PuzzleBoard board = logic.layers[0];
            for (int stage = 0; stage < 8; stage++) {
                for (int level = 0; level < 620; level++) {
                    String where = device + " " + GameLogic.boardColumns + "x" + GameLogic.boardRows + " stage "
                            + stage + " level " + level;
                    logic.stage = stage;
                    logic.level = level;
                    logic.reset();
                    logic.setActive(false);
                    int[] targets = counts(board, true);
                    int cells = 0;
                    for (int count : targets) {
                        cells += count;
                    }
                    assertEquals(where, board.dataLength(logic.levelData.levels[stage][level]) - 1, cells);
                    assertTrue(where, frameEmpty(board));
                    assertArrayEquals(where, targets, counts(board, false));
                    // Every piece with targets is dropped onto its targets, and the last drop must
                    // return 1.
                    int result = 0;
                    for (int id = 0; id < 12; id++) {
                        if (targets[id] > 0) {
                            result = putBack(logic, id);
                        }
                    }
                    assertEquals(where, 1, result);
                }
            }
        }
    }

    /**
     * The chosen other piece is the highest id apart from the placed one that spans more than one
     * column.
     */
    @Test
    public void piecesNeverOverlapNorLeaveTheBoardAndComeBackWhenRefused() {
        Host host = playFifthNoviceLevel();
        PuzzleGameScreen screen = host.screen();
        GameLogic logic = screen.logic;
        PuzzleBoard board = logic.layers[0];
        int placed = board.cells[board.gridLeft][board.gridTop].targetId;
        int other = -1;
        for (int id = 0; id < 12; id++) {
            if (id != placed && counts(board, true)[id] > 0 && wide(board, id)) {
                other = id;
            }
        }
        putBack(logic, placed);
        assertTrue(inPlace(board, placed));
        int[][] before = ids(board);

        int[] at = find(board, other, false);
        int[] onto = find(board, placed, false);
        // The grabbed cell of the other piece is moved onto a cell of the placed piece, so the
        // drop overlaps and must leave the board unchanged.
        drop(logic, other, centre(at, 0) + onto[4] - at[4], centre(at, 1) + onto[5] - at[5]);
        assertArrayEquals(before, ids(board));

        // With its centre on the last column, a piece two or more columns wide would reach past
        // the right edge, so this drop is refused too.
        drop(logic, other, GameLogic.boardColumns - 1, centre(at, 1));
        assertArrayEquals(before, ids(board));
    }

    @Test
    public void hintSkipsPlacedPiecesChargesEachCostAndReportsNothingLeft() {
        Host host = playFifthNoviceLevel();
        PuzzleGameScreen screen = host.screen();
        GameLogic logic = screen.logic;
        PuzzleBoard board = logic.layers[0];
        int placed = board.cells[board.gridLeft][board.gridTop].targetId;
        putBack(logic, placed);

        // With 1 gold the hint charges 1, leaving 0, and does not open the shop. It skips the
        // placed piece's top-left target cell.
        GameActivity.save.goldCount = GameActivity.sessionId + 1;
        screen.onHintPressed();
        assertEquals(0, GameActivity.save.getGold());
        assertFalse(screen.shopOpen);
        assertFalse(board.cells[board.gridLeft][board.gridTop].highlighted);
        int hinted = hintedCount(board);
        assertTrue(hinted > 0);

        GameActivity.save.goldCount = GameActivity.sessionId + 100;
        int gold = 100;
        // Each hint charges the cost shown before the press and lights more cells. This goes on
        // until the lit cells and the placed piece's cells fill the frame.
        while (hintedCount(board) + counts(board, true)[placed] < cellsInFrame(board)) {
            int cost = board.hintCost;
            screen.onHintPressed();
            gold -= cost;
            assertEquals(gold, GameActivity.save.getGold());
            assertTrue(hintedCount(board) > hinted);
            hinted = hintedCount(board);
        }
        // When nothing is left to hint, highlightMatch is false, and a press charges nothing,
        // keeps the cost text and opens no shop.
        String cost = board.hintCostText;
        assertFalse(board.highlightMatch());
        screen.onHintPressed();
        assertEquals(gold, GameActivity.save.getGold());
        assertEquals(cost, board.hintCostText);
        assertFalse(screen.shopOpen);
    }

    /** Launches the app with 4 NOVICE levels cleared and opens the fifth with Home Play. */
    private static Host playFifthNoviceLevel() {
        Host host = Host.home();
        GameActivity.save.stageUnlocks[0].count = 4;
        host.press(host.screen().layout.titleBannerId);
        return host;
    }

    /**
     * Maps a column to a view x: the board is centred, tiles are 64 units scaled by tileScale, and
     * the +32 aims at the tile's middle.
     */
    private static float cellX(int column) {
        return (column - GameLogic.boardColumns / 2f) * 64 * PuzzleGameScreen.tileScale + 32 * PuzzleGameScreen.tileScale;
    }

    /**
     * Same as cellX for rows, shifted down by boardOffset.
     */
    private static float cellY(int row) {
        return (row - GameLogic.boardRows / 2f) * 64 * PuzzleGameScreen.tileScale + 32 * PuzzleGameScreen.tileScale
                + GameLogic.boardOffset;
    }

    /** A piece's (or its targets') box: min column, min row, max column, max row, then one of its cells. */
    private static int[] find(PuzzleBoard board, int id, boolean target) {
        // 99 and -1 are start values for the min and max, and they come back unchanged if no cell
        // matches. The last two entries are the last match in column-by-row scan order.
        int[] box = {99, 99, -1, -1, -1, -1};
        for (int c = 0; c < GameLogic.boardColumns; c++) {
            for (int r = 0; r < GameLogic.boardRows; r++) {
                if ((target ? board.cells[c][r].targetId : board.cells[c][r].id) == id) {
                    box[0] = Math.min(box[0], c);
                    box[1] = Math.min(box[1], r);
                    box[2] = Math.max(box[2], c);
                    box[3] = Math.max(box[3], r);
                    box[4] = c;
                    box[5] = r;
                }
            }
        }
        return box;
    }

    /**
     * Rounds down: columns 3 to 6 give 4, and a one-column piece gives its own column.
     */
    private static int centre(int[] box, int axis) {
        return box[axis] + (box[axis + 2] - box[axis]) / 2;
    }

    /**
     * True when the piece's lying cells span more than one column.
     */
    private static boolean wide(PuzzleBoard board, int id) {
        int[] box = find(board, id, false);
        return box[2] > box[0];
    }

    private static void place(Host host, int id) {
        PuzzleBoard board = host.screen().logic.layers[0];
        int[] at = find(board, id, false);
        int[] to = find(board, id, true);
        // Uses Host.drag, slow steps, so the move never counts as a fling.
        host.drag(cellX(at[4]), cellY(at[5]), cellX(at[4] + to[0] - at[0]), cellY(at[5] + to[1] - at[1]));
    }

    /**
     * Skips pieces already on their targets, so it also works after some were placed by hand.
     */
    private static void solve(Host host) {
        PuzzleBoard board = host.screen().logic.layers[0];
        int[] targets = counts(board, true);
        for (int id = 0; id < 12; id++) {
            if (targets[id] > 0 && !inPlace(board, id)) {
                place(host, id);
            }
        }
    }

    /**
     * Drops the piece with its centre on its targets' centre, which lines up because a piece and
     * its targets share a shape.
     */
    private static int putBack(GameLogic logic, int id) {
        int[] to = find(logic.layers[0], id, true);
        return drop(logic, id, centre(to, 0), centre(to, 1));
    }

    /** Lifts the piece, shows it where it lies, moves its centre to the cell and releases, as a drag does. */
    private static int drop(GameLogic logic, int id, int column, int row) {
        int[] at = find(logic.layers[0], id, false);
        logic.selectCell(at[4], at[5], 0);
        logic.selectCell(centre(at, 0), centre(at, 1), 2);
        logic.selectCell(column, row, 2);
        // Returns what the final phase-4 call reports; the level-load test expects 1 once the last
        // piece is in place.
        return logic.selectCell(0, 0, 4);
    }

    /**
     * Negative ids mean an empty cell and are skipped. An id of 12 or more would overflow the
     * array.
     */
    private static int[] counts(PuzzleBoard board, boolean target) {
        int[] counts = new int[12];
        for (int c = 0; c < GameLogic.boardColumns; c++) {
            for (int r = 0; r < GameLogic.boardRows; r++) {
                int id = target ? board.cells[c][r].targetId : board.cells[c][r].id;
                if (id >= 0) {
                    counts[id]++;
                }
            }
        }
        return counts;
    }

    private static int[][] ids(PuzzleBoard board) {
        int[][] ids = new int[GameLogic.boardColumns][GameLogic.boardRows];
        for (int c = 0; c < GameLogic.boardColumns; c++) {
            for (int r = 0; r < GameLogic.boardRows; r++) {
                ids[c][r] = board.cells[c][r].id;
            }
        }
        return ids;
    }

    /**
     * False as soon as any frame cell (one with a target) already holds a piece.
     */
    private static boolean frameEmpty(PuzzleBoard board) {
        for (int c = 0; c < GameLogic.boardColumns; c++) {
            for (int r = 0; r < GameLogic.boardRows; r++) {
                if (board.cells[c][r].targetId >= 0 && board.cells[c][r].id >= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only if the piece covers exactly its targets: it must cover each target and lie on no
     * other cell.
     */
    private static boolean inPlace(PuzzleBoard board, int id) {
        for (int c = 0; c < GameLogic.boardColumns; c++) {
            for (int r = 0; r < GameLogic.boardRows; r++) {
                if ((board.cells[c][r].targetId == id) != (board.cells[c][r].id == id)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only if the lit cells are exactly the given piece's targets.
     */
    private static boolean highlightedOnly(PuzzleBoard board, int id) {
        for (int c = 0; c < GameLogic.boardColumns; c++) {
            for (int r = 0; r < GameLogic.boardRows; r++) {
                if (board.cells[c][r].highlighted != (board.cells[c][r].targetId == id)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int hintedCount(PuzzleBoard board) {
        int count = 0;
        for (int c = 0; c < GameLogic.boardColumns; c++) {
            for (int r = 0; r < GameLogic.boardRows; r++) {
                if (board.cells[c][r].highlighted) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The frame's cell count, used as the point where hints run out.
     */
    private static int cellsInFrame(PuzzleBoard board) {
        return board.gridWidth * board.gridHeight;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * The music player sits in a private field, so reflection reads it to ask whether it is
     * playing.
     */
    private static boolean musicPlaying() throws Exception {
        Field player = Music.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return ((MediaPlayer) player.get(GameAssets.happinessMusic)).isPlaying();
    }
}
