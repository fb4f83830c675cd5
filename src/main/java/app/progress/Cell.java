package app.progress;

/**
 * One board cell at (gridX, gridY). id is the piece in the cell and targetId the piece that
 * belongs there, -1 for none. Sides are 0 left, 1 up, 2 right and 3 down, as markNeighbor stores
 * them; an edge type or angle of -1 draws nothing.
 */
public class Cell {
    public final int gridX;
    public final int gridY;
    public int id;
    public int pendingId;
    public int targetId;
    public int groupId;
    public boolean required;
    public boolean locked;
    public boolean matched;
    public boolean highlighted;
    public boolean blinking;
    public float blinkTime;
    public int backgroundType;
    public final boolean[] edgeOpen = new boolean[4];
    public final int[] edgeTypes = new int[4];
    public final float[] edgeRotations = new float[4];
    public final float[] edgeAngles = new float[4];

    public Cell(int col, int row) {
        gridX = col;
        gridY = row;
        reset();
    }

    public void reset() {
        id = -1;
        pendingId = -1;
        targetId = -1;
        groupId = -1;
        required = false;
        locked = false;
        matched = false;
        highlighted = false;
        blinking = false;
        blinkTime = 0.0f;
        backgroundType = -1;
        for (int side = 0; side < 4; side++) {
            edgeOpen[side] = false;
            edgeTypes[side] = -1;
            edgeRotations[side] = 0.0f;
            edgeAngles[side] = -1.0f;
        }
    }

    /**
     * Makes this a target cell of piece b, holding that piece, with a stone (block sprite 0) under
     * it. The group is the level's piece, which the shuffle leaves as it is.
     */
    public void setData(byte b) {
        id = b;
        targetId = b;
        groupId = b;
        required = true;
        backgroundType = 0;
    }

    /**
     * Gives the cell its shuffled piece, which then also belongs there. locked keeps shuffleRegion
     * from moving the cell again under its new id.
     */
    public void setId(int v) {
        id = v;
        targetId = v;
        locked = true;
    }
}
