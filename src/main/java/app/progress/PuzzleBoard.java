/*
 * Holds the puzzle board as a grid of Cell objects indexed [column][row], loads a level from a
 * byte table into a centred region of it, and moves pieces, each piece being every cell that
 * shares one id. A move runs in three steps over the cells' pendingId field. First, selectPiece
 * and capturePiece lift a piece's ids out of the board into currentPiece and park them as
 * pendingId at the source. Next, clearPreviews wipes that parked copy and placePieceCells writes
 * the piece's types as pendingId over a target footprint; clearPending then commits every
 * pendingId into id. Placement is tested loosely by canPlacePiece and strictly by canPlaceAt,
 * which also consults required cells, neighbours and fillPercent. Touch handling, both level
 * loaders and the automatic sweep drive pieces through this same capture, place and commit order,
 * sharing lastCol, lastRow, selectedId and the grid bounds.
 */
package app.progress;

import com.jaltebex.blockpuzzleultimate.GameActivity;
import com.jaltebex.blockpuzzleultimate.PuzzleGameScreen;

public class PuzzleBoard {
    /**
     * Indexed [column][row] and sized once in the constructor from GameLogic.boardColumns and the
     * 35 rows it sets; every loop below bounds its indexes by those same statics.
     */
    public final Cell[][] cells;
    /**
     * The piece being moved: its entries run column by column across its bounding box, with type
     * -1 wherever the box holds no cell of the piece.
     */
    public PieceGrid currentPiece;
    /**
     * stageIndex and levelIndex are the indices passed to the loaders; isFreeCell and
     * hasFreeSurroundings compare them against fixed pairs to relax their checks.
     */
    public int stageIndex;
    public int levelIndex;
    /**
     * Rounded percentage set by computeFillPercent; while it is 48 or less, hasFreeSurroundings
     * treats off-board rows as blocking.
     */
    public int fillPercent = 0;
    /**
     * Set to the stage index plus one on each load and raised by one per raiseHintCost;
     * hintCostText mirrors it.
     */
    public int hintCost;
    public String hintCostText = "";
    public float hintCursorY;
    /**
     * updatePreview sets sidePreviewX/Y for corner 1 and previewX/Y for corner 0, each only when
     * the drop at that corner is allowed.
     */
    public float sidePreviewX;
    public float previewX;
    public float previewY;
    /**
     * Pixel offset from the touch point to the centre of the current piece, set by
     * updatePieceOffset and passed to currentPiece.layout together with touchX and touchY.
     */
    public float pieceOffsetX;
    public float pieceOffsetY;
    public float touchX;
    public float touchY;
    /**
     * selectionX/Y and selectionEndX/Y are the screen positions of the first and second occupied
     * cells that selectRegion reaches.
     */
    public float selectionX;
    public float sidePreviewY;
    public float hintCursorX;
    public float selectionY;
    public float selectionEndX;
    public float selectionEndY;
    public boolean completed;
    /**
     * Id of the piece last picked by selectPiece; capturePiece moves only cells holding this id.
     */
    public int selectedId;
    public int targetId;
    public int pendingId;
    /**
     * Last cell where a drag placed the piece. canDropAt and canMoveTo both refuse this cell, so a
     * repeated drag event on it does not place the piece again.
     */
    public int lastCol;
    public int lastRow;
    public boolean pieceSelected;
    public boolean[] pieceLocked = new boolean[12];
    public boolean[] pieceDone = new boolean[12];
    /**
     * Bounds of the level region in board cells, -1 until a level is loaded; highlightMatch does
     * nothing while any of them is negative.
     */
    public int gridLeft;
    public int gridTop;
    public int gridWidth;
    public int gridHeight;
    public String titleText = "initText";
    public String subtitleText = "initText2";
    public String footerText = "initText3";
    /**
     * Distinct ids found by shuffleRegion, with -2 in unused slots; isCollected searches it.
     */
    private int[] collectedIds;
    /**
     * shuffledIds[i] is the id that replaces collectedIds[i] once shuffled.
     */
    private int[] shuffledIds;

    /**
     * Searches all 12 slots. After shuffleRegion fills them with -2, an id of -2 therefore counts
     * as already collected and is never added.
     */
    private boolean isCollected(int id) {
        for (int index = 0; index < 12; index++) {
            if (collectedIds[index] == id) return true;
        }
        return false;
    }

    /**
     * Sets the shared GameLogic.boardRows to 35 before the cell array is sized from it, then
     * starts every selection, drop and grid field at -1, which marks none.
     */
    public PuzzleBoard() {
        GameLogic.boardRows = 35;
        cells = new Cell[GameLogic.boardColumns][GameLogic.boardRows];
        for (int col = 0; col < GameLogic.boardColumns; col++) {
            for (int row = 0; row < GameLogic.boardRows; row++) {
                cells[col][row] = new Cell(col, row);
            }
        }
        collectedIds = new int[12];
        shuffledIds = new int[12];
        currentPiece = new PieceGrid();
        selectedId = pendingId = lastRow = lastCol = gridLeft = gridWidth = gridHeight = targetId = -1;
        gridTop = -1;
    }

