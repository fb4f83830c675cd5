package app.core;

public class LayoutConfig {
	public int phase;
	public boolean isActive;
	public boolean isDragging;
	public float offsetX;
	public float offsetY;
	public float distance;
	public float topY;
	public float bottomY;
	public float fieldY;
	public int state;
	public int step;
	public int stageCount;
	public float velocity;
	public boolean isPaused;
	public float speed;
	public String text;
	public boolean isVisible;

	/**
	 * Mode 0 resets everything, and mode 1 resets only the drag offsets and text. Any other mode
	 * leaves Java defaults: zeros, false and a null text.
	 */
	public LayoutConfig(int mode) {
		switch (mode) {
			case 0:
				resetAll();
				break;
			case 1:
				resetPosition();
				break;
			default:
				break;
		}
	}

	public void resetAll() {
		isActive = false;
		isDragging = false;
		isPaused = false;
		state = 2;
		step = 0;
		velocity = 0;
		fieldY = 36;
		topY = 364;
		bottomY = -249.5f;
		stageCount = 8;
		speed = 5.7f;
		text = "";
	}

	public void resetPosition() {
		isDragging = false;
		offsetX = 0;
		offsetY = 0;
		text = "";
	}

}
