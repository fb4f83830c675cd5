/*
 * Wraps a single mutable boolean switch that starts out false.
 */
package app.progress;

public class Flag
{
    public boolean enabled;

    public Flag() {
        this.enabled = false;
    }
}
