package graphics;

import app.graphics.Sprite;
import app.graphics.Texture;
import app.math.Angles;

import com.jaltebex.impl.GLGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Queues sprites of the bound texture and draws them in one call, in the screen's view: 800
 * units high, 0 in the middle, y growing downward.
 */
public class SpriteBatch {
    final GLGraphics graphics;
    final float[] vertices;
    final ShortBuffer indices;
    public FloatBuffer buffer;
    int spriteCount;

    public SpriteBatch(GLGraphics graphics, int maxSprites) {
        this.graphics = graphics;
        vertices = new float[maxSprites * 16];
        buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < maxSprites; i++) {
            short first = (short) (i * 4);
            indices.put(first).put((short) (first + 1)).put((short) (first + 2));
            indices.put((short) (first + 2)).put((short) (first + 3)).put(first);
        }
        indices.flip();
    }

    /**
     * Sets the projection for the view and binds the texture; it stays bound after end().
     */
    public void begin(Texture texture) {
        GL10 gl = graphics.getGL();
        int width = graphics.getWidth();
        int height = graphics.getHeight();
        float halfWidth = 400.0f * width / height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-halfWidth, halfWidth, 400.0f, -400.0f, 1.0f, -1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        texture.bind();
        spriteCount = 0;
    }

    /**
     * Draws the queued sprites.
     */
    public void end() {
        if (spriteCount == 0) {
            return;
        }
        GL10 gl = graphics.getGL();
        buffer.clear();
        buffer.put(vertices, 0, spriteCount * 16);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        buffer.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 16, buffer);
        buffer.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, buffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, spriteCount * 6, GL10.GL_UNSIGNED_SHORT, indices);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        spriteCount = 0;
    }

    /**
     * Draws the sprite centred at (x, y); a negative scale mirrors it.
     */
    public void draw(float x, float y, float scaleX, float scaleY, Sprite sprite) {
        float halfWidth = sprite.width * scaleX / 2;
        float halfHeight = sprite.height * scaleY / 2;
        add(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight, sprite.u1, sprite.v1, sprite.u2, sprite.v2);
    }

    /**
     * Draws the sprite centred at (x, y), turned by the angle in degrees.
     */
    public void drawRotated(float x, float y, float scaleX, float scaleY, float angle, Sprite sprite) {
        float halfWidth = sprite.width * scaleX / 2;
        float halfHeight = sprite.height * scaleY / 2;
        float cos = (float) Math.cos(angle * Angles.DEG_TO_RAD);
        float sin = (float) Math.sin(angle * Angles.DEG_TO_RAD);
        int i = next();
        corner(i, x, y, -halfWidth, -halfHeight, cos, sin, sprite.u1, sprite.v1);
        corner(i + 4, x, y, halfWidth, -halfHeight, cos, sin, sprite.u2, sprite.v1);
        corner(i + 8, x, y, halfWidth, halfHeight, cos, sin, sprite.u2, sprite.v2);
        corner(i + 12, x, y, -halfWidth, halfHeight, cos, sin, sprite.u1, sprite.v2);
    }

    /**
     * Align 1 puts the sprite's left edge at x; 0 centres it.
     */
    public void drawAligned(float x, float y, float scaleX, float scaleY, int align, Sprite sprite) {
        if (align == 1) {
            x += sprite.width * scaleX / 2;
        }
        draw(x, y, scaleX, scaleY, sprite);
    }

    /**
     * Draws the left fraction of the sprite where the whole one would be (mode 0, horizontal).
     */
    public void drawProgress(float x, float y, float scaleX, float scaleY, float fraction, int mode, Sprite sprite) {
        float left = x - sprite.width * scaleX / 2;
        float halfHeight = sprite.height * scaleY / 2;
        add(left, y - halfHeight, left + sprite.width * scaleX * fraction, y + halfHeight,
                sprite.u1, sprite.v1, sprite.u1 + (sprite.u2 - sprite.u1) * fraction, sprite.v2);
    }

    private void add(float x1, float y1, float x2, float y2, float u1, float v1, float u2, float v2) {
        int i = next();
        vertices[i] = x1;
        vertices[i + 1] = y1;
        vertices[i + 2] = u1;
        vertices[i + 3] = v1;
        vertices[i + 4] = x2;
        vertices[i + 5] = y1;
        vertices[i + 6] = u2;
        vertices[i + 7] = v1;
        vertices[i + 8] = x2;
        vertices[i + 9] = y2;
        vertices[i + 10] = u2;
        vertices[i + 11] = v2;
        vertices[i + 12] = x1;
        vertices[i + 13] = y2;
        vertices[i + 14] = u1;
        vertices[i + 15] = v2;
    }

    private void corner(int i, float x, float y, float offsetX, float offsetY, float cos, float sin, float u, float v) {
        vertices[i] = x + offsetX * cos - offsetY * sin;
        vertices[i + 1] = y + offsetX * sin + offsetY * cos;
        vertices[i + 2] = u;
        vertices[i + 3] = v;
    }

    /**
     * Index of the next sprite's first vertex value; a full queue is drawn first.
     */
    private int next() {
        if (spriteCount * 16 == vertices.length) {
            end();
        }
        return spriteCount++ * 16;
    }
}
