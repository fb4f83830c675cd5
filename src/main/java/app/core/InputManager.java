package app.core;

import java.util.Arrays;

/**
 * Holds the screen's button areas and passes touches, in view units, to the enabled ones.
 */
public class InputManager {
	public Button[] buttons = new Button[0];

	/**
	 * Adds an area centred at (x, y) and returns its index. enabled 1 starts it enabled; every
	 * caller passes -1 as the second value, which nothing reads.
	 */
	public int addArea(int enabled, int unused, float x, float y, float halfWidth, float halfHeight) {
		Button button = new Button();
		button.x = x;
		button.y = y;
		button.halfWidth = halfWidth;
		button.halfHeight = halfHeight;
		button.enabled = enabled == 1;
		buttons = Arrays.copyOf(buttons, buttons.length + 1);
		buttons[buttons.length - 1] = button;
		return buttons.length - 1;
	}

	/**
	 * Enables the button and drops the events it had not handled.
	 */
	public void enable(int index) {
		Button button = buttons[index];
		button.enabled = true;
		button.pressed = false;
		button.released = false;
		button.touchedDown = false;
		button.moved = false;
	}

	public void disableAll() {
		for (Button button : buttons) {
			button.enabled = false;
		}
	}

	public void touchDown(float x, float y) {
		for (Button button : buttons) {
			if (button.enabled && button.contains(x, y)) {
				button.pressed = true;
				button.touchedDown = true;
				button.startX = x;
				button.touchX = x;
				button.startY = y;
				button.touchY = y;
			}
		}
	}

	public void touchMove(float x, float y) {
		for (Button button : buttons) {
			if (button.pressed) {
				button.moved = true;
				button.touchX = x;
				button.touchY = y;
			}
		}
	}

	public void touchUp(float x, float y) {
		for (Button button : buttons) {
			if (button.pressed) {
				button.pressed = false;
				button.touchX = x;
				button.touchY = y;
				if (button.contains(x, y)) {
					button.released = true;
				}
			}
		}
	}

	/**
	 * True once after a press on the enabled button was released inside it.
	 */
	public boolean wasClicked(int index) {
		Button button = buttons[index];
		if (button.enabled && button.released) {
			button.released = false;
			return true;
		}
		return false;
	}
}
