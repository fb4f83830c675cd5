/*
 * Pairs a zero-based index with its one-based text, so index 0 shows "1".
 */
package app.progress;

public class StageLabel {
    public int index;
    public String label;
    public StageLabel(final int index) {
        this.index = index;
        this.label = String.valueOf(index + 1);
    }
}
