/*
 * Holds one cell's position, starting at -1, its type and four-entry neighbour arrays.
 */
package app.progress;

public class GridCell {
    public float x = -1.0f;
    public float y = -1.0f;
    public int type;
    public int[] neighbourTypes = new int[4];
    public int[] neighbourIds = new int[4];
}
