/*
 * Holds one burst's age, offset and two flags, both false at start, plus sixteen sparks created
 * once in the constructor.
 */
package app.progress;

public class Burst
{
    public float age;
    public float offset;
    public final Spark[] sparks;
    public boolean finished;
    public boolean launched;

    public Burst() {
        this.finished = false;
        this.launched = false;
        this.sparks = new Spark[16];
        for (int i = 0; i < 16; ++i) {
            this.sparks[i] = new Spark();
        }
    }
}
