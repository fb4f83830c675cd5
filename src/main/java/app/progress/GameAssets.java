/*
 * Loads and holds, in static fields, the textures, sprites, font, sounds and music the game uses,
 * so other code reads them directly. loadAssets creates the UI and board textures, cuts fixed
 * rectangles from each into sprites, builds the font from the UI texture, loads sounds and looping
 * music, then sets assetsLoaded. loadWorldAssets cuts a separate world texture into a tile grid,
 * four icons and a banner. reloadAssets reloads whichever textures exist and restarts music;
 * releaseAssets nulls the particle and emitter slots and builds a fallback sprite. Sprite fields
 * stay null until the method that fills them has run.
 */
package app.progress;

import app.audio.Music;
import app.audio.Sound;
import app.core.Emitter;
import app.core.Particle;
import app.graphics.Font;
import app.graphics.Sprite;
import app.graphics.Texture;
import com.google.android.gms.common.images.ImageManager;
import com.jaltebex.blockpuzzleultimate.GameActivity;
import com.jaltebex.impl.GLGame;

public class GameAssets {

    /**
     * Assigned in releaseAssets, not in loadAssets, so it stays null until that runs.
     */
    public static Sprite defaultSprite;
    public static Sprite playButton;
    public static Sprite panelBackground;
    public static Sprite bonusPanel;
    public static Sprite barFrame;
    public static Sprite barFill;
    /**
     * Same size as playButton and stacked under it in the UI texture, at the same first
     * coordinate, 6.
     */
    public static Sprite[] menuButtons = new Sprite[2];
    public static Sprite iconHome;
    public static Sprite retryButton;
    public static Sprite[] pressGlows = new Sprite[2];
    public static Sprite arrowLeft;
    public static Sprite arrowRight;
    public static Sprite reloadIcon;
    public static Sprite titleBanner;
    public static Sprite coinIcon;
    public static Sprite trophyIcon;
    public static Sprite starIcon;
    public static Sprite ribbonBanner;
    public static Sprite closeButton;
    public static Sprite hintBadge;
    public static Sprite blankPixel;
    public static Sprite[] levelIcons = new Sprite[3];
    public static Sprite headerBar;
    public static Sprite infoBanner;
    public static Sprite[] modeButtons = new Sprite[3];
    public static Sprite[] buttonIcons = new Sprite[7];
    public static Sprite shareIcon;
    public static Sprite logoBanner;
    public static final Sprite[] medalIcons = new Sprite[2];
    public static Sprite helpIcon;
    /**
     * Built from uiTexture, so it can only be made after that texture exists in loadAssets.
     */
    public static Font textRenderer;
    public static Texture uiTexture;

    //board
    public static Sprite boardFrame;
    public static Sprite boardBackdrop;
    /**
     * Filled in a single row by loadAssets, index order following the texture's first coordinate.
     */
    public static final Sprite[] gemTiles = new Sprite[12];
    public static final Sprite[] gemSpecials = new Sprite[2];
    public static Sprite dotMarker;
    public static Sprite selectionRing;
    public static Sprite boardHeader;
    public static Sprite resultBackdrop;
    public static Sprite dimOverlay;
    public static Sprite loadingSpinner;
    public static Sprite bonusBadge;
    public static Sprite[] bannerImages = new Sprite[4];
    public static Sprite dividerTick;
    public static Texture boardTexture;
    public static Sprite mascotImage;

    //world
    public static Texture worldTexture;
    public static Sprite worldBanner;
    public static Sprite lockIcon;

    /**
     * Filled by loadWorldAssets from a grid 20 tiles wide; 237 tiles make 11 full rows and a last
     * row of 17.
     */
    public static final Sprite[] worldTiles = new Sprite[237];
    public static final Sprite[] worldIcons = new Sprite[4];

    /**
     * Set at the very end of loadAssets; releaseAssets does not clear it.
     */
    public static boolean assetsLoaded = false;

