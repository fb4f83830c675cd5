package app.progress;

import com.jaltebex.blockpuzzleultimate.PuzzleGameScreen;

/**
 * A fixed pool of 100 cells, allocated once. cellCount must not exceed 100 for layout to run.
 */
public class PieceGrid {
    public float startX = -1.0f;
    public float startY = -1.0f;
    public int cellCount;
    public GridCell[] cells = new GridCell[100];
    public int columnSpan;
    public int rowSpan;


    public PieceGrid() {
        int i = 0;
        while (i < 100) {
            this.cells[i] = new GridCell();
            ++i;
        }
    }

    /**
     * Integer math runs before scaling: index/rowSpan picks the column, centred by columnSpan. With
     * 3x3 and index 5: (1*64 - 64) = 0. A rowSpan of 0 throws.
     */
    public float cellX(final int index) {
        return (index / this.rowSpan * 64 - (this.columnSpan - 1) * 32) * PuzzleGameScreen.tileScale;
    }

    public float cellY(final int index) {
        // With 3 rows and index 5: 2*64 - 64 = 64, then times scale.
        return (index % this.rowSpan * 64 - (this.rowSpan - 1) * 32) * PuzzleGameScreen.tileScale;
    }

    public void layout(final float xCenter, final float yCenter, final float xInset, final float yInset) {
        // A count over the pool size leaves every cell untouched.
        if (this.cellCount > 100) {
            return;
        }
        for (int i = 0; i < this.cellCount; ++i) {
            this.cells[i].x = cellX(i) + xCenter + xInset;
            this.cells[i].y = cellY(i) + yCenter + yInset;
        }
    }

    public void clearCells() {
        for (int i = 0; i < 100; ++i) {
            // Resets all 100 cells to -1, not only the first cellCount.
            this.cells[i].type = -1;
        }
    }

    /**
     * The index is unchecked; outside 0..99 it throws.
     */
    public void setCellType(final int type, final int index) {
        this.cells[index].type = type;
    }
}
