package graphics;

import app.graphics.Texture;

import com.jaltebex.impl.GLGraphics;

/**
 * Uploads every texture loaded on the graphics again, after the GL context was lost.
 */
public class AssetManager {
    final GLGraphics graphics;

    public AssetManager(GLGraphics graphics) {
        this.graphics = graphics;
    }

    public void reload() {
        for (Texture texture : graphics.textures) {
            texture.reload();
        }
    }
}