    //sounds
    public static Music happinessMusic = null;
    public static Sound clickSound = null;
    public static Sound pickSound = null;
    public static Sound coinSound = null;
    public static Sound fireworkSound = null;
    public static Sound useCoinSound = null;
    public static Sound wrongSound = null;
    public static Sound sprayCoinSound = null;
    public static Sound stageClearSound = null;
    public static Sound plopSound = null;

    public static ImageManager imageManager;


    public static final Particle particlePool = new Particle();
    /**
     * Both slot arrays have a fixed 200 entries; releaseAssets nulls the entries, but the final
     * arrays stay.
     */
    public static final Particle[] particleSlots = new Particle[200];
    public static final Emitter[] effectSlots = new Emitter[200];

    /**
     * Only clears the two slot arrays and makes defaultSprite; textures, sprites and sounds loaded
     * earlier are left in place.
     */
    public static void releaseAssets() {
        int k = 0;
        while (k < effectSlots.length) {
            effectSlots[k] = null;
            ++k;
        }
        k = 0;
        while (k < particleSlots.length) {
            particleSlots[k] = null;
            ++k;
        }
        // Built from six plain numbers with no texture, unlike the sprites cut from textures in
        // the loaders.
        defaultSprite = new Sprite(128.0f, 128.0f, 0.0f, 0.0f, 128.0f, 128.0f);
    }

