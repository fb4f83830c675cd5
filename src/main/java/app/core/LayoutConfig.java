/*
 * Mutable layout and drag state for a scrolling list. The constructor's mode chooses the reset: 0
 * restores list geometry and clears flags, 1 clears the horizontal offset and drag, and any other
 * value leaves Java defaults.
 */
package app.core;

public class LayoutConfig {
	public int phase;
	public boolean tapPending;
	public boolean isDragging;
	public float offsetX;
	public float dragStartOffsetX;
	public float scrollY;
	public float listHalfHeight;
	public float firstRowY;
	public float fieldY;
	public int state;
	public int stage;
	public int stageCount;
	public float dragStartScrollY;
	public boolean pressedOutside;
	public float visibleRows;
	public String text;
	public boolean isVisible;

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
		tapPending = false;
		isDragging = false;
		pressedOutside = false;
		state = 2;
		stage = 0;
		dragStartScrollY = 0;
		fieldY = 36;
		listHalfHeight = 364;
		firstRowY = -249.5f;
		stageCount = 8;
		visibleRows = 5.7f;
		text = "";
	}

	/**
	 * Leaves scrollY and the list geometry as they were.
	 */
	public void resetPosition() {
		isDragging = false;
		offsetX = 0;
		dragStartOffsetX = 0;
		text = "";
	}

}