    /**
     * Tries to put the captured piece on the board, scanning rows from the bottom up and each row
     * left to right or right to left by a coin flip. At the first cell in a row where canMoveTo
     * passes, previews are cleared, the footprint is written as pending, and clearPending commits
     * it.
     */
    public void autoPlace() {
        int dir = GameLogic.random.nextInt(2);
        for (int row = GameLogic.boardRows - 1; row > -1; row--) {
            int startCol;
            if (dir == 0) startCol = 0;
            else startCol = GameLogic.boardColumns - 1;
            for (int col = startCol; dir == 0 ? col < GameLogic.boardColumns : col > -1;
            ) {
                int col1 = dir == 0 ? col++ : col--;
                if (canMoveTo(col1, row, true)) {
                    clearPreviews();
                    placePieceCells(col1, row);
                    clearPending();
                    // break ends only the column scan; the row loop goes on to the rows above.
                    break;
                }
            }
        }
    }

    /**
     * Moves the current piece next to the level region and commits it there. Corner 0 targets one
     * column past the right edge and two rows past the bottom, and corner 1 targets two columns
     * left of the region on that same row. Any other corner does nothing. For a region at column
     * 2, row 14, width 5 and height 6, corner 0 targets (8, 22) and corner 1 targets (0, 22).
     */
    public void updatePreview(int startX, int startY, int width, int height, int corner) {
        int targetX;
        int targetY;
        switch (corner) {
            case 0 -> {
                targetX = startX + width + 1;
                targetY = startY + height + 2;
                if (!canDropAt(targetX, targetY)) return;
                // Cell to pixel: the offset from the board centre in tiles, times 64 times
                // tileScale, plus half a tile and a margin. With 10 columns and tileScale 1,
                // column 8 gives (8 - 5) * 64 + 32 + 41 = 265. The y value uses startY + height +
                // 1, one less than targetY.
                previewX = (targetX - GameLogic.boardColumns / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + PuzzleGameScreen.tileScale * 32.0f + 41.0f;
                previewY = (startY + height + 1 - GameLogic.boardRows / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + PuzzleGameScreen.tileScale * 32.0f + GameLogic.boardOffset + 45.0f;
            }
            case 1 -> {
                targetX = startX - 2;
                targetY = startY + height + 2;
                // If the drop is refused, the method returns before clearPending, so the captured
                // piece stays parked as pendingId at its source.
                if (!canDropAt(targetX, targetY)) return;
                sidePreviewX = (targetX - GameLogic.boardColumns / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + PuzzleGameScreen.tileScale * 32.0f + 41.0f;
                sidePreviewY = (startY + height + 1 - GameLogic.boardRows / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + PuzzleGameScreen.tileScale * 32.0f + GameLogic.boardOffset + 45.0f;
            }
            default -> {
                return;
            }
        }
        // Wiping every pendingId first removes the copy that capturePiece parked at the source, so
        // clearPending moves the piece instead of duplicating it.
        clearPreviews();
        placePieceCells(targetX, targetY);
        clearPending();
    }

    /**
     * Walks the bounding box column by column, the same order placePieceCells and the placement
     * checks use, so entry i of currentPiece.cells maps to the same footprint offset everywhere.
     * Cells of the selected piece have their id moved into pendingId and cleared to -1; every
     * other position in the box records type -1.
     */
    public void capturePiece(int startCol, int startRow, int endCol, int endRow) {
        int typeIdx = 0;
        for (int col = startCol; col < endCol + 1; col++) {
            for (int row = startRow; row < endRow + 1; row++) {
                int id = -1;
                if (cells[col][row].id == selectedId) {
                    id = cells[col][row].id;
                    cells[col][row].pendingId = id;
                    cells[col][row].id = -1;
                }
                // Every position in the box gets an entry, so typeIdx ends at columnSpan *
                // rowSpan.
                currentPiece.setCellType(id, typeIdx);
                typeIdx++;
            }
        }
        // For example, columns 3..4 and rows 5..7 give columnSpan 2, rowSpan 3 and cellCount 6.
        currentPiece.columnSpan = endCol - startCol + 1;
        currentPiece.rowSpan = endRow - startRow + 1;
        currentPiece.cellCount = currentPiece.columnSpan * currentPiece.rowSpan;
        // Runs after the spans are set, because updatePieceOffset reads them.
        updatePieceOffset(startCol, startRow);
    }

    /**
     * Turns the open-side flags from markEdges into drawing data. For each open side d,
     * edgeTypes[d] becomes 1 and edgeRotations[d] becomes d * 90. When sides d and d - 1 are both
     * open, edgeAngles[d - 1] becomes (d - 1) * 90, with d - 1 wrapping to 3 when d is 0. For
     * example, sides 1 and 2 open give edgeAngles[1] = 90, and sides 0 and 3 give edgeAngles[3] =
     * 270.
     */
    public void updateCellEdges(int col, int row) {
        int count = countEdges(col, row);
        // With no open side, only edgeTypes[0] is written; the other entries keep their earlier
        // values.
        if (count == 0) {
            cells[col][row].edgeTypes[0] = 0;
        } else {
            for (int direction = 0; direction < 4; direction++) {
                if (cells[col][row].edgeOpen[direction]) {
                    cells[col][row].edgeTypes[direction] = 1;
                    cells[col][row].edgeRotations[direction] = direction * 90;
                    if (direction <= 0) {
                        if (cells[col][row].edgeOpen[3]) {
                            cells[col][row].edgeAngles[3] = 270.0f;
                        }
                    } else if (cells[col][row].edgeOpen[direction - 1]) {
                        cells[col][row].edgeAngles[direction - 1] = (direction - 1) * 90;
                    }
                }
            }
        }
    }

    /**
     * Swaps piece ids among the cells of the region: the distinct ids found are put in random
     * order and handed back through setId, skipping locked cells. The value -1 is collected like
     * any other id, so empty cells take part, while -2 is never collected. At most 12 distinct ids
     * fit in the two arrays.
     */
    public void shuffleRegion(int startCol, int width, int startRow, int height) {
        // Reset removed/shuffled arrays
        for (int idx = 0; idx < 12; idx++) {
            collectedIds[idx] = -2;
            shuffledIds[idx] = -2;
        }

        int count = 0;

        // Collect the distinct ids in the region
        for (int row = startRow; row < startRow + height; row++) {
            for (int col = startCol; col < startCol + width; col++) {
                if (!isCollected(cells[col][row].id)) {
                    collectedIds[count] = cells[col][row].id;
                    count++;
                }
            }
        }

        // Copy into shuffledIds
        for (int idx = 0; idx < count; idx++) {
            shuffledIds[idx] = collectedIds[idx];
        }

        // Shuffle the collected ids
        for (int idx = 0; idx < count; idx++) {
            swapShuffled(idx, count);
        }

        // Now redistribute ids back into the region
        for (int idx = 0; idx < count; idx++) {
            for (int row = startRow; row < startRow + height; row++) {
                for (int col = startCol; col < startCol + width; col++) {
                    if (cells[col][row].id == collectedIds[idx]
                            && cells[col][row].id > -2
                            && !cells[col][row].locked) {
                        cells[col][row].setId(shuffledIds[idx]);
                    }
                }
            }
        }
    }

    /**
     * Picks one of eight scan orders at random, with columns or rows as the outer loop and each
     * axis forward or backward. Every cell that holds an id when reached has its piece selected
     * and auto-placed. A piece moved earlier can therefore be met again if its new cell is reached
     * later.
     */
    public void sweepRegion(int startCol, int startRow, int width, int height) {
        switch (GameLogic.random.nextInt(8)) {
            // Cases 0 to 3 scan column by column, and cases 4 to 7 row by row.
            case 0 -> {
                for (int col = startCol; col < startCol + width; col++) {
                    for (int row = startRow; row < startRow + height; row++) {
                        // The id is read at visit time, so cells emptied by an earlier capture are
                        // skipped.
                        if (cells[col][row].id > -1) {
                            selectAndSolve(col, row, startCol, startRow, width, height);
                        }
                    }
                }
            }
            case 1 -> {
                for (int col = startCol + width - 1; col > startCol - 1; col--) {
                    for (int row = startRow; row < startRow + height; row++) {
                        if (cells[col][row].id > -1) {
                            selectAndSolve(col, row, startCol, startRow, width, height);
                        }
                    }
                }
            }
            case 2 -> {
                for (int col = startCol; col < startCol + width; col++) {
                    for (int row = startRow + height - 1; row > startRow - 1; row--) {
                        if (cells[col][row].id > -1) {
                            selectAndSolve(col, row, startCol, startRow, width, height);
                        }
                    }
                }
            }
            case 3 -> {
                for (int col = startCol + width - 1; col > startCol - 1; col--) {
                    for (int row = startRow + height - 1; row > startRow - 1; row--) {
                        if (cells[col][row].id > -1) {
                            selectAndSolve(col, row, startCol, startRow, width, height);
                        }
                    }
                }
            }
            case 4 -> {
                for (int row = startRow; row < startRow + height; row++) {
                    for (int col = startCol; col < startCol + width; col++) {
                        if (cells[col][row].id > -1) {
                            selectAndSolve(col, row, startCol, startRow, width, height);
                        }
                    }
                }
            }
            case 5 -> {
                for (int row = startRow; row < startRow + height; row++) {
                    for (int col = startCol + width - 1; col > startCol - 1; col--) {
                        if (cells[col][row].id > -1) {
                            selectAndSolve(col, row, startCol, startRow, width, height);
                        }
                    }
                }
            }
            case 6 -> {
                for (int row = startRow + height - 1; row > startRow - 1; row--) {
                    for (int col = startCol; col < startCol + width; col++) {
                        if (cells[col][row].id > -1) {
                            selectAndSolve(col, row, startCol, startRow, width, height);
                        }
                    }
                }
            }
            case 7 -> {
                for (int row = startRow + height - 1; row > startRow - 1; row--) {
                    for (int col = startCol + width - 1; col > startCol - 1; col--) {
                        if (cells[col][row].id > -1) {
                            selectAndSolve(col, row, startCol, startRow, width, height);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the region column by column. For each cell holding an id, it selects that cell's piece
     * and passes the running count to updatePreview as the corner. The first such cell's piece is
     * tried at corner 0 and the second at corner 1; from the third on, updatePreview returns at
     * once.
     */
    public void selectRegion(int startCol, int startRow, int width, int height, boolean flag) {
        int pickCount = 0;
        for (int col = startCol; col < startCol + width; col++) {
            for (int row = startRow; row < startRow + height; row++) {
                if (cells[col][row].id > -1) {
                    selectPiece(col, row);
                    if (pickCount == 0) {
                        selectionX = (col - GameLogic.boardColumns / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + PuzzleGameScreen.tileScale * 32.0f + 41.0f;
                        selectionY = (row - GameLogic.boardRows / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + PuzzleGameScreen.tileScale * 32.0f + GameLogic.boardOffset + 45.0f;
                    } else if (pickCount == 1) {
                        selectionEndX = (col - GameLogic.boardColumns / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + PuzzleGameScreen.tileScale * 32.0f + 41.0f;
                        selectionEndY = (row - GameLogic.boardRows / 2.0f) * 64.0f * PuzzleGameScreen.tileScale + PuzzleGameScreen.tileScale * 32.0f + GameLogic.boardOffset + 45.0f;
                    }
                    updatePreview(startCol, startRow, width, height, pickCount);
                    pickCount++;
                }
            }
        }
    }

    /**
     * total must be at least 1, since nextInt rejects 0. shuffleRegion only calls this when count is
     * positive.
     */
    public void swapShuffled(int idx, int total) {
        // nextInt(total) returns 0 to total - 1, so randIdx always points at one of the filled
        // slots.
        int randIdx = GameLogic.random.nextInt(total);
        int temp = shuffledIds[idx];
        shuffledIds[idx] = shuffledIds[randIdx];
        shuffledIds[randIdx] = temp;
    }

    /**
     * Number of open sides, 0 to 4; updateCellEdges uses 0 to skip its side loop.
     */
    public int countEdges(int col, int row) {
        int count = 0;
        for (int direction = 0; direction < 4; direction++) {
            if (cells[col][row].edgeOpen[direction]) {
                count++;
            }
        }
        return count;
    }

    /**
     * The loops visit the four side neighbours (-1, 0), (0, -1), (0, 1) and (1, 0), numbering them
     * 0 to 3. markNeighbor then swaps 2 and 3, so the stored order goes round the cell: left, row
     * - 1, right, row + 1.
     */
    public void markEdges(int col, int row) {
        int direction = 0;
        for (int dx = -1; dx < 2; dx++) {
            for (int dy = -1; dy < 2; dy++) {
                if (dx != 0 || dy != 0) {
                    if (dx == 0 || dy == 0) {
                        markNeighbor(col, row, dx, dy, direction);
                        direction++;
                    }
                }
            }
        }
    }

    public void markNeighbor(int col, int row, int dx, int dy, int direction) {
        // Down is stored as 3 and right as 2, for off-board neighbours too.
        if (direction == 2) direction = 3;
        else if (direction == 3) direction = 2;
        // Each off-board test returns early, so cells[nx][ny] below is read only for a neighbour
        // on the board.
        int nx = col + dx;
        if (nx < 0) {
            cells[col][row].edgeOpen[direction] = true;
            return;
        }
        if (nx > GameLogic.boardColumns - 1) {
            cells[col][row].edgeOpen[direction] = true;
            return;
        }
        int ny = row + dy;
        if (ny < 0) {
            cells[col][row].edgeOpen[direction] = true;
            return;
        }
        if (ny > GameLogic.boardRows - 1) {
            cells[col][row].edgeOpen[direction] = true;
            return;
        }
        // Any negative id counts as empty. Flags are set only here; Cell.reset clears them.
        if (cells[nx][ny].id < 0) {
            cells[col][row].edgeOpen[direction] = true;
        }
    }

    /**
     * Tests the piece's footprint centred on (col, row). Offsets run from -(span / 2) to span / 2,
     * with the low end raised by one for an even span: span 3 gives -1..1 and span 2 gives 0..1,
     * so an even piece extends toward higher indexes. A position fails when it is off the board,
     * or when the board cell holds any id other than -1 and the piece has a cell there. Positions
     * the piece leaves empty may overlap anything.
     */
    public boolean canPlacePiece(int col, int row) {
        int targetCol, targetRow;
        int columnSpan = currentPiece.columnSpan;
        int rowSpan = currentPiece.rowSpan;
        int colOffset = -(columnSpan / 2);
        // (columnSpan + 2) % 2 == 0 holds exactly for even spans.
        boolean evenColumns = (columnSpan + 2) % 2 == 0;
        if (evenColumns) colOffset++;
        int index = 0;
        while (colOffset < columnSpan / 2 + 1) {
            int rowOffset = -(rowSpan / 2);
            boolean evenRows = (rowSpan + 2) % 2 == 0;
            if (evenRows) rowOffset++;
            for (int j = rowOffset; j < rowSpan / 2 + 1; j++) {
                targetCol = col + colOffset;
                if (targetCol < 0 || (targetRow = row + j) < 0 || targetCol > GameLogic.boardColumns - 1 ||
                        targetRow > GameLogic.boardRows - 1 || cells[targetCol][targetRow].id != -1 && currentPiece.cells[index].type != -1) {
                    return false;
                }
                index++;
            }
            colOffset++;
        }
        return true;
    }

    /**
     * A neighbour at offset (dx, dy) leaves room only when it holds id -1. hasFreeSurroundings
     * also passes (0, 0), so the cell itself is tested the same way.
     */
    public boolean isFreeCell(int col, int row, int dx, int dy) {
        // For the listed stage and level pairs, every neighbour counts as free before any other
        // test runs.
        if (stageIndex == 5) {
            if (levelIndex == 385 || levelIndex == 390) {
                return true;
            }
        } else if (stageIndex == 6) {
            if (levelIndex == 269 || levelIndex == 525 || levelIndex == 534 || levelIndex == 554 || levelIndex == 557) {
                return true;
            }
        } else if (stageIndex == 7) {
            if (levelIndex == 177 || levelIndex == 533) {
                return true;
            }
        }
        // On large grids diagonal neighbours are not checked
        if (gridWidth > 5 && this.gridHeight > 6 || gridWidth * this.gridHeight > 35) {
            if (dx == -1 && dy == -1) return true;
            else if (dx == 1 && dy == -1) return true;
            else if (dx == -1 && dy == 1) return true;
            else if (dx == 1 && dy == 1) return true;
        }
        // The neighbour must lie on the board. hasFreeSurroundings checks the bounds before calling.
        return cells[col + dx][row + dy].id == -1;
    }

    /**
     * Same footprint walk as canPlacePiece. Each target cell must also not be required, and it
     * must pass hasFreeSurroundings.
     */
    public boolean canPlaceAt(int col, int row, boolean flag) {
        int targetCol, targetRow;
        int columnSpan = currentPiece.columnSpan;
        int rowSpan = currentPiece.rowSpan;
        int colOffset = -(columnSpan / 2);
        boolean evenColumns = (columnSpan + 2) % 2 == 0;
        if (evenColumns) colOffset++;
        int index = 0;
        while (colOffset < columnSpan / 2 + 1) {
            int rowOffset = -(rowSpan / 2);
            boolean evenRows = (rowSpan + 2) % 2 == 0;
            if (evenRows) rowOffset++;
            for (int j = rowOffset; j < rowSpan / 2 + 1; j++) {
                targetCol = col + colOffset;
                // The negative bounds are tested first and the upper bounds lead the next test, so
                // by short-circuit the cells lookup runs only for positions on the board.
                if (targetCol < 0 || (targetRow = row + j) < 0) return false;
                // hasFreeSurroundings runs for every footprint position, including those the piece
                // leaves empty.
                if (targetCol > GameLogic.boardColumns - 1 || targetRow > GameLogic.boardRows - 1 ||
                        cells[targetCol][targetRow].required || cells[targetCol][targetRow].id != -1 &&
                        currentPiece.cells[index].type != -1 || !hasFreeSurroundings(targetCol, targetRow, true, true)) {
                    return false;
                }
                index++;
            }
            colOffset++;
        }
        return true;
    }

    /**
     * Checks the 3x3 block around (col, row), the cell itself included, and returns false at the
     * first blocking position. Off-board columns block only on small grids, the negation of
     * isFreeCell's large-grid test. Off-board rows above block while fillPercent is 48 or less,
     * and so do rows below, except for the listed stage and level pairs. On-board positions go to
     * isFreeCell.
     */
    public boolean hasFreeSurroundings(int col, int row, boolean flag, boolean flag2) {
        for (int dx = -1; dx < 2; dx++) {
            for (int dy = -1; dy < 2; dy++) {
                int col2 = col + dx;
                // The column test comes first, so a corner neighbour that is off both edges is
                // judged by the column rule.
                if (col2 < 0) {
                    if ((gridWidth <= 5 || this.gridHeight <= 6) && gridWidth * this.gridHeight <= 35) return false;
                    continue;
                }
                int row2 = row + dy;
                if (row2 < 0) {
                    if (fillPercent <= 48) return false;
                    continue;
                }
                if (col2 > GameLogic.boardColumns - 1) {
                    if ((gridWidth <= 5 || this.gridHeight <= 6) && gridWidth * this.gridHeight <= 35) return false;
                    continue;
                }
                if (row2 > GameLogic.boardRows - 1) {
                    if (stageIndex == 3) {
                        // This pair returns true for the whole block, skipping any positions not
                        // yet checked.
                        if (levelIndex == 48) return true;
                    } else if (stageIndex == 5) {
                        if (levelIndex == 427 || levelIndex == 606) continue;
                    } else if (stageIndex == 6) {
                        if (levelIndex == 269 || levelIndex == 411 || levelIndex == 539 ||
                                levelIndex == 545) continue;
                    } else if (stageIndex == 7 && levelIndex == 172) continue;
                    if (fillPercent <= 48) return false;
                } else if (!isFreeCell(col, row, dx, dy)) return false;
            }
        }
        return true;
    }

    /**
     * Looser drop test used while dragging: it refuses the last placed cell and otherwise applies
     * only canPlacePiece's footprint rules.
     */
    public boolean canDropAt(int col, int row) {
        if (lastCol == col && lastRow == row) return false;
        else return canPlacePiece(col, row);
    }

    /**
     * Stricter test used by autoPlace: it also refuses the last placed cell, then applies
     * canPlaceAt.
     */
    public boolean canMoveTo(int col, int row, boolean check) {
        if (lastCol == col && lastRow == row) return false;
        else return canPlaceAt(col, row, check);
    }

    /**
     * Commits every pendingId above -1 into id and resets it, then sets the first cellCount piece
     * types to -1. If nothing was placed since capturePiece, the parked source copy is what gets
     * committed, which puts the piece back where it was. Returns whether any cell changed.
     */
    public boolean clearPending() {
        boolean changed = false;
        for (int col = 0; col < GameLogic.boardColumns; col++) {
            for (int row = 0; row < GameLogic.boardRows; row++) {
                if (cells[col][row].pendingId > -1) {
                    cells[col][row].id = cells[col][row].pendingId;
                    cells[col][row].pendingId = -1;
                    changed = true;
                }
            }
        }
        for (int index = 0; index < currentPiece.cellCount; index++) {
            currentPiece.cells[index].type = -1;
        }
        return changed;
    }

    /**
     * Reading the level region row by row, finds the first cell that is not yet matched and whose
     * targetId is set but differs from its id. It then marks every region cell carrying that
     * targetId as matched and highlighted, including cells that already show the right id. Returns
     * false when no such cell exists.
     */
    public boolean highlightMatch() {
        int targetValue = -1;
        if (gridLeft < 0) return false;
        if (gridTop < 0) return false;
        if (gridWidth < 0) return false;
        if (gridHeight < 0) return false;
        for (int row = gridTop; row < gridTop + gridHeight; row++) {
            for (int col = gridLeft; col < gridLeft + gridWidth; col++) {
                if (!cells[col][row].matched
                        && cells[col][row].targetId > -1
                        && cells[col][row].targetId != cells[col][row].id) {
                    targetValue = cells[col][row].targetId;
                    // break leaves the column loop; the check below leaves the row loop.
                    break;
                }
            }
            if (targetValue > -1) break;
        }
        if (targetValue > -1) {
            for (int row = gridTop; row < gridTop + gridHeight; row++) {
                for (int col = gridLeft; col < gridLeft + gridWidth; col++) {
                    if (cells[col][row].targetId == targetValue) {
                        cells[col][row].matched = true;
                        cells[col][row].highlighted = true;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Negative ids are not pieces. Otherwise the bounding box covers every cell on the board
     * holding the same id, connected or not, and capturePiece lifts those cells. The box starts
     * inverted, but the clicked cell always matches, so the box is valid by the time capturePiece
     * runs.
     */
    public boolean selectPiece(int col, int row) {
        if (cells[col][row].id < 0) return false;
        else {
            int minCol = GameLogic.boardColumns - 1;
            int minRow = GameLogic.boardRows - 1;
            int maxCol = -1;
            int maxRow = -1;
            currentPiece.clearCells();
            selectedId = cells[col][row].id;
            for (int c = 0; c < GameLogic.boardColumns; c++) {
                for (int r = 0; r < GameLogic.boardRows; r++) {
                    if (cells[c][r].id == selectedId) {
                        if (minCol > c) {
                            minCol = c;
                        }
                        if (minRow > r) {
                            minRow = r;
                        }
                        if (maxCol < c) {
                            maxCol = c;
                        }
                        if (maxRow < r) {
                            maxRow = r;
                        }
                    }
                }
            }
            capturePiece(minCol, minRow, maxCol, maxRow);
            return true;
        }
    }

    /**
     * Only id -1 counts as unfilled, so a required cell holding -2 or any piece id passes. A board
     * with no required cells is complete.
     */
    public boolean isComplete() {
        for (int col = 0; col < GameLogic.boardColumns; col++) {
            for (int row = 0; row < GameLogic.boardRows; row++) {
                if (cells[col][row].required && cells[col][row].id == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the bounding-box area of every cell in the group, then sets their groupId to -1. For
     * cells spanning columns 2..4 and rows 10..11, the area is 3 * 2 = 6. computeFillPercent calls
     * it only for a groupId seen on the board, so the box is never left inverted.
     */
    public int measureArea(int width, int height, int groupId) {
        int minRow, maxRow, minCol, maxCol;
        minCol = GameLogic.boardColumns - 1;
        minRow = GameLogic.boardRows - 1;
        maxCol = -1;
        maxRow = -1;
        for (int col = 0; col < GameLogic.boardColumns; col++) {
            for (int row = 0; row < GameLogic.boardRows; row++) {
                if (cells[col][row].groupId == groupId) {
                    if (minCol > col) {
                        minCol = col;
                    }
                    if (minRow > row) {
                        minRow = row;
                    }
                    if (maxCol < col) {
                        maxCol = col;
                    }
                    if (maxRow < row) {
                        maxRow = row;
                    }
                }
            }
        }
        int area = (maxCol - minCol + 1) * (maxRow - minRow + 1);
        for (int col = 0; col < GameLogic.boardColumns; col++) {
            for (int row = 0; row < GameLogic.boardRows; row++) {
                if (cells[col][row].groupId == groupId) {
                    cells[col][row].groupId = -1;
                }
            }
        }
        return area;
    }

    /**
     * Counts entries before the first -2, looking at no more than 156, and the count includes the
     * width byte at index 0. The array needs a -2 within its length or at least 156 entries.
     */
    public int dataLength(byte[] data) {
        int len = 0;
        for (int index = 0; index < 156; index++) {
            if (data[index] == -2) break;
            len++;
        }
        return len;
    }

    /**
     * Event 0 commits any leftover pending piece, picks up the piece under (col, row), lays it out
     * at the touch point and plays the pick sound on success. Event 2 re-lays the piece and, where
     * canDropAt allows, records the cell and moves the pending footprint there. Event 4 commits.
     * Returns 1 when the board is complete after event 4, else 2 if it committed something, else
     * 0, which other events also return.
     */
    public int onTouch(int col, int row, int event) {
        int result = 0;
        switch (event) {
            case 0 -> {
                boolean selected;
                // Committing first returns a piece still parked from an unfinished move to the
                // board before a new piece is lifted.
                clearPending();
                selected = selectPiece(col, row);
                currentPiece.layout(touchX, touchY, pieceOffsetX, pieceOffsetY);
                if (selected && GameActivity.save.effectSoundOn) {
                    GameAssets.pickSound.play(1.0f);
                }
            }
            case 2 -> {
                currentPiece.layout(touchX, touchY, pieceOffsetX, pieceOffsetY);
                if (canDropAt(col, row)) {
                    lastCol = col;
                    lastRow = row;
                    // Clearing all pending values before writing the new footprint drops the
                    // previous drag position and the parked source copy, so only the latest
                    // position is committed.
                    clearPreviews();
                    placePieceCells(col, row);
                }
            }
            case 4 -> {
                if (clearPending()) {
                    if (GameActivity.save.effectSoundOn) {
                        GameAssets.plopSound.play(1.0f);
                    }
                    result = 2;
                }
                // Checked after the commit, so a drop that fills the last required cell reports 1.
                if (isComplete()) {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * The centre of the piece's box in cell units: minCol 3 with columnSpan 2 gives 3.5. This is
     * converted to pixels relative to the touch point.
     */
    public void updatePieceOffset(int minCol, int minRow) {
        float targetX = minCol + currentPiece.columnSpan / 2.0f - 0.5f;
        float targetY = minRow + currentPiece.rowSpan / 2.0f - 0.5f;
        // With 10 columns, tileScale 1 and targetX 3.5, the offset is (3.5 - 5 + 0.5) * 64 = -64
        // pixels before touchX is subtracted.
        pieceOffsetX = (targetX - GameLogic.boardColumns / 2.0f + 0.5f) * 64.0f * PuzzleGameScreen.tileScale - touchX;
        pieceOffsetY = (targetY - GameLogic.boardRows / 2.0f + 0.5f) * 64.0f * PuzzleGameScreen.tileScale - touchY + GameLogic.boardOffset;
    }

    /**
     * The summed group areas are divided by the board cells outside the two edge rows, minus the
     * level grid. For example, a 10-column board with a 6x7 grid gives 330 - 42 = 288, and a sum
     * of 144 gives 50. hasFreeSurroundings compares the result against 48.
     */
    public void computeFillPercent(int startCol, int startRow, int width, int height) {
        int regionSum = 0;
        for (int row = startRow; row < startRow + height; row++) {
            for (int col = startCol; col < startCol + width; col++) {
                if (cells[col][row].groupId > -1) {
                    // measureArea clears the group's ids, so later cells of the same group fail
                    // the test above and the group is summed only once.
                    regionSum += measureArea(width, height, cells[col][row].groupId);
                }
            }
        }
        // Rounded to a whole percent. The divisor, the board minus two rows minus the level grid,
        // is fixed for each level.
        fillPercent = Math.round(regionSum / (float) (GameLogic.boardColumns * (GameLogic.boardRows - 2) - gridWidth * this.gridHeight) * 100.0f);
    }

    /**
     * Drops every pending value, including the source copy parked by capturePiece; callers write a
     * new footprint right after.
     */
    public void clearPreviews() {
        for (int col = 0; col < GameLogic.boardColumns; col++) {
            for (int row = 0; row < GameLogic.boardRows; row++) {
                cells[col][row].pendingId = -1;
            }
        }
    }

    /**
     * Called whenever hintCost changes, so the text stays in step with the number.
     */
    public void refreshHintCostText() {
        hintCostText = String.valueOf(hintCost);
    }

    /**
     * Writes currentPiece.cells in order as pendingId over the footprint centred on (col, row),
     * using canPlacePiece's offsets. It checks no bounds; callers first run canDropAt or canMoveTo
     * on the same cell. Positions the piece leaves empty get pendingId -1, which clearPending does
     * not commit.
     */
    public void placePieceCells(int col, int row) {
        int columnSpan = currentPiece.columnSpan;
        int rowSpan = currentPiece.rowSpan;
        int colOffset = -(columnSpan / 2);
        boolean evenColumns = (columnSpan + 2) % 2 == 0;
        if (evenColumns) colOffset++;
        int index = 0;
        while (colOffset < columnSpan / 2 + 1) {
            int j;
            int rowOffset = -(rowSpan / 2);
            boolean evenRows = (rowSpan + 2) % 2 == 0;
            if (evenRows) rowOffset++;
            for (j = rowOffset; j < rowSpan / 2 + 1; j++) {
                cells[col + colOffset][row + j].pendingId = currentPiece.cells[index].type;
                index++;
            }
            colOffset++;
        }
    }

    public void raiseHintCost() {
        hintCost++;
        refreshHintCostText();
    }

    /**
     * Reads the level width from byte 0 and the height from the data length: 31 bytes before the
     * -2 with width 5 give (31 - 1) / 5 = 6 rows. The region is centred on the board. With 10
     * columns, width 5 starts at column 5 - 2 - 1 = 2; with 35 rows, height 6 starts at row 17 - 3
     * = 14 and height 7 at 17 - 3 - 1 = 13, so both end on row 19.
     */
    public void loadLevel(byte[][][] data3d, int index, int levelIdx) {
        int dataIndex = 0;
        int levelWidth = data3d[index][levelIdx][dataIndex++];
        int dataLen = dataLength(data3d[index][levelIdx]);
        int levelHeight = (dataLen - 1) / levelWidth;
        int leftOffset = levelWidth / 2;
        int topOffset = levelHeight / 2;
        int startCol = GameLogic.boardColumns / 2 - leftOffset - (levelWidth % 2 - GameLogic.boardColumns % 2);
        int startRow = GameLogic.boardRows / 2 - topOffset;
        if (levelHeight % 2 != 0) {
            --startRow;
        }
        currentPiece.clearCells();
        stageIndex = index;
        levelIndex = levelIdx;
        hintCost = index + 1;
        refreshHintCostText();
        // Unlike loadLevelAndShow, this leaves completed, targetId, pendingId, lastCol and lastRow
        // unchanged.
        pieceSelected = false;
        selectedId = -1;
        gridLeft = startCol;
        gridTop = startRow;
        gridWidth = levelWidth;
        gridHeight = levelHeight;
        for (int col = 0; col < GameLogic.boardColumns; col++) {
            for (int row = 0; row < GameLogic.boardRows; row++) {
                cells[col][row].reset();
            }
        }
        for (int row = startRow; row < startRow + levelHeight; row++) {
            for (int col = startCol; col < startCol + levelWidth; col++) {
                // Cell bytes follow the width byte row by row, so dataIndex runs from 1 to width *
                // height.
                cells[col][row].setData(data3d[index][levelIdx][dataIndex++]);
            }
        }
        // Shuffling comes before edge marking because shuffling can turn -1 cells into occupied
        // ones, and markNeighbor reads neighbour ids.
        shuffleRegion(startCol, levelWidth, startRow, levelHeight);
        for (int row = startRow; row < startRow + levelHeight; row++) {
            for (int col = startCol; col < startCol + levelWidth; col++) {
                if (cells[col][row].id > -1) {
                    markEdges(col, row);
                }
            }
        }
        // Runs after the markEdges pass because it reads the edgeOpen flags; empty cells, whose
        // flags reset cleared, get edgeTypes[0] = 0.
        for (int row = startRow; row < startRow + levelHeight; row++) {
            for (int col = startCol; col < startCol + levelWidth; col++) {
                updateCellEdges(col, row);
            }
        }
        selectRegion(startCol, startRow, levelWidth, levelHeight, true);
    }

    /**
     * Loads a level the same way loadLevel does, also resetting the completion, target, pending
     * and last-drop fields. It then computes fillPercent and lets sweepRegion auto-place each
     * piece in place of selectRegion.
     */
    public void loadLevelAndShow(byte[][][] data3d, int index, int levelIdx, boolean autoSolve) {
        int dataIndex = 0;
        int levelWidth = data3d[index][levelIdx][dataIndex++];
        int dataLen = dataLength(data3d[index][levelIdx]);
        int levelHeight = (dataLen - 1) / levelWidth;
        int leftOffset = levelWidth / 2;
        int topOffset = levelHeight / 2;
        int startCol = GameLogic.boardColumns / 2 - leftOffset - (levelWidth % 2 - GameLogic.boardColumns % 2);
        int startRow = GameLogic.boardRows / 2 - topOffset;
        if (levelHeight % 2 != 0) {
            --startRow;
        }
        currentPiece.clearCells();
        stageIndex = index;
        levelIndex = levelIdx;
        hintCost = index + 1;
        refreshHintCostText();
        completed = false;
        pieceSelected = false;
        selectedId = -1;
        targetId = -1;
        pendingId = -1;
        lastCol = -1;
        lastRow = -1;
        gridLeft = startCol;
        gridTop = startRow;
        gridWidth = levelWidth;
        gridHeight = levelHeight;
        for (int col = 0; col < GameLogic.boardColumns; col++) {
            for (int row = 0; row < GameLogic.boardRows; row++) {
                cells[col][row].reset();
            }
        }
        for (int row = startRow; row < startRow + levelHeight; row++) {
            for (int col = startCol; col < startCol + levelWidth; col++) {
                cells[col][row].setData(data3d[index][levelIdx][dataIndex++]);
            }
        }
        shuffleRegion(startCol, levelWidth, startRow, levelHeight);
        for (int row = startRow; row < startRow + levelHeight; row++) {
            for (int col = startCol; col < startCol + levelWidth; col++) {
                if (cells[col][row].id > -1) {
                    markEdges(col, row);
                }
            }
        }
        for (int row = startRow; row < startRow + levelHeight; row++) {
            for (int col = startCol; col < startCol + levelWidth; col++) {
                updateCellEdges(col, row);
            }
        }
        // fillPercent must be computed before the sweep, because hasFreeSurroundings reads it during
        // auto-placement. Computing it also clears every groupId in the region.
        computeFillPercent(startCol, startRow, levelWidth, levelHeight);
        sweepRegion(startCol, startRow, levelWidth, levelHeight);
    }

    /**
     * Lifts the piece under (col, row), then lets autoPlace commit it at the first cell where
     * canMoveTo passes.
     */
    public void selectAndSolve(int col, int row, int startCol, int startRow, int width, int height) {
        selectPiece(col, row);
        autoPlace();
    }
}
