package app.progress;

public class Spark
{
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public float spin;
    public float life;
    public float delay;
    public boolean active;
    public boolean fading;
    public float gravity;
    public float[] endPos;

    /**
     * Unlike reset, this leaves life, delay and gravity at 0.
     */
    public Spark() {
        this.x = -1.0f;
        this.y = -1.0f;
        this.velocityX = -1.0f;
        this.velocityY = -1.0f;
        this.spin = 0.0f;
        this.endPos = new float[2];
    }

    public void reset() {
        this.x = -1.0f;
        this.y = -1.0f;
        this.velocityX = -1.0f;
        this.velocityY = -1.0f;
        this.spin = 0.0f;
        this.life = 1.0f;
        for (int i = 0; i < 2; ++i) {
            this.endPos[i] = -1.0f;
        }
    }

    public void move(final float delta) {
        // The velocity fields act as a target point here. Each call closes 3*delta of the gap;
        // delta 0.1 closes 30%.
        this.x += (this.velocityX - this.x) * delta * 3.0f;
        this.y += (this.velocityY - this.y) * delta * 3.0f;
        this.life -= delta;
    }

    /**
     * Eases toward endPos, closing a fraction delta of the gap each call.
     */
    public void moveToTarget(final float delta) {
        this.x += (this.endPos[0] - this.x) * delta;
        this.y += (this.endPos[1] - this.y) * delta;
    }

    public void setPath(final float x, final float y, final float velocityX, final float velocityY) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.life = 1.0f;
    }

    public void launch(final float x, final float y, final float velocityX, final float velocityY, final float gravity, final float spin, final int index) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.spin = spin;
        // endPos mirrors the velocity, so moveToTarget heads to the same point.
        this.endPos[0] = velocityX;
        this.endPos[1] = velocityY;
        this.gravity = gravity;
        // Staggers the start by 0.056 s per index; index 5 waits 0.28 s.
        this.delay = index * 0.056f;
        this.life = 1.0f;
        this.fading = false;
        this.active = true;
    }
}
