/*
 * Groups one main burst with a pool of eight bursts, all created up front; burstIndex starts at 0,
 * and baseScale is 0.7 when the constructor flag is true, else 1.05.
 */
package app.progress;

public class FireworkEffect
{
    public final Burst mainBurst;
    public final Burst[] bursts;
    public float angle = 0.0f;
    public float scale = 1.0f;
    public float baseScale;
    public int burstIndex;

    public FireworkEffect(final boolean activeDoubleScale) {
        this.baseScale = 1.05f;
        if (activeDoubleScale) {
            this.baseScale = 0.7f;
        }
        this.bursts = new Burst[8];
        this.mainBurst = new Burst();
        for (int i = 0; i < 8; ++i) {
            this.bursts[i] = new Burst();
        }
        this.burstIndex = 0;
    }
}
