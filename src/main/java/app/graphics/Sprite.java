/*
 * Holds a texture region's size in pixels and its corners as texture coordinates.
 */
package app.graphics;

/**
 * A rectangle of a texture: its size in pixels and its texture coordinates.
 */
public class Sprite {
    public final float width;
    public final float height;
    public final float u1;
    public final float v1;
    public final float u2;
    public final float v2;

    public Sprite(Texture texture, float x, float y, float width, float height) {
        this(texture.width, texture.height, x, y, width, height);
    }

    public Sprite(float texWidth, float texHeight, float x, float y, float width, float height) {
        this.width = width;
        this.height = height;
        // For example, x 12 and width 40 on a 1024-wide texture give u1 0.0117 and u2 0.0508.
        u1 = x / texWidth;
        v1 = y / texHeight;
        u2 = u1 + width / texWidth;
        v2 = v1 + height / texHeight;
    }
}
