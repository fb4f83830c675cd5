/*
 * Registers every touchable control as an area in this object's own InputManager and keeps each
 * returned id, so input handling can tell which control was hit. registerAreas adds all the areas
 * in one pass, each with 1 and -1 followed by a position and a size. Positions and sizes scale
 * with PuzzleGameScreen's widthScale, aspectRatio, uiScale and baseY, read once at that moment.
 */
package app.core;

import com.jaltebex.blockpuzzleultimate.PuzzleGameScreen;

public class ScreenLayout {
	public int auxButtonId;
	public int titleBannerId;
	public int topLeftButtonId;
	public int bottomLeftIconId;
	public int bottomMidLeftIconId;
	public int bottomRightIconId;
	public int boardPanelId;
	public int loginButtonId;
	public int moreGamesButtonId;
	public int soundButtonId;
	public int musicButtonId;
	public int bottomLeftFrameId;
	public int bottomRightFrameId;
	public int bottomMidFrameId;
	public int gridBackgroundId;
	public int resultMenuButtonId;
	public int resultNextButtonId;
	public int adButtonId;
	public int stageIconId;
	public int stageLabelTopId;
	public int stageLabelMidId;
	public int stageLabelLowId;
	public int stageLabelBottomId;
	public int panelConfirmId;
	public int panelCancelId;
	public int panelCloseId;
	public int shopButtonId;
	public int closeIconId;

	public InputManager input;

	{
		// The instance initializer runs before any constructor body, so input already exists when
		// registerAreas is called.
		input = new InputManager();
	}

	/**
	 * Reads PuzzleGameScreen's widthScale, aspectRatio, uiScale and baseY once, so those must be
	 * set before this runs.
	 */
	public void registerAreas() {
		// At widthScale 1, bannerHalfWidth is 320 and bannerOffsetX is 284.25, so the bottom
		// corner icons sit at x -284.25 and 284.25.
		float bannerHalfWidth = PuzzleGameScreen.widthScale * 320f;
		float bannerOffsetX = bannerHalfWidth - 35.75f;
		titleBannerId = input.addArea(1, -1, 0, 75, 83.85f * 2, 30.225f * 2);
		topLeftButtonId = input.addArea(1, -1, -bannerHalfWidth + 72, 328, 25.25f * 2, 25.25f * 2);
		bottomLeftIconId = input.addArea(1, -1, -bannerOffsetX, -354.25f, 35.75f, 35.75f);
		// Sits 66.5 left of the bottom-right icon: 284.25 - 66.5 = 217.75 at widthScale 1.
		bottomMidLeftIconId = input.addArea(1, -1, bannerOffsetX - 133 * 0.5f, -354.25f, 35.75f, 35.75f);
		bottomRightIconId = input.addArea(1, -1, bannerOffsetX, -354.25f, 35.75f, 35.75f);
		boardPanelId = input.addArea(1, -1, 0, 0, 175 * 2, 250 * 2);
		loginButtonId = input.addArea(1, -1, 0, -100, 77 * 2, 27.5f * 2);
		moreGamesButtonId = input.addArea(1, -1, 0, 100, 77 * 2, 27.5f * 2);
		// Sound and music step right from the top-left button. With widthScale 1, they sit at -248,
		// -120 and -20.
		soundButtonId = input.addArea(1, -1, -bannerHalfWidth + 72 + 50 * 2 + 28, 328, 25.25f * 2, 25.25f * 2);
		musicButtonId = input.addArea(1, -1, -bannerHalfWidth + 72 + 100 * 2 + 28, 328, 25.25f * 2, 25.25f * 2);
		// The left and right frames share position and size with the bottom-left and bottom-right
		// icons; the middle one sits 90 * widthScale right of the left one.
		bottomLeftFrameId = input.addArea(1, -1, -bannerOffsetX, -354.25f, 35.75f, 35.75f);
		bottomRightFrameId = input.addArea(1, -1, bannerOffsetX, -354.25f, 35.75f, 35.75f);
		bottomMidFrameId = input.addArea(1, -1, -bannerOffsetX + PuzzleGameScreen.widthScale * 90f, -354.25f, 35.75f, 35.75f);
		gridBackgroundId = input.addArea(1, -1, 0, 0, 340, 500);
		// The two result buttons mirror each other about x 0; at widthScale 1 they sit at -148 and
		// 148.
		resultMenuButtonId = input.addArea(1, -1, PuzzleGameScreen.widthScale * -200f + 52, 220, 60, 60);
		resultNextButtonId = input.addArea(1, -1, PuzzleGameScreen.widthScale * 200f - 52, 220, 60, 60);
		adButtonId = input.addArea(1, -1, 0, 35, 70, 39 + 39);
		// Shares x and size with panelClose; the stage icon's y is baseY - 264.5, and panelClose
		// sits 50 higher at baseY - 214.5.
		stageIconId = input.addArea(1, -1, PuzzleGameScreen.aspectRatio * 210f, PuzzleGameScreen.baseY - 299.5f + 35, 13.975f * 2, 13.975f * 2);
		// The four stage labels are symmetric about baseY: +180.75, +60.25, -60.25 and -180.75.
		stageLabelTopId = input.addArea(1, -1, PuzzleGameScreen.aspectRatio * 130f, PuzzleGameScreen.baseY + 120.5f + 30.125f * 2, 35.475f * 2, 12.7875f * 2);
		stageLabelMidId = input.addArea(1, -1, PuzzleGameScreen.aspectRatio * 130f, PuzzleGameScreen.baseY + 60.25f, 35.475f * 2, 12.7875f * 2);
		stageLabelLowId = input.addArea(1, -1, PuzzleGameScreen.aspectRatio * 130f, PuzzleGameScreen.baseY - 60.25f, 35.475f * 2, 12.7875f * 2);
		stageLabelBottomId = input.addArea(1, -1, PuzzleGameScreen.aspectRatio * 130f, PuzzleGameScreen.baseY - 120.5f - 30.125f * 2, 35.475f * 2, 12.7875f * 2);
		// Confirm and cancel share x 0 and size, with confirm 110 units above cancel.
		panelConfirmId = input.addArea(1, -1, 0, PuzzleGameScreen.baseY + 120, 77.5f * 2, 21.25f * 2);
		panelCancelId = input.addArea(1, -1, 0, PuzzleGameScreen.baseY + 10, 77.5f * 2, 21.25f * 2);
		panelCloseId = input.addArea(1, -1, PuzzleGameScreen.aspectRatio * 210f, PuzzleGameScreen.baseY - 299.5f + 85, 13.975f * 2, 13.975f * 2);
		// Both y and size scale with uiScale; at uiScale 1 the area sits at y 140 with size 167.7
		// by 60.45.
		shopButtonId = input.addArea(1, -1, 0, 70 * 2 * PuzzleGameScreen.uiScale, 83.85f * 2 * PuzzleGameScreen.uiScale, 30.225f * 2 * PuzzleGameScreen.uiScale);
		// At uiScale 1, y works out to baseY - 216.55, close to panelClose's baseY - 214.5, while
		// x uses 200 rather than 210 times aspectRatio.
		closeIconId = input.addArea(1, -1, PuzzleGameScreen.aspectRatio * 200f, PuzzleGameScreen.baseY - PuzzleGameScreen.uiScale * 251.54999f + 35, 13.975f * 2, 13.975f * 2);
	}

}