    /**
     * Each texture is created before the sprites that take it, so no sprite gets a null texture;
     * the UI block, font included, finishes before the board texture is made, and sounds load
     * last.
     */
    public static void loadAssets(GLGame game) {
        uiTexture = new Texture(game, "TexUi.png");

        playButton = new Sprite(uiTexture, 6.0f, 129.0f, 258.0f, 93.0f);
        panelBackground = new Sprite(uiTexture, 763.0f, 10.0f, 251.0f, 339.0f);
        bonusPanel = new Sprite(uiTexture, 898.0f, 686.0f, 116.0f, 153.0f);
        barFrame = new Sprite(uiTexture, 8.0f, 418.0f, 98.0f, 41.0f);
        barFill = new Sprite(uiTexture, 111.0f, 421.0f, 92.0f, 35.0f);

        menuButtons[0] = new Sprite(uiTexture, 6.0f, 227.0f, 258.0f, 93.0f);
        menuButtons[1] = new Sprite(uiTexture, 6.0f, 324.0f, 258.0f, 93.0f);
        retryButton = new Sprite(uiTexture, 269.0f, 324.0f, 258.0f, 93.0f);

        iconHome = new Sprite(uiTexture, 2.0f, 462.0f, 111.0f, 108.0f);

        pressGlows[0] = new Sprite(uiTexture, 354.0f, 2.0f, 147.0f, 147.0f);
        pressGlows[1] = new Sprite(uiTexture, 513.0f, 2.0f, 245.0f, 138.0f);

        arrowLeft = new Sprite(uiTexture, 107.0f, 581.0f, 56.0f, 69.0f);
        arrowRight = new Sprite(uiTexture, 171.0f, 581.0f, 70.0f, 69.0f);
        reloadIcon = new Sprite(uiTexture, 250.0f, 582.0f, 67.0f, 68.0f);
        titleBanner = new Sprite(uiTexture, 395.0f, 648.0f, 371.0f, 133.0f);
        coinIcon = new Sprite(uiTexture, 444.0f, 246.0f, 60.0f, 60.0f);
        trophyIcon = new Sprite(uiTexture, 402.0f, 444.0f, 76.0f, 72.0f);
        starIcon = new Sprite(uiTexture, 519.0f, 246.0f, 88.0f, 65.0f);
        ribbonBanner = new Sprite(uiTexture, 144.0f, 472.0f, 175.0f, 73.0f);
        closeButton = new Sprite(uiTexture, 631.0f, 243.0f, 53.0f, 53.0f);
        hintBadge = new Sprite(uiTexture, 490.0f, 425.0f, 56.0f, 56.0f);
        blankPixel = new Sprite(uiTexture, 374.0f, 356.0f, 1.0f, 1.0f);

        // Three 108-wide icons whose first coordinate steps by 113 from 6, giving 6, 119 and 232,
        // with 5 between neighbours.
        for (int i = 0; i < 3; i++) {
            levelIcons[i] = new Sprite(uiTexture, i * 113 + 6, 10.0f, 108.0f, 108.0f);
        }

        headerBar = new Sprite(uiTexture, 10.0f, 783.0f, 661.0f, 47.0f);
        infoBanner = new Sprite(uiTexture, 647.0f, 352.0f, 376.0f, 130.0f);

        // Three 130-wide buttons stepping by 135 from 620: 620, 755, 890.
        for (int i = 0; i < 3; i++) {
            modeButtons[i] = new Sprite(uiTexture, i * 135 + 620, 513.0f, 130.0f, 130.0f);
        }

        buttonIcons[0] = new Sprite(uiTexture, 271.0f, 166.0f, 46.0f, 49.0f);
        buttonIcons[1] = new Sprite(uiTexture, 322.0f, 172.0f, 56.0f, 40.0f);
        buttonIcons[2] = new Sprite(uiTexture, 383.0f, 165.0f, 51.0f, 56.0f);
        buttonIcons[3] = new Sprite(uiTexture, 439.0f, 164.0f, 42.0f, 56.0f);
        buttonIcons[4] = new Sprite(uiTexture, 486.0f, 153.0f, 82.0f, 82.0f);
        buttonIcons[5] = new Sprite(uiTexture, 573.0f, 153.0f, 82.0f, 82.0f);
        buttonIcons[6] = new Sprite(uiTexture, 660.0f, 153.0f, 82.0f, 82.0f);

        shareIcon = new Sprite(uiTexture, 10.0f, 573.0f, 85.0f, 94.0f);
        logoBanner = new Sprite(uiTexture, 31.0f, 688.0f, 238.0f, 117.0f);
        medalIcons[0] = new Sprite(uiTexture, 281.0f, 252.0f, 38.0f, 56.0f);
        medalIcons[1] = new Sprite(uiTexture, 358.0f, 259.0f, 54.0f, 43.0f);

        textRenderer = new Font(uiTexture);


        boardTexture = new Texture(game, "TexBoard.png");

        boardFrame = new Sprite(boardTexture, 534.0f, 474.0f, 480.0f, 540.0f);
        // Twelve 64-wide tiles stepping by 69 from 5, so tile 11 starts at 764 and neighbours are
        // 5 apart.
        for (int i = 0; i < 12; i++) {
            gemTiles[i] = new Sprite(boardTexture, i * 69 + 5, 5.0f, 64.0f, 64.0f);
        }

        gemSpecials[0] = new Sprite(boardTexture, 5.0f, 412.0f, 64.0f, 64.0f);
        gemSpecials[1] = new Sprite(boardTexture, 73.0f, 412.0f, 70.0f, 64.0f);

        dotMarker = new Sprite(boardTexture, 147.0f, 470.0f, 6.0f, 6.0f);
        selectionRing = new Sprite(boardTexture, 215.0f, 396.0f, 90.0f, 90.0f);

        // Same start and width as boardFrame, but a height of 49.6255 instead of 540, so it covers
        // only a strip of that region.
        boardHeader = new Sprite(boardTexture, 534.0f, 474.0f, 480.0f, 49.6255f);

        resultBackdrop = new Sprite(boardTexture, 1008.0f, 23.0f, 10.0f, 10.0f);
        dimOverlay = new Sprite(boardTexture, 1008.0f, 6.0f, 10.0f, 10.0f);
        boardBackdrop = new Sprite(boardTexture, 13.0f, 497.0f, 475.0f, 515.0f);


        bannerImages[0] = new Sprite(boardTexture, 9.0f, 170.0f, 169.0f, 117.0f);
        bannerImages[1] = new Sprite(boardTexture, 188.0f, 170.0f, 137.0f, 138.0f);
        bannerImages[2] = new Sprite(boardTexture, 335.0f, 170.0f, 143.0f, 166.0f);
        bannerImages[3] = new Sprite(boardTexture, 488.0f, 170.0f, 190.0f, 180.0f);

        dividerTick = new Sprite(boardTexture, 1017.0f, 40.0f, 1.0f, 4.0f);

        loadingSpinner = new Sprite(boardTexture, 901.0f, 71.0f, 118.0f, 118.0f);
        bonusBadge = new Sprite(boardTexture, 495.0f, 513.0f, 120.0f, 121.0f);
        mascotImage = new Sprite(boardTexture, 698.0f, 162.0f, 159.0f, 181.0f);

        helpIcon = new Sprite(boardTexture, 885.0f, 209.0f, 116.0f, 119.0f);
        lockIcon = new Sprite(boardTexture, 380.0f, 393.0f, 80.0f, 80.0f);

        clickSound = game.getAudio().newSound("click.ogg");
        pickSound = game.getAudio().newSound("Pick.ogg");
        happinessMusic = game.getAudio().newMusic("happiness.ogg");
        plopSound = game.getAudio().newSound("Plop.ogg");
        stageClearSound = game.getAudio().newSound("stageclear.ogg");
        coinSound = game.getAudio().newSound("GameCoin.ogg");
        fireworkSound = game.getAudio().newSound("firework.ogg");

        sprayCoinSound = game.getAudio().newSound("SprayGameCoin.ogg");
        useCoinSound = game.getAudio().newSound("UsingGameCoin.ogg");
        wrongSound = game.getAudio().newSound("Wrong.ogg");

        // Only the music is null-checked; if it is null, looping and volume are skipped and
        // loading still completes.
        if (happinessMusic != null) {
            happinessMusic.setLooping(true);
            // Volume is set only here; reloadAssets restarts playback without setting it again.
            happinessMusic.setVolume( 0.05F );
        }
        // Set only after every load above returns, so a throw from any of them leaves it false.
        assetsLoaded = true;

    }

