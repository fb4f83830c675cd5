/*
 * Drives the launched game through Host: home() opens the activity at its home screen, presses and
 * taps pick layout ids, and gameLoop runs the work a press has queued. Checks on started intents,
 * billing or the review request therefore come after a loop pass. Results are read from
 * GameActivity and GameAssets statics, the save, Robolectric's shadow of the activity, the stub
 * billing client and stored user documents, and some private fields are read through reflection.
 * Statics and stored documents outlive a single test, so restoreServices puts them back after each
 * one.
 */
package com.jaltebex.blockpuzzleultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import app.core.CipherUtil;
import app.core.SaveData;
import app.progress.GameAssets;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.c0_2;
import com.google.firebase.firestore.f0_2;
import com.google.firebase.firestore.l0_2;
import com.google.firebase.remoteconfig.a_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The outside services as the app joins them (settings, shop, update, Play Games, cloud save,
 * purchases, remote config, review) and the rules of the encrypted save.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * After each test every key is set back to 0, and under that state start-up gives 0, 6, 3, 0
     * and 30 in assertConfig's order.
     */
    private static final String[] CONFIG_KEYS = {"app_vercode", "iTotalWatchVideoTime", "iRewardStageNumber",
            "iAppPowerType", "iReceiptExpirationPeriod"};
    /**
     * The id that signInWith expects the signed-in player to get, and the document the tests read
     * for the profile and its receipts.
     */
    private static final String PLAYER_DOC = "local-player";

    /**
     * Set only by home(), so it stays null in tests that never launch the activity;
     * restoreServices checks that before signing out.
     */
    private Host host;

    /**
     * Static fields outlive the test instance, so the sign-in flag, the player set on particlePool
     * and the config keys are put back here for the next test.
     */
    @After
    public void restoreServices() {
        if (host != null)
            host.activity.signInClient.signOut();
        GameActivity.signedIn = false;
        GameAssets.particlePool.setPlayer("", null, null);
        for (String key : CONFIG_KEYS)
            a_2.i().setValue(key, 0);
        CollectionReference users = FirebaseFirestore.g().b("users");
        l0_2 batch = FirebaseFirestore.g().a();
        // Receipts are reached through the player document, so they are walked separately from the
        // user documents below.
        for (c0_2 receipt : documents(users.l(PLAYER_DOC).f("receipts")))
            batch.b(users.l(PLAYER_DOC).f("receipts").l(receipt.f()));
        for (c0_2 user : documents(users))
            batch.b(users.l(user.f()));
        batch.a();
    }

    @Test
    public void settingsToggleSoundAndMusicSignInAfterACancelAndOutAndOpenMoreGames() throws Exception {
        PuzzleGameScreen screen = home();
        host.press(screen.layout.topLeftButtonId);
        assertEquals(PuzzleGameScreen.MENU, screen.state);

        // Read first so that the check holds whichever way the sound setting starts.
        boolean sound = GameActivity.save.effectSoundOn;
        host.press(screen.layout.soundButtonId);
        assertEquals(!sound, GameActivity.save.effectSoundOn);
        // One press is expected to turn music on, so it must start off, as the default save in the
        // load test below has it.
        host.press(screen.layout.musicButtonId);
        assertTrue(GameActivity.save.musicOn);
        assertTrue(music().isPlaying());
        host.press(screen.layout.musicButtonId);
        assertFalse(music().isPlaying());

        host.recordFont();
        host.frame();
        assertTrue(host.fontTexts.contains("Login"));
        host.press(screen.layout.loginButtonId);
        // The sign-in request is read only after this loop pass.
        host.activity.gameLoop();
        ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
        // Answers the sign-in request as cancelled, with no data, which must leave no account and
        // show a dialog.
        shadowOf(host.activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        signInWith(screen.layout.loginButtonId);
        // Cleared so that the next frame's check sees only text drawn after sign-in.
        host.fontTexts.clear();
        host.activity.gameLoop();
        host.frame();
        assertTrue(host.fontTexts.contains("Logout"));

        host.press(screen.layout.loginButtonId);
        host.activity.gameLoop();
        assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));

        // More games opens the developer page by ACTION_VIEW and keeps the activity running,
        // unlike the required update in the next test.
        host.press(screen.layout.moreGamesButtonId);
        host.activity.gameLoop();
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void shopShowsStorePricesAndAPackTapStartsThePurchaseFlow() throws Exception {
        PuzzleGameScreen screen = home();
        host.press(screen.layout.topLeftButtonId);
        signInWith(screen.layout.loginButtonId);
        host.press(screen.layout.topLeftButtonId);
        host.press(screen.layout.titleBannerId);
        host.press(screen.layout.bottomLeftFrameId);
        host.press(screen.layout.panelConfirmId);
        assertEquals(PuzzleGameScreen.LEVEL_BROWSER, screen.state);
        host.tap(PuzzleGameScreen.widthScale * 320f - 60f, -350f);
        assertTrue(screen.shopOpen);
        // The stub billing client prices three packs and gives $0.99 to any other id; the shop
        // draws each price in a label key ending in ':' and the price.
        for (String price : new String[] {"$0.99", "$1.99", "$3.99", "$7.99"})
            assertTrue(price, drawnTexts(screen).stream().anyMatch(key -> key.endsWith(":" + price)));

        // The press only sets pendingAction to 1 and gameLoop runs it. The stub's launch call
        // reports code 1 before returning, so the flow ends in the cancel label.
        host.press(screen.layout.stageLabelTopId);
        assertEquals(1, screen.pendingAction);
        host.activity.gameLoop();
        assertEquals(0, screen.pendingAction);
        assertEquals("User Purchase Cancel 2", screen.floatLabel.text);
        host.press(screen.layout.stageIconId);
        assertFalse(screen.shopOpen);
    }

    @Test
    public void updateButtonOpensStoreAndRequiredUpdateShowsBadgeAndPanel() throws Exception {
        PuzzleGameScreen screen = home();
        // With no newer version, the button goes straight to the store page and the app keeps
        // running.
        host.press(screen.layout.bottomLeftIconId);
        host.activity.gameLoop();
        assertEquals("market://details?id=com.jaltebex.blockpuzzleultimate",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        assertFalse(host.activity.isFinishing());
        // Destroyed and launched again so that start-up reads the raised app_vercode.
        host.controller.pause().stop().destroy();

        a_2.i().setValue("app_vercode", GameActivity.versionCode + 1);
        screen = home();
        host.activity.gameLoop();
        assertTrue(screen.updateAvailable);
        host.recordFont();
        host.frame();
        assertTrue(host.fontTexts.contains("!"));
        host.press(screen.layout.bottomLeftIconId);
        assertTrue(screen.updateOpen);
        // Cancel and close both only hide the panel, while confirm opens the store and finishes
        // the activity.
        host.press(screen.layout.panelCancelId);
        assertFalse(screen.updateOpen);
        host.press(screen.layout.bottomLeftIconId);
        host.press(screen.layout.panelCloseId);
        assertFalse(screen.updateOpen);
        host.press(screen.layout.bottomLeftIconId);
        host.press(screen.layout.panelConfirmId);
        host.activity.gameLoop();
        assertTrue(shadowOf(host.activity).getNextStartedActivity().getDataString().startsWith("market://details"));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void leaderboardAndAchievementsSignInThenOpenAndClearedLevelsAreReported() throws Exception {
        PuzzleGameScreen screen = home();
        signInWith(screen.layout.bottomMidLeftIconId);
        host.press(screen.layout.bottomMidLeftIconId);
        host.activity.gameLoop();
        ShadowActivity.IntentForResult shown = shadowOf(host.activity).getNextStartedActivityForResult();
        // Both screens come back through request code 5001, while sign-in uses 9001.
        assertEquals(5001, shown.requestCode);
        assertEquals("leaderboard", shown.intent.getAction());
        assertEquals("leaderboard_stageclear", shown.intent.getStringExtra("leaderboardId"));
        host.press(screen.layout.bottomRightIconId);
        host.activity.gameLoop();
        shown = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(5001, shown.requestCode);
        assertEquals("achievements", shown.intent.getAction());

        // The expected 624 is 4 + 619 + 1, one more than the counts set here, after the level
        // cleared below.
        GameActivity.save.stageUnlocks[0].count = 4;
        GameActivity.save.stageUnlocks[2].count = 619;
        GameActivity.save.backupDifficulty = 2;
        host.press(screen.layout.titleBannerId);
        screen.onLevelResult(PuzzleGameScreen.COMPLETE);
        host.activity.gameLoop();
        // scores and unlocked are private, so they are read through field().
        Map<?, ?> scores = (Map<?, ?>) field(host.activity.leaderboards, "scores");
        assertEquals(624L, scores.get("leaderboard_stageclear"));
        assertTrue(((Set<?>) field(host.activity.achievements, "unlocked"))
                .contains("achievement_clear_intermediate"));
        assertTrue(GameActivity.save.progress.intermediateCleared);
        assertFalse(GameActivity.save.progress.noviceCleared);
    }

    @Test
    public void signInUploadsProfileAndAPaidPurchaseBecomesGoldAndOldReceiptsGo() throws Exception {
        // 31 days back is one day past the 30 days of receiptExpiry that start-up gives, so both
        // receipts are older than that; only the paid one is expected to go.
        long old = System.currentTimeMillis() - 31L * 24 * 3600 * 1000;
        putReceipt("old-paid", 1, old);
        putReceipt("old-unpaid", 0, old);
        // Cleared so that the check below shows sign-in sets it.
        GameActivity.lastConnect = null;
        PuzzleGameScreen screen = home();
        host.press(screen.layout.topLeftButtonId);
        signInWith(screen.layout.loginButtonId);
        // Sign-in is expected to upload the profile with a fresh save's 10 gold and the
        // stageunlock fields.
        Map<String, Object> profile = document(FirebaseFirestore.g().b("users").l(PLAYER_DOC));
        assertEquals("Player", profile.get("Name"));
        assertEquals(10L, profile.get("iGoldblockNum"));
        assertNotNull(profile.get("stageunlock7"));
        assertNotNull(GameActivity.lastConnect);

        // The activity's private billing client is the stub, whose deliverPurchase adds the
        // purchase to its owned list and reports it to the app's listener.
        com.android.billingclient.api.b_2 billing =
                (com.android.billingclient.api.b_2) field(host.activity, "billingClient");
        billing.deliverPurchase(new Purchase("GPA.1", "jaltebex.blockpuzzleultimate.goldblock55", "tok", 1,
                System.currentTimeMillis(), "sig"));
        // The save and the uploaded profile must agree on 108, and the receipt keeps the purchase
        // token and a paid flag of 1.
        assertEquals(108, GameActivity.save.getGold());
        Map<String, Object> receipt = document(receipts().l("GPA.1"));
        assertEquals("tok", receipt.get("token"));
        assertEquals(1L, receipt.get("itempayment"));
        assertEquals(108L, document(FirebaseFirestore.g().b("users").l(PLAYER_DOC)).get("iGoldblockNum"));
        List<Purchase> owned = new ArrayList<>();
        // The stub drops an owned purchase only when it is consumed by its token, so an empty list
        // means the app consumed "tok".
        billing.g(e.i_2.a().a(), (result, list) -> owned.addAll(list));
        assertTrue(owned.isEmpty());
        assertNull(document(receipts().l("old-paid")));
        assertNotNull(document(receipts().l("old-unpaid")));
    }

    @Test
    public void aCloudCopyIsAppliedOnSignIn() throws Exception {
        Map<String, Object> cloud = new HashMap<>();
        cloud.put("LastConnectTime", new Timestamp(new Date()));
        cloud.put("bMusic", false);
        cloud.put("bEffectSound", false);
        cloud.put("iGoldblockNum", 77);
        cloud.put("iTotalGoldblockNum", 300);
        cloud.put("iBackupDifficulty", 1);
        for (int k = 0; k < 8; k++)
            cloud.put("stageunlock" + k, Map.of("iNum", k == 1 ? 150 : 0));
        FirebaseFirestore.g().b("users").l(PLAYER_DOC).q(cloud, f0_2.c());
        PuzzleGameScreen screen = home();
        host.press(screen.layout.topLeftButtonId);
        signInWith(screen.layout.loginButtonId);
        assertEquals(77, GameActivity.save.getGold());
        assertEquals(300, GameActivity.save.getTotalGold());
        assertEquals(150, GameActivity.save.stageUnlocks[1].count);
        assertEquals(1, GameActivity.save.backupDifficulty);
        assertFalse(GameActivity.save.effectSoundOn);
        // The gold text must follow the cloud gold as well as the number.
        assertEquals("77", GameActivity.save.goldText);
    }

    @Test
    public void remoteConfigIsReadAtStartWithFallbacks() throws Exception {
        // Preset to 99 so that the check proves start-up writes these statics instead of leaving
        // them as they were.
        GameActivity.rewardStage = 99;
        GameActivity.receiptExpiry = 99;
        GameActivity.adSeconds = 99;
        home();
        // In assertConfig's order: minVersion, adSeconds, rewardStage, appPowerType,
        // receiptExpiry.
        assertConfig(0, 6, 3, 0, 30);
        host.controller.pause().stop().destroy();

        // app_vercode and iAppPowerType are taken as given, 30 and 1, while the others keep their
        // fallbacks.
        a_2.i().setValue("app_vercode", 30);
        a_2.i().setValue("iAppPowerType", 1);
        home();
        assertConfig(30, 6, 3, 1, 30);
    }

    @Test
    public void remoteConfigFallbacksStartAtTheirBounds() throws Exception {
        // The ad seconds keep 1, but a reward stage of 1 and 6 expiry days fall back to 3 and 30.
        a_2.i().setValue("iTotalWatchVideoTime", 1);
        a_2.i().setValue("iRewardStageNumber", 1);
        a_2.i().setValue("iReceiptExpirationPeriod", 6);
        home();
        assertConfig(0, 1, 3, 0, 30);
        host.controller.pause().stop().destroy();

        // 2 and 7 are kept; iTotalWatchVideoTime is still 1 from above, so adSeconds stays 1.
        a_2.i().setValue("iRewardStageNumber", 2);
        a_2.i().setValue("iReceiptExpirationPeriod", 7);
        home();
        assertConfig(0, 1, 2, 0, 7);
    }

    @Test
    public void reviewIsRequestedAfterRewardStageTimesFiveNoviceLevels() throws Exception {
        PuzzleGameScreen screen = home();
        // With the fallback rewardStage of 3, the count starts at 14, and the level cleared below
        // makes it 15 = 3 × 5.
        GameActivity.save.stageUnlocks[0].count = GameActivity.rewardStage * 5 - 1;
        host.press(screen.layout.titleBannerId);
        screen.onLevelResult(PuzzleGameScreen.COMPLETE);
        host.press(screen.layout.resultNextButtonId);
        // The review request is made on the loop pass, not on the press.
        assertNull(host.activity.reviewManager);
        host.activity.gameLoop();
        assertNotNull(host.activity.reviewManager);
    }

    @Test
    public void saveIsEncryptedAndKeepsGoldWithoutOffset() throws Exception {
        home();
        // Gold starts at 10 in a fresh save, so 5 more gives the 15 expected in both the stored
        // JSON and the cloud map, with the total left at 0.
        host.screen().addGold(5);
        host.controller.pause().stop();

        String stored = host.activity.getPreferences(Activity.MODE_PRIVATE).getString(host.activity.saveKey, "");
        // The stored text must be uppercase hex only.
        assertTrue(stored.matches("[0-9A-F]+"));
        JSONObject json = new JSONObject(CipherUtil.decrypt("6034", stored));
        assertEquals(15, json.getInt("iGoldblockNum"));
        assertEquals(0, json.getInt("iTotalGoldblockNum"));
        assertEquals(15L, (long) (Integer) host.activity.buildCloudMap().get("iGoldblockNum"));
    }

    @Test
    public void saveLoadRejectsOtherVersionsAndFallsBackToDefaults() throws Exception {
        // A separate preferences file lets SaveData be tested without the activity.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);
        JSONObject json = new JSONObject().put("version", "1.0").put("bMusic", true).put("bEffectSound", false)
                .put("iGoldblockNum", 40).put("iTotalGoldblockNum", 50).put("iBackupDifficulty", 2);
        // Stages 0 to 2 get counts 7, 8 and 9, so index 2 reads 9 and index 3, which is absent,
        // reads 0.
        for (int k = 0; k < 3; k++)
            json.put("stageunlock" + k, new JSONObject().put("iNum", k + 7));
        prefs.edit().putString("save", CipherUtil.encrypt("6034", json.toString())).commit();
        SaveData save = new SaveData(prefs, "save");
        assertEquals(40, save.getGold());
        assertEquals(9, save.stageUnlocks[2].count);
        assertEquals(0, save.stageUnlocks[3].count);
        assertEquals(0, save.backupDifficulty);

        String other = CipherUtil.encrypt("6034", json.put("version", "2.0").toString());
        // Version 2.0 makes load throw, where 1.0 loaded.
        assertThrows(RuntimeException.class, () -> save.load(other));

        // Empty text, a short hex string and encrypted non-JSON each reset the save to its
        // defaults (10 gold, no stage count, effect sound on, music off), even after the 40 gold
        // loaded above.
        String[] unreadable = {"", "00112233", CipherUtil.encrypt("6034", "not json")};
        for (String data : unreadable) {
            save.load(data);
            assertEquals(data, 10, save.getGold());
            assertEquals(data, 0, save.stageUnlocks[0].count);
            assertTrue(data, save.effectSoundOn);
            assertFalse(data, save.musicOn);
        }
    }

    /**
     * Keeps the launched Host in host so that restoreServices can sign out.
     */
    private PuzzleGameScreen home() {
        host = Host.home();
        return host.screen();
    }

    /**
     * Answers the 9001 sign-in request as successful. Other started activities are dropped first,
     * so later checks see only new ones.
     */
    private void signInWith(int buttonId) {
        host.press(buttonId);
        host.activity.gameLoop();
        ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        shadowOf(host.activity).clearNextStartedActivities();
        shadowOf(host.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(host.activity));
        assertEquals(PLAYER_DOC, GameAssets.particlePool.playerId);
    }

    /**
     * The renderer's private labels map, whose keys are the drawn texts.
     */
    private static Set<String> drawnTexts(PuzzleGameScreen screen) throws Exception {
        return ((Map<String, ?>) field(screen.textRenderer, "labels")).keySet();
    }

    /**
     * The music asset's private player, used to check whether it is playing.
     */
    private MediaPlayer music() throws Exception {
        return (MediaPlayer) field(GameAssets.happinessMusic, "mediaPlayer");
    }

    private static void assertConfig(int minVersion, int adSeconds, int rewardStage, int appPowerType,
            int receiptExpiry) {
        assertEquals(minVersion, GameActivity.minVersion);
        assertEquals(adSeconds, GameActivity.adSeconds);
        assertEquals(rewardStage, GameActivity.rewardStage);
        assertEquals(appPowerType, GameActivity.appPowerType);
        assertEquals(receiptExpiry, GameActivity.receiptExpiry);
    }

    private static CollectionReference receipts() {
        return FirebaseFirestore.g().b("users").l(PLAYER_DOC).f("receipts");
    }

    /**
     * Writes a receipt with only a paid flag and a save time.
     */
    private static void putReceipt(String id, int paid, long savedAt) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("itempayment", paid);
        fields.put("serversavetime", new Timestamp(new Date(savedAt)));
        receipts().l(id).q(fields, f0_2.c());
    }

    /**
     * Tests take a null map to mean a missing document.
     */
    private static Map<String, Object> document(com.google.firebase.firestore.g_2 ref) {
        return ref.h().getResult().d();
    }

    private static List<c0_2> documents(CollectionReference collection) {
        List<c0_2> list = new ArrayList<>();
        collection.e().getResult().forEach(list::add);
        return list;
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * is not found and NoSuchFieldException is thrown.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
