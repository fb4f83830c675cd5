/*
 * Holds one moving particle: a position that eases toward a target, a life timer, and launch data
 * such as scale, angle and a start delay. setPath and launch set where it goes; move eases toward
 * targetX and targetY at three times delta and drains life, while moveToTarget eases toward endPos
 * at delta and leaves life alone.
 */
package app.progress;

public class Spark
{
    public float x;
    public float y;
    public float targetX;
    public float targetY;
    public float angle;
    public float life;
    public float delay;
    public boolean active;
    public boolean coinSoundPlayed;
    public float scale;
    public float[] endPos;

    /**
     * Unlike reset, this leaves life and endPos at 0.
     */
    public Spark() {
        this.x = -1.0f;
        this.y = -1.0f;
        this.targetX = -1.0f;
        this.targetY = -1.0f;
        this.angle = 0.0f;
        this.endPos = new float[2];
    }

    public void reset() {
        this.x = -1.0f;
        this.y = -1.0f;
        this.targetX = -1.0f;
        this.targetY = -1.0f;
        this.angle = 0.0f;
        this.life = 1.0f;
        for (int i = 0; i < 2; ++i) {
            this.endPos[i] = -1.0f;
        }
    }

    public void move(final float delta) {
        // Each call closes 3*delta of the gap to the target;
        // delta 0.1 closes 30%.
        this.x += (this.targetX - this.x) * delta * 3.0f;
        this.y += (this.targetY - this.y) * delta * 3.0f;
        // Life drops by delta with no clamp, so from 1 it passes zero after one second of calls.
        this.life -= delta;
    }

    public void moveToTarget(final float delta) {
        // Delta 0.1 closes 10% of the gap; a delta above 1 overshoots the end point.
        this.x += (this.endPos[0] - this.x) * delta;
        this.y += (this.endPos[1] - this.y) * delta;
    }

    public void setPath(final float x, final float y, final float targetX, final float targetY) {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        // Resets life only; endPos, scale, delay and active keep their old values.
        this.life = 1.0f;
    }

    public void launch(final float x, final float y, final float targetX, final float targetY, final float scale, final float angle, final int index) {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.angle = angle;
        // endPos mirrors the target, so moveToTarget heads to the same point.
        this.endPos[0] = targetX;
        this.endPos[1] = targetY;
        this.scale = scale;
        // Start delay grows 0.056 per index: index 3 waits 0.168.
        this.delay = index * 0.056f;
        this.life = 1.0f;
        this.coinSoundPlayed = false;
        this.active = true;
    }
}
