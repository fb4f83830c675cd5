package app.graphics;

import graphics.SpriteBatch;

/**
 * Bitmap font for the printable ASCII characters, cut from the UI texture in 40-pixel cells.
 */
public class Font {
    static final float ADVANCE = 32.0f;
    final Sprite[] glyphs = new Sprite[95];

    public Font(Texture uiTexture) {
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = new Sprite(uiTexture, (i % 25) * 40 + 12, 850 + (i / 25) * 40, 40, 40);
        }
    }

    /**
     * Draws the text centred on (x, y).
     */
    public void draw(SpriteBatch batch, String text, float x, float y, float scale) {
        drawLeft(batch, text, x - text.length() * ADVANCE * scale / 2, y, scale);
    }

    /**
     * Draws the text starting at x, centred on y.
     */
    public void drawLeft(SpriteBatch batch, String text, float x, float y, float scale) {
        float glyphX = x + ADVANCE * scale / 2;
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            if (c >= 32 && c <= 126) {
                batch.draw(glyphX, y, scale, scale, glyphs[c - 32]);
            }
            glyphX += ADVANCE * scale;
        }
    }
}
