/*
 * Runs one puzzle session: it holds the stage and level, loads that level into one of three board
 * layers, and answers queries such as whether a neighbouring cell is occupied, whether the active
 * piece sits on its targets and whether a hint is affordable. setActive(false) sizes the board
 * from the screen, seeds the shared random from the level and loads it, taking a first-turn path
 * for stage 0 level 0. selectCell snaps a touch on an empty cell to a nearby occupied one before
 * handing it to the current layer. update and updateBlink advance the spark burst and blink
 * timers. Board size and offset are static.
 */
package app.progress;

import app.math.Angles;
import com.jaltebex.blockpuzzleultimate.GameActivity;
import com.jaltebex.blockpuzzleultimate.PuzzleGameScreen;

import java.util.Random;

public class GameLogic {
    /**
     * Shared by all instances. setActive reseeds it with level+7, so the same level replays the same
     * sequence.
     */
    public static Random random = new Random();
    public boolean started;
    public int stage;
    public float pulse;
    public float hintAngle;
    public float blinkTime;
    public boolean levelCleared;
    public final FireworkEffect pulseEffect;
    public boolean firstTurn;
    public final LevelData levelData;
    public int level;
    public int activeType;
    /**
     * Screen height divided by one scaled 64-unit tile, truncated: height 800 at scale 1 gives
     * 12.5, so 12 rows. Set in the constructor and again by setActive(false).
     */
    public static int boardRows;
    public static int boardColumns;
    /**
     * Vertical shift set by setActive(false); selectCell adds it to row centres when matching a
     * touch.
     */
    public static float boardOffset;
    public float elapsed;
    public boolean effectsPlaying;
    public Spark[] particles;
    /**
     * Three boards; layerIndex picks the one most methods use, but isActivePiecePlaced and
     * highlightMatches always read layer 0.
     */
    public final PuzzleBoard[] layers;
    public int layerIndex;
    public final Flag solvedFlag;
    public final Flag hintFlag;

    public GameLogic() {
        this.pulseEffect = new FireworkEffect(true);
        (this.levelData = new LevelData()).load();
        this.solvedFlag = new Flag();
        this.hintFlag = new Flag();
        GameLogic.boardRows = (int)(PuzzleGameScreen.viewHeight / (64.0f * PuzzleGameScreen.tileScale));
        this.effectsPlaying = false;
        this.particles = new Spark[8];
        // Reset right after creation so each spark starts with life 1 and endPos at -1, which the
        // bare constructor leaves at 0.
        for (int i = 0; i < 8; ++i) {
            (this.particles[i] = new Spark()).reset();
        }
        this.layers = new PuzzleBoard[3];
        for (int j = 0; j < 3; ++j) {
            this.layers[j] = new PuzzleBoard();
        }
        this.layerIndex = 0;
        this.level = 0;
        this.stage = 0;
        this.pulse = 0.0f;
        this.blinkTime = 0.0f;
        this.firstTurn = false;
    }

    /**
     * Looks at the cell dx, dy away on the current layer; a target off the board counts as empty
     * instead of indexing out of range, and an id above -1 counts as occupied. Column 0 with dx -1
     * gives -1, so false.
     */
    public boolean isOccupied(final int column, final int row, final int dx, final int dy) {
        final int targetColumn = column + dx;
        if (targetColumn < 0) {
            return false;
        }
        if (targetColumn > GameLogic.boardColumns - 1) {
            return false;
        }
        final int targetRow = row + dy;
        if (targetRow < 0) {
            return false;
        }
        if (targetRow > GameLogic.boardRows - 1) {
            return false;
        }
        return this.layers[this.layerIndex].cells[targetColumn][targetRow].id > -1;
    }

    /**
     * Clears highlights on the current layer first. The loop exits on its first pass, so it acts
     * as an if: true when more levels are solved than the level index. For example, count 3 with
     * level 2 gives true, and with level 3 gives false.
     */
    public boolean checkGoal() {
        boolean levelCleared = false;
        // Clearing spans the whole static board size, so each layer's cells must be at least
        // boardColumns by boardRows.
        for (int i = 0; i < GameLogic.boardColumns; ++i) {
            for (int j = 0; j < GameLogic.boardRows; ++j) {
                this.layers[this.layerIndex].cells[i][j].highlighted = false;
            }
        }
        while (GameActivity.save.stageUnlocks[this.stage].count > this.level) {
            levelCleared = true;
            break;
        }
        return levelCleared;
    }

    /**
     * Always false off layer 0. Otherwise true once the gold (getGold) has reached the layer's
     * stage value.
     */
    public boolean canAffordHint() {
        // Gold equal to the cost is enough: 10 gold against a cost of 10 leaves 0, which passes.
        return this.layerIndex == 0 && GameActivity.save.getGold() - this.layers[this.layerIndex].hintCost >= 0;
    }

