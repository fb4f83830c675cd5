package app.core;

/**
 * One touch area of the screen and the touch events it has seen since the screen last read them.
 */
public class Button {
	public float x;
	public float y;
	public boolean pressed;
	public boolean released;
	public boolean touchedDown;
	public boolean moved;
	public float touchX;
	public float touchY;
	public float startX;
	public float startY;
	float halfWidth;
	float halfHeight;
	boolean enabled;

	boolean contains(float touchX, float touchY) {
		return Math.abs(touchX - x) <= halfWidth && Math.abs(touchY - y) <= halfHeight;
	}
}
