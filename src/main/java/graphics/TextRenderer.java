package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import app.graphics.Sprite;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws text rendered by Android (any language) through the sprite batch. Each text and size is
 * rendered once into its own texture and kept until dispose.
 */
public class TextRenderer {
    final SpriteBatch batch;
    final float scale;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final HashMap<String, Label> labels = new HashMap<>();
    GL10 gl;

    static class Label {
        int textureId;
        Sprite sprite;
    }

    /**
     * scale is view units per pixel.
     */
    public TextRenderer(Context context, SpriteBatch batch, float scale) {
        this.batch = batch;
        this.scale = scale;
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * Draws the text size view units high at (x, y), centred for align 0 (see drawAligned).
     */
    public void drawText(float x, float y, String text, int align, int size) {
        // A new GL means a new context, where the textures made on the old one are gone.
        if (batch.graphics.getGL() != gl) {
            labels.clear();
            gl = batch.graphics.getGL();
        }
        String key = size + ":" + text;
        Label label = labels.get(key);
        if (label == null) {
            label = render(text, size);
            labels.put(key, label);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, label.textureId);
        batch.drawAligned(x, y, scale, scale, align, label.sprite);
        batch.end();
    }

    private Label render(String text, int size) {
        paint.setTextSize(size / scale);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        int texWidth = Integer.highestOneBit(width * 2 - 1);
        int texHeight = Integer.highestOneBit(height * 2 - 1);
        Bitmap bitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);

        int[] textureIds = new int[1];
        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        bitmap.recycle();

        Label label = new Label();
        label.textureId = textureIds[0];
        label.sprite = new Sprite(texWidth, texHeight, 0, 0, width, height);
        return label;
    }

    public void dispose() {
        for (Label label : labels.values()) {
            gl.glDeleteTextures(1, new int[] {label.textureId}, 0);
        }
        labels.clear();
    }
}
