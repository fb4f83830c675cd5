package app.core;

public class FloatingLabel {
	public boolean isActive;
	public float elapsed;
	public float startY;
	public float y;
	public float targetY;
	public float alpha;
	public String text;

	public void start(float fromY, float startYParam, String content) {
		y = fromY;
		startY = startYParam;
		targetY = fromY - 20;
		elapsed = 0;
		alpha = 1;
		text = content;
		isActive = true;
	}

	public void update(float deltaTime) {
		if (!isActive) return;

		elapsed += deltaTime;
		// Eases y toward a point 20 units above the start. At 60 fps it covers about 2% of
		// the remaining gap per frame (1/60 × 1.2).
		y += (targetY - y) * deltaTime * 1.2f;

		// Fades from 1.5 s. Alpha reaches about 0 by 2.5 s, when the label deactivates.
		if (elapsed > 1.5f) alpha -= deltaTime;
		if (elapsed > 2.5f) isActive = false;
	}
}