    /**
     * Scans all of layer 0 and turns false if any cell targeting the active type holds another id;
     * with no such targets the piece counts as placed. With activeType 2, a cell whose targetId is
     * 2 and id is -1 gives false.
     */
    public boolean isActivePiecePlaced() {
        boolean cleared = true;
        for (int i = 0; i < GameLogic.boardColumns; ++i) {
            for (int j = 0; j < GameLogic.boardRows; ++j) {
                if (this.layers[0].cells[i][j].targetId == this.activeType && this.layers[0].cells[i][j].targetId != this.layers[0].cells[i][j].id) {
                    cleared = false;
                }
            }
        }
        return cleared;
    }

    /**
     * True while the first-turn cursor is on its first leg (activeType 1) and that piece is not yet
     * on its targets. The last leg never counts as pending, so a complete board always finishes.
     */
    public boolean hasPendingStep() {
        return this.firstTurn && this.activeType > 0 && !this.isActivePiecePlaced();
    }

    /**
     * Counts leading levels until the first whose first value is -2 or less, capped at 620; the
     * cap is tested first, so the stage's array needs that end marker or at least 620 entries.
     */
    public int countLevels(final int stageIndex) {
        int count = 0;
        while (count < 620 && this.levelData.levels[stageIndex][count][0] > -2) {
            ++count;
        }
        return count;
    }