    /**
     * Uses only its own texture and none of loadAssets' fields, so it does not depend on that
     * method; calling it again replaces the texture and every world sprite.
     */
    public static void loadWorldAssets( final GLGame game ) {

        worldTexture = new Texture(game, "world.png");
        for (int i = 0; i < 237; i++) {
            // Row-major grid: i % 20 picks the column at a step of 50 and i / 20 the row at a step
            // of 38, both offset by 2. Tile 45 is column 5, row 2, giving 252 and 78.
            worldTiles[i] = new Sprite(worldTexture, (i % 20) * 50 + 2, (i / 20) *  38 + 2, 48.0F, 36.0F);
        }
        for (int i = 0; i < 4; i++) {
            // First coordinate steps by 86 from 9: 9, 95, 181, 267, each icon 76 wide.
            worldIcons[i] = new Sprite(worldTexture, (i * 86) + 9, 476.0F, 76.0F, 76.0F);
        }
        worldBanner = new Sprite(worldTexture,  636.0F, 771.0F, 378.0F, 241.0F);

    }

    /**
     * Nothing is freed here. Each texture that exists is reloaded, and the music is restarted.
     */
    public static void reloadAssets() {
        // Each texture is null-checked, so this runs whether or not either loader has run; the
        // world texture exists only after loadWorldAssets.
        if (uiTexture != null) {
            uiTexture.reload();
        }
        if (boardTexture != null) {
            boardTexture.reload();
        }
        if (worldTexture != null) {
            worldTexture.reload();
        }

        for( Emitter emitter: effectSlots ) {
        }

        // Music starts only if it was loaded and the saved musicOn setting is on; otherwise
        // nothing is started.
        if (happinessMusic != null) {
            if (GameActivity.save.musicOn) {
                happinessMusic.play();
            }
        }
    }

}
