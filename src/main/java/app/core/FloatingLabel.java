package app.core;

public class FloatingLabel {
	public boolean isActive;
	public float elapsed;
	public float startY;
	public float endX;
	public float targetX;
	public float alpha;
	public String text;

	public void start(float startX, float startYParam, String content) {
		endX = startX;
		startY = startYParam;
		targetX = startX - 20;
		elapsed = 0;
		alpha = 1;
		text = content;
		isActive = true;
	}

	public void update(float deltaTime) {
		if (!isActive) return;

		elapsed += deltaTime;
		// Eases endX toward a point 20 units left of the start. At 60 fps it covers about 2% of
		// the remaining gap per frame (1/60 × 1.2).
		endX += (targetX - endX) * deltaTime * 1.2f;

		// Fades from 1.5 s. Alpha reaches about 0 by 2.5 s, when the label deactivates.
		if (elapsed > 1.5f) alpha -= deltaTime;
		if (elapsed > 2.5f) isActive = false;
	}
}