    /**
     * Only action 0 on an empty cell is redirected; any other touch goes straight to the current
     * layer's onTouch, whose result is returned.
     */
    public int selectCell(int column, int row, final int action) {
        // a touch on an empty cell snaps to the nearest occupied neighbour
        if (action == 0 && this.layers[this.layerIndex].cells[column][row].id < 0) {
            final int[] neighbourColumns = new int[8];
            final int[] neighbourRows = new int[8];
            for (int i = 0; i < 8; ++i) {
                neighbourColumns[i] = -1;
                neighbourRows[i] = -1;
            }
            int neighbourCount = 0;
            for (int j = -1; j < 2; ++j) {
                for (int k = -1; k < 2; ++k) {
                    if (j != 0 || k != 0) {
                        if (this.isOccupied(column, row, j, k)) {
                            neighbourColumns[neighbourCount] = column + j;
                            neighbourRows[neighbourCount] = row + k;
                            ++neighbourCount;
                        }
                    }
                }
            }
            final float touchX = this.layers[this.layerIndex].touchX;
            final float touchY = this.layers[this.layerIndex].touchY;
            if (neighbourCount > 0) {
                float bestDistX = 0.0f;
                float bestDistY = 0.0f;
                for (int l = 0; l < neighbourCount; ++l) {
                    // A neighbour's centre is its column minus half the board width, times a
                    // scaled 64, plus half a tile: with 8 columns at scale 1, column 5 gives (5 -
                    // 4) * 64 + 32 = 96. Rows use the same formula shifted by boardOffset.
                    final float distX = Math.abs(touchX - ((neighbourColumns[l] - GameLogic.boardColumns / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + 32.0f * PuzzleGameScreen.tileScale));
                    final float distY = Math.abs(touchY - ((neighbourRows[l] - GameLogic.boardRows / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + 32.0f * PuzzleGameScreen.tileScale + GameLogic.boardOffset));
                    // Only neighbours within one scaled tile on both axes count; if none do, the
                    // touch stays on the empty cell.
                    if (distX <= 64.0f * PuzzleGameScreen.tileScale && distY <= 64.0f * PuzzleGameScreen.tileScale) {
                        if (bestDistX == 0.0f && bestDistY == 0.0f) {
                            column = neighbourColumns[l];
                            row = neighbourRows[l];
                            bestDistX = distX;
                            bestDistY = distY;
                        }
                        else if (bestDistX >= distX && bestDistY >= distY) {
                            column = neighbourColumns[l];
                            row = neighbourRows[l];
                            bestDistX = distX;
                            bestDistY = distY;
                        }
                    }
                }
            }
        }
        return this.layers[this.layerIndex].onTouch(column, row, action);
    }

    /**
     * Returns to layer 0 and clears the completed and selected flags on all three layers; cell
     * contents, stage and level are kept.
     */
    public void reset() {
        this.layerIndex = 0;
        this.hintAngle = 180.0f;
        for (int i = 0; i < 3; ++i) {
            this.layers[i].completed = false;
            this.layers[i].pieceSelected = false;
        }
    }

    /**
     * false sizes the board, loads the current stage and level and resets the timers; true only
     * resets pulse and blink. started is recorded last in both cases.
     */
    public void setActive(final boolean started) {
        if (!started) {
            GameLogic.boardRows = (int)(PuzzleGameScreen.viewHeight / (64.0f * PuzzleGameScreen.tileScale));
            // boardRows must be set first, because the offset puts the bottom edge of those rows
            // at y 400. For example, 10 rows at scale 1 give 80.
            GameLogic.boardOffset = 400.0f - GameLogic.boardRows * 64 * PuzzleGameScreen.tileScale / 2.0f;
            // Runs before the load, clearing highlights on the layer about to be filled and
            // reading saved progress for this level.
            this.levelCleared = this.checkGoal();
            // Seeded before loading, so any random draws that follow repeat for the same level.
            GameLogic.random.setSeed(this.level + 7);
            // Stage 0 with level 0 is the first-turn path. It loads without showing and sets
            // activeType to 1 before highlighting.
            if (this.stage != 0 || this.level != 0) {
                this.firstTurn = false;
                this.layers[this.layerIndex].loadLevelAndShow(this.levelData.levels, this.stage, this.level, true);
            }
            else {
                this.firstTurn = true;
                this.activeType = 1;
                this.layers[this.layerIndex].loadLevel(this.levelData.levels, this.stage, this.level);
                this.layers[this.layerIndex].hintCursorX = this.layers[this.layerIndex].previewX;
                this.layers[this.layerIndex].hintCursorY = this.layers[this.layerIndex].previewY;
                this.highlightMatches();
            }
        }
        this.pulse = 0.0f;
        this.blinkTime = 0.0f;
        this.started = started;
    }

    /**
     * Walks only layer 0's grid rectangle, from gridLeft and gridTop across gridWidth and
     * gridHeight; each cell is cleared before testing, so marks from an earlier type do not
     * linger.
     */
    public void highlightMatches() {
        for (int i = this.layers[0].gridLeft; i < this.layers[0].gridLeft + this.layers[0].gridWidth; ++i) {
            for (int j = this.layers[0].gridTop; j < this.layers[0].gridTop + this.layers[0].gridHeight; ++j) {
                this.layers[0].cells[i][j].highlighted = false;
                if (this.layers[0].cells[i][j].targetId == this.activeType) {
                    this.layers[0].cells[i][j].highlighted = true;
                }
            }
        }
    }

    /**
     * Advances the burst while it plays; once elapsed passes one second it stops and resets the
     * sparks on that frame instead of moving them.
     */
    public void update(final float delta) {
        if (this.effectsPlaying) {
            if ((this.elapsed += delta) > 1.0f) {
                this.stopEffects();
            } else {
                for (int i = 0; i < 8; ++i) {
                    this.particles[i].move(delta);
                }
            }
        }
    }

    public void launchParticles(final float x, final float y, final float targetX, final float targetY) {
        for (int i = 0; i < 8; ++i) {
            final float angle = i * 45;
            // Each end point is the target pushed out seven times the start-to-target offset along
            // that angle: from (0, 0) toward (10, 0) at angle 0 gives x = 10 + 70 = 80 and y = 0.
            this.particles[i].setPath(x, y, (float) (targetX + (targetX - x) * 7.0f * Math.cos(Angles.DEG_TO_RAD * angle)), (float) (targetY + (targetY - y) * 7.0f * Math.sin(angle * Angles.DEG_TO_RAD)));
        }
        this.elapsed = 0.0f;
        // The sound follows the saved setting; the burst starts either way.
        if (GameActivity.save.effectSoundOn) {
            GameAssets.fireworkSound.play(1.0f);
        }
        this.effectsPlaying = true;
    }

    /**
     * Also reached from update after one second; resetting sets life to 1 and positions to -1 for
     * the next launch.
     */
    public void stopEffects() {
        this.effectsPlaying = false;
        this.elapsed = 0.0f;
        for (int i = 0; i < 8; ++i) {
            this.particles[i].reset();
        }
    }

    public boolean updateBlink(final float delta) {
        if (this.layerIndex == 0) {
            // pulse is 0.7 in the first half of each second of blinkTime and 0.1 in the second: at
            // 2.7 the fraction is 0.7, so 0.1.
            this.pulse = ((this.blinkTime += delta) - (int)this.blinkTime > 0.5f) ? 0.1f : 0.7f;
            for (int i = 0; i < GameLogic.boardColumns; ++i) {
                for (int j = 0; j < GameLogic.boardRows; ++j) {
                    if (layers[layerIndex].cells[i][j].blinking) {
                        // A blinking cell's timer counts down by delta each frame; only on the
                        // frame after it reaches zero or below is it clamped to 0 and blinking
                        // turned off.
                        if (layers[layerIndex].cells[i][j].blinkTime <= 0.0f) {
                            layers[layerIndex].cells[i][j].blinkTime = 0.0f;
                            layers[layerIndex].cells[i][j].blinking = false;
                        }
                        else {
                            layers[layerIndex].cells[i][j].blinkTime -= delta;
                        }
                    }
                }
            }
        }
        return false;
    }

}
