package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.jaltebex.impl.GLGame;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * A PNG from the assets uploaded as a GL texture with linear filtering.
 */
public class Texture {
    final GLGame game;
    final String fileName;
    int textureId;
    GL10 loadedOn;
    int width;
    int height;

    public Texture(GLGame game, String fileName) {
        this.game = game;
        this.fileName = fileName;
        load();
        game.getGraphics().textures.add(this);
    }

    private void load() {
        GL10 gl = game.getGraphics().getGL();
        loadedOn = gl;
        int[] textureIds = new int[1];
        gl.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];
        try (InputStream in = game.getAssets().open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            bitmap.recycle();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
        }
    }

    /**
     * Uploads the image again when the GL context is new (onSurfaceCreated hands over a new GL);
     * on the context it was loaded on, the texture is still there.
     */
    public void reload() {
        if (game.getGraphics().getGL() != loadedOn) {
            load();
        }
    }

    public void bind() {
        game.getGraphics().getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }
}
