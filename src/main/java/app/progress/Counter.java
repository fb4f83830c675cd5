/*
 * Wraps one mutable integer count that starts at zero.
 */
package app.progress;

public class Counter {
    public int count;

    public Counter() {
        this.count = 0;
    }
}
