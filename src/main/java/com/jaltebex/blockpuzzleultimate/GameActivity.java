/*
 * Hosts the block puzzle game and connects it to Play Games sign-in, Firebase Auth and Firestore
 * profile sync, Play Billing purchases, rewarded ads behind a consent step, remote config and
 * store links. PuzzleGameScreen asks for work by setting request flags and counters, and gameLoop
 * polls them every 300 ms on the main thread and runs the matching action. Sign-in runs through
 * onAccountChanged, onAccountReady, authenticateFirebase, loadPlayer and loadProfile, which copies
 * the cloud profile into the static SaveData. A purchase becomes a Firestore receipt:
 * recordPurchase writes it, verifyPurchase checks it, grantPurchase consumes the purchase and
 * credits gold, and checkReceipts later deletes receipts that were paid out and have expired.
 */
package com.jaltebex.blockpuzzleultimate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.c0_2;
import com.google.firebase.firestore.d0_2;
import com.google.firebase.firestore.f0_2;
import com.google.firebase.firestore.k_2;
import com.google.firebase.firestore.l0_2;
import com.jaltebex.impl.GLGame;

import app.core.CountryCodes;
import app.core.Particle;
import app.core.SaveData;
import app.core.ServerMode;
import app.engine.Screen;
import app.progress.Counter;
import app.progress.GameAssets;

import e.g_2;
import e.i_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import y.p_2;

import y1.m_2;

public class GameActivity extends GLGame {
	/**
	 * Shared process-wide generator; sessionId below draws from it once, when the class
	 * initializes.
	 */
	public static final Random random = new Random();
	/**
	 * nextInt(9999) yields 0..9998, so sessionId is 1..9999 and stays fixed for the process.
	 * buildCloudMap subtracts it from both gold counts before upload, and applyCloudSave adds it
	 * back after download.
	 */
	public static final int sessionId = random.nextInt(9999) + 1;
	/**
	 * Assigned in onCreate; the purchase handlers check it for null before logging events.
	 */
	public static FirebaseAnalytics analytics = null;
	/**
	 * Refreshed from isSignedIn at the start of every gameLoop tick, so it can trail a sign-in
	 * change by up to one tick.
	 */
	public static boolean signedIn = false;
	/**
	 * True after onPause or onStop, false after onStart or onResume.
	 */
	public static boolean paused = false;

	/**
	 * While true, the bonus check in gameLoop waits until screen.elapsed reaches 5, then clears
	 * this flag and forces the check through pendingCheck.
	 */
	public static boolean dataLoading = false;

	/**
	 * Filled by queryProducts, keyed so that launchPurchase can look entries up by product id
	 * string; a successful query replaces the whole map, and launchPurchase refuses to start while
	 * it is empty.
	 */
	public static Map<String, f_2> skuDetails = new HashMap<>();

	// savedata
	public static SaveData save = null;

	/**
	 * Only a starting value: onCreate overwrites it with the installed package's version code, and
	 * gameLoop compares it against minVersion.
	 */
	public static int versionCode = 25;
	/**
	 * Taken from remote config key app_vercode. While it is 0 or below, gameLoop skips the version
	 * check completely.
	 */
	public static int minVersion = 0;

	/**
	 * Taken from remote config iTotalWatchVideoTime and reset to 6 when the fetched value is below
	 * 1.
	 */
	public static int adSeconds = 6;
	/**
	 * Taken from remote config iRewardStageNumber and reset to 3 when the fetched value is 1 or
	 * less.
	 */
	public static int rewardStage = 3;
	/**
	 * Taken from remote config iAppPowerType. On the home screen, back finishes the activity when
	 * this is 0 and toggles the quit dialog for any other value.
	 */
	public static int appPowerType = 0;
	/**
	 * Taken from remote config iReceiptExpirationPeriod and reset to 30 when below 7.
	 * checkReceipts treats it as a count of days when deciding which paid-out receipts to delete.
	 */
	public static int receiptExpiry = 30;

	/**
	 * The LastConnectTime value that loadProfile read from the cloud profile, stored only when the
	 * profile data is applied without triggering a re-upload.
	 */
	public static Timestamp lastConnect = null;

    /**
     * Replaced with a new instance on every requestReview call.
     */
    public ReviewManager reviewManager;

    /** ============================================
     * firebase
     * ============================================== */
    private com.google.firebase.remoteconfig.a_2 remoteConfig;
    /**
     * Signs in with the Play Games credential, and its uid is stamped as author_uid on profile
     * writes and on first-stage receipt writes.
     */
    private FirebaseAuth auth;
    /**
     * Configured in onCreate. Every profile and receipt path here starts at users when
     * ServerMode.current is live, and at users_test otherwise.
     */
    private FirebaseFirestore firestore;
    /**
     * Set by requestConsent. loadAd calls canRequestAds on it, so loadAd must not run before
     * requestConsent has executed.
     */
    private ConsentInformation consentInformation;

    /** ============================================
     * ads
     * ============================================== */
    private RewardedAd rewardedAd;

    /** ============================================
     * game service
     * ============================================== */
    public GoogleSignInClient signInClient;
    /**
     * The last account handed to onAccountChanged, compared by reference so that delivering the
     * same object again does not rebuild the clients.
     */
    public GoogleSignInAccount account;
    /**
     * Together with achievements and players, created in onAccountReady and set to null by
     * clearPlayerServices; showLeaderboards, submitStageScore, syncAchievements and loadPlayer
     * null-check these clients first.
     */
    public LeaderboardsClient leaderboards;
    public AchievementsClient achievements;
    public PlayersClient players;

    /** ============================================
     * purchases
     * ============================================== */
    public final String saveKey = "savegame";
    /**
     * Built in connectBilling during onCreate; the product-query callback and launchPurchase still
     * check it for null.
     */
    private com.android.billingclient.api.b_2 billingClient;
    /**
     * Replaced wholesale by queryPurchases with whatever list the query returns. flushPurchases
     * uses only whether the list is non-empty, as a signal to reconcile again.
     */
    public List<Purchase> purchases = new ArrayList<Purchase>();

    /**
     * Wall-clock milliseconds of the last upload started by saveAndUpload, used to limit unforced
     * uploads to one per second.
     */
    long lastSaveTime = 0;
    /**
     * Set by onResume and consumed by the next gameLoop tick, so the silent sign-in runs from the
     * loop instead of inside the lifecycle callback.
     */
    public boolean resumeFlag = false;

    /**
     * Counts stale-profile reads in loadProfile and is never reset. Only the first two such reads
     * in a process trigger a re-upload; later ones are applied directly.
     */
    public int retryCount = 0;

    /**
     * Set when the ad reports an earned reward. resetWatchState turns it into screen.adRewardState
     * = 1 after the ad is dismissed, so the reward appears only once the ad is gone.
     */
    public boolean rewardEarned = false;
    /**
     * Reset to 0 on a successful load or an earned reward. loadAd retries a failed load only while
     * this is below 1, so a run of failures gets exactly one retry.
     */
    public int adFailCount = 0;

    /**
     * Forces the bonus check in gameLoop on its next pass. It is set when a GL surface is created,
     * and when the data-loading wait reaches 5 seconds.
     */
    private boolean pendingCheck = false;

    /**
     * Created lazily by getStartScreen. Network and ad callbacks null-check it because they can
     * arrive before the screen exists.
     */
    public PuzzleGameScreen screen = null;
    /**
     * Distinguishes the first GL surface, which loads the world assets, from later surfaces, which
     * only reload them.
     */
    boolean firstSurface = true;

    /**
     * Posts billing reconnects on the main thread.
     */
    Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Delay before the next billing reconnect. It starts at 1000 ms and is doubled by
     * scheduleRetry after every post.
     */
    private long retryDelay = 1000;

    /** ============================================
     * ads
     * ============================================== */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    /**
     * Set when consent is settled, either because the info update failed or because the form was
     * dismissed; gameLoop clears it and calls initAds.
     */
    private boolean consentReady = false;

    /** ============================================
     * purchases
     * ============================================== */
    private final e.h_2 purchaseListener = new e.h_2() {
        @Override
        public void a(@NonNull e_2 billingResult, @Nullable List<Purchase> purchases) {
            // A b() value of 0 with a non-null list logs each purchase (when a player name is
            // known) and writes it as a receipt with itempayment 0. Gold is not credited here;
            // that waits until verifyPurchase has confirmed the stored receipt.
            if (billingResult.b() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    if(analytics != null) {
                        Particle psn = GameAssets.particlePool;
                        if(psn.playerName.isEmpty() == false) {
                            Bundle params = new Bundle();
                            params.putString("UserName", psn.playerName);
                            params.putString("orderid", purchase.a());
                            analytics.a("InAppPurchase_Prev", params);
                        }
                    }

                    // Type 0 writes the full receipt, and its success callback goes on to
                    // reconcilePurchases.
                    recordPurchase(purchase, 0);
                }
            } else if (billingResult.b() == 1) {
                // Handle an error caused by a user cancelling the purchase flow.
                if (screen != null)
                    screen.floatLabel.start(0.0f, 1.2f, "User Purchase Cancel 2");
            }
        }
    };

    /**
     * On a b() value of 0, the first callback loads the product list and the owned purchases. Any
     * other value, and the second callback, schedule a reconnect with backoff.
     */
    private final e.b_2 billingListener = new e.b_2() {
        @Override
        public void a(@NonNull e_2 result) {
            if (result.b() == 0) {
                queryProducts();
                queryPurchases();
            } else {
                scheduleRetry();
            }
        }
        @Override
        public void b() {
            scheduleRetry();
        }
    };

    /** ============================================
     * purchases
     * ============================================== */
    private void connectBilling() {
        // The builder registers purchaseListener before the client is built. The connection is
        // started only when the c() check on the new client returns false.
        billingClient = com.android.billingclient.api.b_2.e(this)
                .c(purchaseListener)
                .b()
                .a();
        if (billingClient.c() == false)
            billingClient.h(billingListener);
    }

    /**
     * Returns false only when the package name is exactly 36 characters long and has the expected
     * character at each of ten fixed positions. A null name, any mismatch or any exception leaves
     * the default of true, and gameLoop then finishes the activity.
     */
    private boolean isPackageTampered() {
        boolean def = true;
        try {
            String strPkg = getPackageName();
            if (strPkg == null || strPkg.length() != 36) return def;
            if (strPkg.charAt(1) != 'o') return def;
            if (strPkg.charAt(3) != '.') return def;
            if (strPkg.charAt(4) != 'o') return def;
            if (strPkg.charAt(6) != 'd') return def;
            if (strPkg.charAt(11) != 'y') return def;
            if (strPkg.charAt(14) != 'l') return def;
            if (strPkg.charAt(17) != 'b') return def;
            if (strPkg.charAt(19) != 'o') return def;
            if (strPkg.charAt(21) != 'k') return def;
            if (strPkg.charAt(23) != 'u') return def;
            def = false;
        } catch(Exception e) {}
        return def;
    }

    /**
     * When signed in, requests the stage-clear leaderboard screen and opens it with request code
     * 5001, which onActivityResult does not handle; nothing happens if the client is null. When
     * not signed in, starts the sign-in flow instead.
     */
    private void showLeaderboards() {
        if (isSignedIn() == true) {
            if (leaderboards != null)
                leaderboards.getLeaderboardIntent(
                                getString(R.string.leaderboard_stageclear))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, 5001);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                logError(e, "Load Leaderboards Failed");
                            }
                        });
        } else {
            startSignIn();
        }
    }

    /**
     * For example, an installed versionCode of 25 against a remote minVersion of 26 returns true.
     */
    private boolean isUpdateRequired() {
        return (versionCode < minVersion);
    }

    /**
     * Submits the sum of the eight stageUnlocks counts. Counts of 620, 120 and six zeros submit
     * 740, and a total of 0 is not submitted. All eight entries must be non-null.
     */
    private void submitStageScore() {
        if (isSignedIn() == false || screen == null) return;

        int clearedTotal = 0;
        for (int index = 0; index < 8; ++index)
            clearedTotal += save.stageUnlocks[index].count;
        if (clearedTotal > 0 && leaderboards != null)
            leaderboards.submitScore(
                    getString(R.string.leaderboard_stageclear), clearedTotal);
    }

    private void logError(Exception e, String msg) {
        if (e instanceof ApiException) {
            int code = ((ApiException) e).getStatusCode();
        }
    }

    /**
     * Needs both a cached Google account and a non-null playerId in particlePool, so a signed-in
     * account alone does not count as signed in.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null && (GameAssets.particlePool.playerId != null);
    }

    /**
     * Posted by scheduleRetry. It reconnects with the same listener, so another failure schedules
     * the next, longer delay.
     */
    private void retryBilling() {
        billingClient.h(billingListener);
    }

    /** ============================================
     * game service
     * ============================================== */
    private void onAccountReady(GoogleSignInAccount account) {
        // The clients are created before Firebase authentication, so loadPlayer, which runs after
        // that authentication succeeds, finds players non-null.
        leaderboards = Games.getLeaderboardsClient(this, account);
        achievements = Games.getAchievementsClient(this, account);
        players = Games.getPlayersClient(this, account);
        // Play Games popups are attached to the game's GL view.
        Games.getGamesClient(this, account).setViewForPopups(glView);
        // Firebase
        authenticateFirebase(account);
    }

    /**
     * A reference check: the same account object arriving from a silent sign-in and from a result
     * intent sets up the clients only once.
     */
    private void onAccountChanged(GoogleSignInAccount account) {
        if (this.account == account)
            return;

        this.account = account;

        onAccountReady(account);
    }

    private void clearPlayerServices() {
        players = null;
        leaderboards = null;
        achievements = null;
    }

    /**
     * On success the account goes through onAccountChanged. On failure the clients are cleared. If
     * there is also no network, the player sees a not-online message (unless the screen is on its
     * intro) and logoutRequested is set, so the next tick calls signOut.
     */
    private void silentSignIn() {
        signInClient.silentSignIn()
                .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful())
                            onAccountChanged(task.getResult());
                        else {
                            clearPlayerServices();
                            if(hasNetwork() == false && screen != null) {
                                if (screen.floatLabel != null && screen.state != PuzzleGameScreen.INTRO)
                                    screen.floatLabel.start(-70.0f, 1.2f, getString(R.string.RoomCreatedNotOnlineConnectToInternet));
                                screen.logoutRequested = true;
                            }
                        }
                    }
                });
    }

    /** ============================================
     * ads / consent
     * ============================================== */
    private void requestConsent() {
        // The request is sent with the under-age-of-consent tag turned off.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // A successful update continues to the form. A failed update marks consent as settled
        // straight away, so ads still initialize; loadAd then depends on canRequestAds.
        consentInformation.requestConsentInfoUpdate(this, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        loadConsentForm();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError error) {
                        consentReady = true;
                    }
                });
    }

    private void loadConsentForm() {
        // The form is shown only when the platform requires it. Either way the dismissal callback
        // marks consent as settled for gameLoop.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(@Nullable FormError formError) {
                consentReady = true;
            }
        });
    }

    /**
     * Consumes the purchase first and credits gold only inside the consume callback, when its b()
     * value is 0; any other outcome credits nothing. After the callback credits gold, the receipt
     * is rewritten with itempayment 1.
     */
    private void grantPurchase(Purchase purchase) {
        // The consume request is built from the same purchase value that recordPurchase stores
        // under the token key.
        e.c_2 consumeParams = e.c_2.b().b(purchase.f()).a();
        e.d listener = new e.d() {
            @Override
            public void a(@NonNull e_2 result, @NonNull String s) {
                if (result.b() == 0) {
                    // Handle the success of the consume operation.
                    Iterator<String> iterator = purchase.c().iterator();
                    while (iterator.hasNext()) {
                        String sId = iterator.next();

                        // First pack: 49 * 2 = 98 gold, with 15 sparks.
                        if (sId.equals("jaltebex.blockpuzzleultimate.goldblock55")) {
                            showFloatingReward(49 * 2, 0.0f, 0.0f, 15);

                            save.totalGold += 49 * 2;

                            if (analytics != null) {
                                Particle psn = GameAssets.particlePool;
                                if (psn.playerName.isEmpty() == false) {
                                    Bundle params = new Bundle();
                                    params.putString("UserName", psn.playerName);
                                    params.putString("orderid", purchase.a());
                                    analytics.a("InAppPurchase", params);
                                }
                            }
                        }
                        else if (sId.equals("jaltebex.blockpuzzleultimate.goldblock115")) {
                            // Second pack: 49 * 5 = 245 gold, with 20 sparks.
                            showFloatingReward(49 * 5, 0.0f, 0.0f, 20);

                            save.totalGold += 49 * 5;

                            if (analytics != null) {
                                Particle psn = GameAssets.particlePool;
                                if (psn.playerName.isEmpty() == false) {
                                    Bundle params = new Bundle();
                                    params.putString("UserName", psn.playerName);
                                    params.putString("orderid", purchase.a());
                                    analytics.a("InAppPurchase", params);
                                }
                            }
                        }
                        else if (sId.equals("jaltebex.blockpuzzleultimate.goldblock260")) {
                            // Third pack: 49 * 9 = 441 gold, with 35 sparks.
                            showFloatingReward(49 * 9, 0.0f, 0.0f, 35);

                            save.totalGold += 49 * 9;

                            if (analytics != null) {
                                Particle psn = GameAssets.particlePool;
                                if (psn.playerName.isEmpty() == false) {
                                    Bundle params = new Bundle();
                                    params.putString("UserName", psn.playerName);
                                    params.putString("orderid", purchase.a());
                                    analytics.a("InAppPurchase", params);
                                }
                            }
                        }
                        else if (sId.equals("jaltebex.blockpuzzleultimate.goldblock510")) {
                            // Fourth pack: 49 * 22 = 1078 gold, with 50 sparks.
                            showFloatingReward(49 * 22, 0.0f, 0.0f, 50);

                            save.totalGold += 49 * 22;

                            if (analytics != null) {
                                Particle psn = GameAssets.particlePool;
                                if (psn.playerName.isEmpty() == false) {
                                    Bundle params = new Bundle();
                                    params.putString("UserName", psn.playerName);
                                    params.putString("orderid", purchase.a());
                                    analytics.a("InAppPurchase", params);
                                }
                            }
                        }
                        else
                            continue;

                        // Reached only for a recognized id. The forced upload saves the new gold,
                        // then the receipt is marked itempayment 1 so that verifyPurchase refuses
                        // to grant it again.
                        saveAndUpload(true);

                        recordPurchase(purchase, 1);
                    }
                }
            }
        };
        billingClient.a(consumeParams, listener);
    }

    /**
     * getAndSet lets the body run only once per activity instance, even if consent settles again.
     * The first ad load starts immediately, without waiting for the initialization callback.
     */
    private void initAds() {
        if (adsInitialized.getAndSet(true)) return;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        loadAd();
    }

    /** ==============================================
     * receipts
     * ============================================== */
    private void checkReceipts(Task<d0_2> task) {
        // Deletes, in one batch, each receipt whose itempayment is 1 and whose serversavetime is
        // at least nReserveDay days old. Receipts still at itempayment 0 are always kept.
        if (isSignedIn() == false) return;
        Particle particle = GameAssets.particlePool;
        if (particle.playerId == null || particle.playerId.equals("")) return;
        String collection = (ServerMode.current == ServerMode.live) ? "users" : "users_test";
        int itemCount = 0;
        l0_2 batch = firestore.a();
        try {
            // A document missing serversavetime or itempayment throws and ends the whole scan.
            // Deletes already added stay in the batch and are still committed if itemCount is
            // above 0.
            for (c0_2 document : task.getResult()) {
                Timestamp timestamp = (Timestamp)document.d().get("serversavetime");
                int itempayment = (int)(long)(Long)document.d().get("itempayment");

                long nElapsedDay = Timestamp.h().g() - timestamp.g();
                // With the default of 30 days the threshold is 30 * 24 * 3600 = 2,592,000; a value
                // below 7 falls back to 30 here as well.
                int nReserveDay = receiptExpiry < 7 ? 30 : receiptExpiry;
                if (nElapsedDay >= nReserveDay * 24L * 3600L) {
                    if (itempayment == 1) {
                        batch.b(firestore.b(collection).l(GameAssets.particlePool.playerId).f("receipts").l(document.f()));
                        itemCount++;
                    }
                }
            }
        } catch (Exception e) { }
        // The batch is committed only when it holds at least one delete, and the commit result is
        // not acted on.
        if (itemCount > 0)
            batch.a().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    task.isSuccessful();
                }
            });
    }

    /**
     * Initializes the default FirebaseApp before onCreate fetches the analytics, remote config,
     * Firestore and auth instances.
     */
    private void initFirebase() {
        FirebaseApp.initializeApp(this);
        j0.e_2.c().e(n0.b_2.b());
    }

    /**
     * Exchanges the server auth code, requested by the sign-in options in onCreate, for a Play
     * Games credential. Only a successful Firebase sign-in continues to loadPlayer; a failure ends
     * the chain quietly.
     */
    private void authenticateFirebase(GoogleSignInAccount account) {
        AuthCredential credential =
                PlayGamesAuthProvider.getCredential(account.getServerAuthCode());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull Task<Object> task) {
                        if (task.isSuccessful())
                            loadPlayer();
                    }
                });
    }

    /**
     * Reads the player's whole receipts collection and passes a successful result to
     * checkReceipts. It runs after a receipt has been marked itempayment 1.
     */
    private void loadReceipts() {
        if (isSignedIn() == false) {
            if (screen != null && hasNetwork() == true)
                screen.floatLabel.start(0.0f, 1.2f, "Not Signin");
            return;
        }
        Particle particle = GameAssets.particlePool;
        if (particle.playerId == null || particle.playerId.equals("")) return;
        String collection = (ServerMode.current == ServerMode.live) ? "users" : "users_test";
        firestore.b(collection).l(particle.playerId)
                .f("receipts")
                .e()
                .addOnCompleteListener(new OnCompleteListener<d0_2>() {
                    @Override
                    public void onComplete(@NonNull Task<d0_2> task) {
                        if (task.isSuccessful())
                            checkReceipts(task);
                    }
                });
    }

    /**
     * The clients are cleared whether or not the sign-out succeeded.
     */
    private void signOut() {
        signInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful() == false)
                            logError(task.getException(), "SignOut Fail");
                        clearPlayerServices();
                    }
                });
    }

    /**
     * Fetches the current Play Games player, stores its display name, id and icon URI in
     * particlePool, then loads the Firestore profile.
     */
    private void loadPlayer() {
        if (players == null) return;
        players.getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        GameAssets.particlePool.setPlayer(
                                player.getDisplayName(),
                                player.getPlayerId(),
                                player.getIconImageUri());
                        if (firestore != null)
                            loadProfile();
                    }
                });
    }

    /** ==============================================
     * purchases / pending
     * ============================================== */
    private void flushPurchases() {
        // A non-empty purchases list is the trigger: it is cleared and the owned purchases are
        // queried again, each one going through verifyPurchase. A successful profile load calls
        // this, so purchases found while billing connected are checked once the profile exists.
        if (purchases.size() <= 0) return;
        purchases.clear();
        reconcilePurchases();
    }

    /**
     * The result's status is not checked; the returned list simply replaces purchases.
     */
    private void queryPurchases() {
        billingClient.g(
                i_2.a()
                        .b("inapp")
                        .a(),
                new g_2() {
                    @Override
                    public void a(@NonNull e_2 result,
                                  @NonNull List<Purchase> purchase_list) {
                        purchases = purchase_list;
                    }
                });
    }

    /**
     * Queries the four gold-block products, all of type inapp, and replaces skuDetails on success.
     */
    private void queryProducts() {
        p_2 skuList = p_2.x(
                com.android.billingclient.api.g_2.b_2.a()
                        .b("jaltebex.blockpuzzleultimate.goldblock55")
                        .c("inapp")
                        .a(),
                com.android.billingclient.api.g_2.b_2.a()
                        .b("jaltebex.blockpuzzleultimate.goldblock115")
                        .c("inapp")
                        .a(),
                com.android.billingclient.api.g_2.b_2.a()
                        .b("jaltebex.blockpuzzleultimate.goldblock260")
                        .c("inapp")
                        .a(),
                com.android.billingclient.api.g_2.b_2.a()
                        .b("jaltebex.blockpuzzleultimate.goldblock510")
                        .c("inapp")
                        .a()
        );
        com.android.billingclient.api.g_2 params = com.android.billingclient.api.g_2.a()
                .b(skuList)
                .a();
        e.f_2 product_list = new e.f_2() {
            @Override
            public void a(@NonNull e_2 result, @NonNull List<f_2> mList) {
                // The client can be gone when the callback arrives, in which case the result is
                // dropped.
                if (billingClient == null) {
                    // do nothing
                    return;
                }

                int responseCode = result.b();
                String debugMessage = result.a();

                switch (responseCode) {
                    case 0:
                        // Handle the success of the query.
                        int nCount = skuList.size();
                        if (mList != null) {
                            Map<String, f_2> skuDetailsMap =
                                    new HashMap<>();
                            Iterator<f_2> iterator = mList.iterator();
                            while (iterator.hasNext()) {
                                f_2 product = iterator.next();
                                // launchPurchase later looks these keys up with the same id
                                // strings that were queried here.
                                skuDetailsMap.put(product.b(), product);
                            }
                            // The map is swapped in only after it is completely filled, so
                            // launchPurchase never sees a half-built map.
                            skuDetails = skuDetailsMap;
                        }
                        break;
                    // A value of 6 shows the code, 1 shows a cancel message, and any other
                    // non-zero value is ignored.
                    case 6:
                        if (screen != null) screen.floatLabel.start(0.0f, 1.5f, "Errorcode : " + responseCode);
                        break;
                    case 1:
                        if (screen != null) screen.floatLabel.start(0.0f, 1.2f, "User Purchase Cancel");
                        break;
                    default:
                        break;
                }
            }
        };
        billingClient.f(params, product_list);
    }

    /**
     * Every owned purchase is sent through verifyPurchase; none are granted directly here.
     */
    private void reconcilePurchases() {
        billingClient.g(
                i_2.a()
                        .b("inapp")
                        .a(),
                new g_2() {
                    @Override
                    public void a(@NonNull e_2 result,
                                  @NonNull List<Purchase> purchase_list) {
                        for (Purchase purchase : purchase_list)
                            verifyPurchase(purchase);
                    }
                });
    }

    /** ==============================================
     * retry
     * ============================================== */
    private void scheduleRetry() {
        // Posts the reconnect with the current delay, then doubles it up to a cap of 15 * 60000 =
        // 900,000 ms. The delays run 1000, 2000, 4000 … 512,000, then 900,000 from then on.
        retryHandler.postDelayed(this::retryBilling, retryDelay);
        retryDelay = Math.min(retryDelay * 2, 15 * 60_000);
    }

    /**
     * Called after the reward ad is dismissed. It resets the screen timer and, if the reward was
     * earned, hands it to gameLoop through adRewardState = 1.
     */
    private void resetWatchState() {
        screen.timer = 0.0f;
        if (rewardEarned) {
            rewardEarned = false;
            if (screen != null)
                screen.adRewardState = 1;
        }
    }

    /**
     * Unforced save: always stored locally, but uploaded only if more than one second has passed
     * since the last upload.
     */
    private void saveNow() {
        saveAndUpload(false);
    }

    /**
     * Without a save object nothing happens. Otherwise the data is always stored locally, then
     * uploaded when forced or after the one-second gap.
     */
    private void saveAndUpload(boolean force) {
        if (save == null)
            return;

        saveLocal();

        long now = System.currentTimeMillis();
        // For example, saves at t = 0 ms and t = 400 ms upload only once, while a third save at t
        // = 1500 ms uploads again.
        if (force == true || now - lastSaveTime > 1 * 1000) {
            lastSaveTime = now;
            uploadProfile(true);
        }
    }

    /**
     * Writes save under saveKey in this activity's private preferences. onStop and every
     * saveAndUpload call it.
     */
    public void saveLocal() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        save.save(prefs, saveKey);
    }

    /**
     * Writes the receipt document named by the purchase value logged as orderid. Type 0 writes the
     * full receipt with itempayment 0 and, on success, reconciles purchases. Any other type only
     * merges in itempayment 1 and, on success, runs the receipt cleanup. Write failures are
     * ignored.
     */
    public void recordPurchase(Purchase purchase, int nType) {
        if (isSignedIn() == false) {
            if (screen != null && hasNetwork() == true)
                screen.floatLabel.start(0.0f, 1.2f, "Not Signin");
            return;
        }
        Particle particle = GameAssets.particlePool;

        if (particle.playerId == null || particle.playerId.equals("")) return;

        String collection = (ServerMode.current == ServerMode.live) ? "users" : "users_test";
        String receiptId = purchase.a();

        com.google.firebase.firestore.g_2 docRef = firestore.b(collection)
                .l(particle.playerId)
                .f("receipts")
                .l(receiptId);

        Map<String, Object> params = new HashMap<>();
        if (nType == 0) {
            if (auth != null) {
                params.put("author_uid", auth.getUid());
            }
            params.put("state", purchase.d());
            params.put("token", purchase.f());
            params.put("signature", purchase.g());
            params.put("time", purchase.e());

            // Only the first product id is stored, even when the purchase lists more than one.
            if (purchase.c().size() > 0) {
                params.put("productid", purchase.c().get(0));
            }

            Date time = new Date(purchase.e());
            params.put("timedate", new Timestamp(time));

            params.put("itempayment", 0);
            params.put("serversavetime", k_2.b());
        } else {
            params.put("itempayment", 1);
        }

        docRef.q(params, f0_2.c())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (nType == 0) reconcilePurchases();
                        else loadReceipts();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                });
    }

    /**
     * Overwrites the local save with the cloud values and then reloads the screen's progress, so
     * screen must be non-null. A missing key or a value of the wrong type throws partway through;
     * loadProfile catches that.
     */
    public void applyCloudSave(Map<String, Object> map) {

        save.musicOn = (Boolean)map.get("bMusic");
        save.effectSoundOn = (Boolean)map.get("bEffectSound");
        // The uploaded value is goldCount minus sessionId. With sessionId 42, a local count of 142
        // is stored as 100, and adding 42 here restores 142.
        save.goldCount = (int)(long)(Long)map.get("iGoldblockNum") + sessionId;
        save.totalGold = (int)(long)(Long)map.get("iTotalGoldblockNum") + sessionId;
        save.backupDifficulty = (int)(long)(Long)map.get("iBackupDifficulty");

        // Fills empty slots first, so every one of the eight stages can take its cloud count.
        for (int index = 0; index < 8; ++index) {
            if (save.stageUnlocks[index] == null)
                save.stageUnlocks[index] = new Counter();
        }
        for (int index = 0; index < 8; ++index) {
            if (save.stageUnlocks[index] != null) {
                String key = "stageunlock" + index;
                // A missing stageunlockN entry leaves stage null, and the next line throws.
                Map<String, Object> stage = (Map<String, Object>)map.get(key);
                save.stageUnlocks[index].count = (int)(long)(Long)stage.get("iNum");
            }
        }

        screen.loadProgress();
    }

    /** ==============================================
     * social / UI
     * ============================================== */
    public void openAchievements() {
        // When signed in, requests the achievements screen and opens it with request code 5001;
        // when not, starts sign-in instead. Unlike showLeaderboards, it does not null-check the
        // client.
        if (isSignedIn() == true) {
            achievements.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, 5001);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    logError(e, "Load Achievements Failed");
                }
            });
        } else {
            startSignIn();
        }
    }

    /** ============================================
     * rewards
     * ============================================== */

    public void showRewardAd() {
        // Does nothing without a loaded ad. Setting loadingState to 0 clears the wait-for-load
        // mark, so the load callback will not show the ad a second time.
        if (rewardedAd == null) return;

        screen.loadingState = 0;
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Earning a reward clears the load-failure count and marks the bonus as shown; the
                // gold itself is granted only after the ad is dismissed.
                adFailCount = 0;
                rewardEarned = true;
                if(screen != null) screen.bonusShown = true;
            }
        });
    }

    /** ============================================
     * location / country
     * ============================================== */
    public String getCountry() {
        // Prefers the SIM country, then, on phones other than CDMA, the network country. Either
        // value is accepted only if it has exactly two letters, and it is lowercased with
        // Locale.US. Otherwise, or on any exception, the result is null and getStartScreen falls
        // back to the locale's country.
        try {
            final TelephonyManager tm =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            String countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toLowerCase(Locale.US);

            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = tm.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2)
                    return countryCode.toLowerCase(Locale.US);
            }
        } catch (Exception e) { }

        return null;
    }

    /** ============================================
     * achievements
     * ============================================== */
    public void syncAchievements() {
        // Returns early unless the screen, the achievements client and all eight stageUnlocks
        // entries exist and the player is signed in. Each stage unlocks its achievement once its
        // count reaches 620; the flag in save.progress is set first, so a stage is never unlocked
        // twice.
        if (screen == null) return;

        if (achievements == null) return;

        for (int index = 0; index < 8; ++index)
            if (save.stageUnlocks[index] == null)
                return;

        if (isSignedIn() == false) return;

        // For example, stageUnlocks[0].count of 620 with noviceCleared false unlocks the novice
        // achievement and sets the flag.
        if (save.progress.noviceCleared == false && save.stageUnlocks[0].count >= 620) {
            save.progress.noviceCleared = true;
            achievements.unlock(getString(R.string.achievement_clear_novice));
        }
        if (save.progress.rookieCleared == false && save.stageUnlocks[1].count >= 620) {
            save.progress.rookieCleared = true;
            achievements.unlock(getString(R.string.achievement_clear_rookie));
        }
        if (save.progress.intermediateCleared == false && save.stageUnlocks[2].count >= 620) {
            save.progress.intermediateCleared = true;
            achievements.unlock(getString(R.string.achievement_clear_intermediate));
        }
        if (save.progress.mavinCleared == false && save.stageUnlocks[3].count >= 620) {
            save.progress.mavinCleared = true;
            achievements.unlock(getString(R.string.achievement_clear_mavin));
        }
        if (save.progress.expertCleared == false && save.stageUnlocks[4].count >= 620) {
            save.progress.expertCleared = true;
            achievements.unlock(getString(R.string.achievement_clear_expert));
        }
        if (save.progress.masterCleared == false && save.stageUnlocks[5].count >= 620) {
            save.progress.masterCleared = true;
            achievements.unlock(getString(R.string.achievement_clear_master));
        }
        if (save.progress.seniorMasterCleared == false && save.stageUnlocks[6].count >= 620) {
            save.progress.seniorMasterCleared = true;
            achievements.unlock(getString(R.string.achievement_clear_seniormaster));
        }
        if (save.progress.grandMasterCleared == false && save.stageUnlocks[7].count >= 620) {
            save.progress.grandMasterCleared = true;
            achievements.unlock(getString(R.string.achievement_clear_grandmaster));
        }
    }

    /** ============================================
     * network
     * ============================================== */
    public boolean hasNetwork() {
        // Returns true only when an active network exists and reports itself connected; a missing
        // service or no active network returns false.
        ConnectivityManager cxm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cxm == null) return false;
        NetworkInfo netInfo = cxm.getActiveNetworkInfo();
        if (netInfo == null) return false;
        boolean connected = false;
        if (netInfo.isConnected())
            connected = true;
        return connected;
    }

    /** ============================================
     * screen / ui window
     * ============================================== */
    void keepScreenOn() {
        // Keeps the display awake; gameLoop calls it once the intro is finished.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Both builders produce a dialog with the device default dialog theme.
     */
    public AlertDialog.Builder getAlertBuilder() {
        return createAlertBuilder();
    }

    public AlertDialog.Builder createAlertBuilder() {
        return new AlertDialog.Builder(this,
                android.R.style.Theme_DeviceDefault_Dialog);
    }

    /**
     * A single OK button that only dismisses the dialog.
     */
    public Dialog createSignInErrorDialog(String str) {
        AlertDialog.Builder builder = getAlertBuilder();
        builder.setMessage(str)
                .setTitle("Sign in Failed")
                .setNegativeButton(android.R.string.ok, null);
        return builder.create();
    }

    /**
     * Does nothing if already signed in. The result arrives in onActivityResult with request code
     * 9001.
     */
    public void startSignIn() {
        if (isSignedIn() == false) {
            startActivityForResult(
                        signInClient.getSignInIntent(),
                        9001);
        }
    }

    /** ============================================
     * main loop
     * ============================================== */
    Runnable loopRunnable;
    /**
     * Repeats gameLoop on the main thread; every tick schedules the next one.
     */
    Handler loopHandler;

    /**
     * One polling tick. It handles the intro check, consent and version gates, then every screen
     * request flag, clearing each before acting so an action runs only once per request. It ends
     * by scheduling the next tick in 300 ms unless the activity is finishing.
     */
    public void gameLoop() {

        signedIn = isSignedIn();

        if (screen != null) {
            // Runs once the intro is over and more than 1.5 seconds have passed: if
            // isPackageTampered reports true the activity finishes, otherwise introDone is cleared
            // so this block runs only once.
            if (screen.introDone && screen.elapsed > 1.5f && GameAssets.particlePool != null) {
                if (isPackageTampered()) finish();
                else {
                    screen.introDone = false;
                    keepScreenOn();
                }
            }
            // Consent callbacks only set consentReady; ads are started here so that initialization
            // happens on the loop.
            if (consentReady) {
                consentReady = false;
                initAds();
            }

            // The check runs only when remote config supplied a positive minVersion. Outside state
            // 0, an outdated install disables input and sets updateAvailable.
            if (screen.inputEnabled == true && minVersion > 0) {
                if (isUpdateRequired()) {
                    if (screen.state != 0) {
                        screen.inputEnabled = false;
                        screen.updateAvailable = true;
                    }
                } else {
                    if (screen.state != 0)
                        screen.inputEnabled = false;
                }
            }

            /** ============================================
             * Queued Event Flags
             * ------------------------------------------- *
             * - Each flag is cleared before its action runs.
             * ============================================== */

            /** --------------------------------------------
             * Resume Event
             * ============================================= */
            if (resumeFlag == true) {
                // Every resume triggers a silent sign-in, which refreshes the account and clients.
                resumeFlag = false;
                silentSignIn();
            }

            /** --------------------------------------------
             * Reward Event
             * -------------------------------------------- */
            if (screen.adRewardState == 1) {
                // Moving to state 2 makes the reward show exactly once.
                screen.adRewardState = 2;
                int rewardGold = 5;
                int rewardSparks = 15;
                // A stage whose count is exactly 620 pays 20 gold with 35 sparks; any other count
                // pays 5 gold with 15 sparks.
                if(save.stageUnlocks[screen.levelMap.stage].count == 620) {
                    rewardGold = 20;
                    rewardSparks = 35;
                }
                showFloatingReward(rewardGold, 0.0f, 35.0f, rewardSparks);
            }

            /** --------------------------------------------
             * Social / External Link Events
             * -------------------------------------------- */
            if(screen.facebookRequested) {
                screen.facebookRequested = false;
                openFacebook();
            }

            /** --------------------------------------------
             * Billing Event
             * ------------------------------------------- */
            if (screen.pendingAction > 0) {
                // The code is copied and cleared before the purchase starts, so a failed launch is
                // not retried on the next tick.
                int nPurchaseCode = screen.pendingAction;
                screen.pendingAction = 0;

                launchPurchase(nPurchaseCode);
            }

            /** --------------------------------------------
             * Ads Event
             * -------------------------------------------- */
            if (screen.adRequested == true) {
                screen.adRequested = false;

                // If no ad is loaded, or the loaded ad's totalTime has reached 1800, a new ad is
                // loaded with loadingState 1, and the load callback shows it. Otherwise the loaded
                // ad is shown right away.
                if (screen.totalTime >= 1800.0f || rewardedAd == null) {
                    screen.loadingState = 1;
                    loadAd();
                } else
                    showRewardAd();
            }
            if (screen.moreGamesRequested == true) {
                screen.moreGamesRequested = false;
                openMoreGames();
            }
            if (screen.reviewRequested == true) {
                screen.reviewRequested = false;
                requestReview();
            }
            // Always opens the store page; the activity finishes only when gameLoop has marked the
            // install as outdated.
            if (screen.updateRequested == true) {
                screen.updateRequested = false;
                openMarket(getPackageName());
                if (screen.updateAvailable == true)
                    finish();
            }

            /** --------------------------------------------
             * Authentication Events
             * ----------------------------------------------- */
            if (screen.loginRequested == true) {
                screen.loginRequested = false;
                startSignIn();
            }
            if (screen.logoutRequested == true) {
                screen.logoutRequested = false;
                signOut();
            }

            /** --------------------------------------------
             * Game Progress Events
             * -------------------------------------------- */
            if (screen.leaderboardRequested == true) {
                screen.leaderboardRequested = false;
                showLeaderboards();
            }
            if (screen.quitConfirmed == true) {
                screen.quitConfirmed = false;
                finish();
            }
            if (screen.scoreSubmitRequested == true) {
                screen.scoreSubmitRequested = false;
                submitStageScore();
            }

            /** --------------------------------------------
             * Save / Sync Events
             * -------------------------------------------- */
            if (screen.achievementSyncRequested == true) {
                screen.achievementSyncRequested = false;
                syncAchievements();
            }
            if (screen.achievementsRequested == true) {
                screen.achievementsRequested = false;
                openAchievements();
            }
            if (screen.saveRequested == true) {
                screen.saveRequested = false;
                saveNow();
            }
            if (screen.syncRequested == true) {
                screen.syncRequested = false;
                saveAndUpload(true);
            }

            /** --------------------------------------------
             * Delayed check, runs once the screen timer
             * passes the required delay.
             * -------------------------------------------- */
            if (screen.bonusClaimed) {
                if (dataLoading == false) {
                    // Offline, the check fires at once. Online, it waits for elapsed to reach 5
                    // when the cleared count is 50 or less (for example 30 cleared) and fires at
                    // once beyond that (for example 80), since the threshold is then 0.
                    if (hasNetwork() == false || screen.elapsed >= (save.getClearedCount() <= 50 ? 5.0f : 0.0f))
                        pendingCheck = true;

                    if (pendingCheck) {
                        pendingCheck = false;
                        screen.bonusClaimed = false;

                        screen.toggleReward();
                    }
                } else if (screen.elapsed >= 5.0f) {
                    // After 5 seconds the data wait is abandoned; dataLoading is cleared and the
                    // check fires on the next tick.
                    pendingCheck = true;
                    dataLoading = false;
                }
            }
        }

        if (isFinishing()) return;
        // The first tick is scheduled from onCreate; each later tick is scheduled here, 300 ms
        // after the previous one.
        loopHandler.postDelayed(loopRunnable, 300);
    }

    /*
    * Creates the game screen on first use.
    */
    @Override
    public Screen getStartScreen() {
        // Creates the screen once, sized from the display's dpi, and attaches it to the GL view;
        // later calls return the same instance.
        if (screen == null) {
            screen = new PuzzleGameScreen(this, this.getResources().getDisplayMetrics().xdpi, this.getResources().getDisplayMetrics().ydpi);
            // Uses the telephony country when available, otherwise the country of the current
            // configuration's locale.
            screen.countryCode = getCountry();
            String countryCode = this.getResources().getConfiguration().locale.getCountry();
            if (screen.countryCode == null) {
                screen.countryCode = countryCode;
            }
            screen.attach(glView);
        }
        return screen;
    }

    /** ==============================================
     * profiles
     * ============================================== */
    public void createProfile() {
        // Writes a new profile document with the OS, resolved country, name, author uid and
        // LastConnectTime, plus the full cloud save map. On success it reloads the profile, which
        // now finds the document; write failures are ignored.
        if (isSignedIn() == false) {
            if (screen != null && hasNetwork() == true)
                screen.floatLabel.start(0.0f, 1.2f, "Not SignIn");
            return;
        }
        Particle particle = GameAssets.particlePool;
        if (particle.playerId == null || particle.playerId.equals("")) return;
        String collection = (ServerMode.current == ServerMode.live) ? "users" : "users_test";
        com.google.firebase.firestore.g_2 docRef = firestore.b(collection).l(particle.playerId);

        Map<String, Object> params = new HashMap<>();
        params.put("Os", "Android");
        if (screen != null) {
            params.put("Country", CountryCodes.resolve(screen.countryCode));
        }
        params.put("Name", particle.playerName);
        if (auth != null) {
            params.put("author_uid", auth.getUid());
        }
        params.put("LastConnectTime", k_2.b());
        params.putAll(buildCloudMap());
        docRef.q(params, f0_2.c())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loadProfile();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                });
    }

    /**
     * Requests the in-app review flow and launches it if the request succeeds; failures at either
     * step are dropped.
     */
    void requestReview() {
        reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow()
                .addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            reviewManager.launchReviewFlow(GameActivity.this, reviewInfo)
                                    .addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull com.google.android.play.core.tasks.Task<Void> task) {

                                            task.isSuccessful();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Maps codes 1 to 4 onto the four gold-block ids; for example, code 3 buys goldblock260. Codes
     * outside 1..4, a signed-out player or a missing client return immediately.
     */
    public void launchPurchase(int pendingCoins) {
        if (pendingCoins <= 0 || pendingCoins >= 5 || isSignedIn() == false || billingClient == null)
            return;
        String sku = "jaltebex.blockpuzzleultimate.goldblock55";
        switch(pendingCoins) {
            case 1: sku = "jaltebex.blockpuzzleultimate.goldblock55"; break;
            case 2: sku = "jaltebex.blockpuzzleultimate.goldblock115"; break;
            case 3: sku = "jaltebex.blockpuzzleultimate.goldblock260"; break;
            case 4: sku = "jaltebex.blockpuzzleultimate.goldblock510"; break;
        }
        // Also returns silently when the c() check on the client fails or no products have been
        // loaded yet.
        if (billingClient.c() == false || skuDetails.size() <= 0) return;
        p_2 productList = p_2.s(
                com.android.billingclient.api.d.b_2.a()
                        .b(skuDetails.get(sku))
                        .a()
        );
        com.android.billingclient.api.d flowParams = com.android.billingclient.api.d.a()
                .b(productList)
                .a();
        com.android.billingclient.api.b_2 billingClient = this.billingClient;
        billingClient.d(this, flowParams).b();
    }

    /**
     * Reads the config values whether or not the fetch succeeded. If reading a key throws, that
     * key and all keys after it keep their previous values; for example, a failure on
     * iRewardStageNumber leaves appPowerType and receiptExpiry untouched.
     */
    public void fetchRemoteConfig() {
        remoteConfig.h()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        task.isSuccessful();
                        try {
                            // The version gate in gameLoop turns on once this gives a positive
                            // value.
                            minVersion = (int) remoteConfig.k("app_vercode");
                            adSeconds = (int) remoteConfig.k("iTotalWatchVideoTime");
                            if (adSeconds < 1) {
                                adSeconds = 6;
                            }
                            rewardStage = (int)remoteConfig.k("iRewardStageNumber");
                            if (rewardStage <= 1)
                                rewardStage = 3;

                            appPowerType = (int)remoteConfig.k("iAppPowerType");

                            receiptExpiry = (int)remoteConfig.k("iReceiptExpirationPeriod");
                            if (receiptExpiry < 7)
                                receiptExpiry = 30;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the cloud copy of the save, with one nested map per non-null stage under
     * stageunlock0..7 and both gold counts offset by sessionId. Without a save object it returns
     * an empty map, and profile writes then carry only the identity fields.
     */
    public Map<String, Object> buildCloudMap() {
        Map<String, Object> map = new HashMap<>();

        if (save != null) {
            map.put("bMusic", save.musicOn);
            map.put("bEffectSound", save.effectSoundOn);
            map.put("iGoldblockNum", save.goldCount - sessionId);
            map.put("iTotalGoldblockNum", save.totalGold - sessionId);
            map.put("iBackupDifficulty", save.backupDifficulty);

            for (int index = 0; index < 8; ++index) {
                if (save.stageUnlocks[index] != null) {
                    String key = "stageunlock" + index;
                    Map<String, Object> stage = new HashMap<>();
                    stage.put("iNum", save.stageUnlocks[index].count);
                    map.put(key, stage);
                }
            }
        }

        return map;
    }

    /**
     * Hands the whole map to applyCloudSave, which makes the actual changes to the save.
     */
    public void applyCloudMap(Map<String, Object> map) {
        String key;
        for (int i = 0; i < 8; ++i) {
            int nStageState = save.stageUnlocks[i].count;
        }
        for (int i = 0; i < 8; ++i) {
            key = "stageunlock" + i;
            try {
                Map<String, Object> stage = (Map<String, Object>) map.get(key);
                long unlocks = (long) stage.get("iNum");
            } catch (Exception e) {
                break;
            }
        }
        applyCloudSave(map);
    }

    /**
     * If the store app is installed, returns its launch intent redirected to the developer page.
     * Otherwise, or when the package is not found, returns a plain view intent for the same page.
     * The intent passed in is always replaced.
     */
    public final Intent buildDeveloperPageIntent(Intent intent) {
        try {
            if(getPackageManager().getApplicationInfo("com.android.vending", 0).packageName.equals("com.android.vending")) {
                intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            } else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        } catch(PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        }
        return intent;
    }

    /**
     * Reads the stored receipt for this purchase. A missing document, a failed read or a malformed
     * document grants nothing.
     */
    public void verifyPurchase(Purchase purchase) {
        if (isSignedIn() == false) return;
        Particle particle = GameAssets.particlePool;
        if (particle.playerId == null || particle.playerId.equals("")) return;
        String collection = (ServerMode.current == ServerMode.live) ? "users" : "users_test";

        String receiptId = purchase.a();

        firestore.b(collection).l(particle.playerId)
                .f("receipts")
                .l(receiptId)
                .h()
                .addOnCompleteListener(new OnCompleteListener<com.google.firebase.firestore.h_2>() {
                    @Override
                    public void onComplete(@NonNull Task<com.google.firebase.firestore.h_2> task) {
                        if (task.isSuccessful()) {
                            com.google.firebase.firestore.h_2 document = task.getResult();
                            if (document.a()) {
                                try {
                                    Map<String, Object> map = document.d();
                                    String token = (String)map.get("token");
                                    int itempayment = (int)(long)(Long)map.get("itempayment");
                                    // Grants only when the stored token matches the purchase and
                                    // itempayment is still 0; this is what stops a receipt already
                                    // marked 1 from paying out twice.
                                    if (Objects.equals(token, purchase.f()) && itempayment == 0) {
                                        grantPurchase(purchase);
                                    }
                                } catch (Exception e) {}
                            }
                        }
                    }
                });
    }

    /**
     * When not signed in, starts the sign-in flow instead, provided the screen exists.
     */
    public void loadProfile() {
        if (isSignedIn() == false) {
            if (screen != null) {
                startSignIn();
            }
            return;
        }
        String collection = (ServerMode.current == ServerMode.live) ? "users" : "users_test";

        // An existing profile is checked for freshness and applied; a missing one is created. Any
        // exception while applying the data is swallowed, which also skips flushPurchases.
        firestore.b(collection)
                .l(GameAssets.particlePool.playerId)
                .h()
                .addOnCompleteListener(new OnCompleteListener<com.google.firebase.firestore.h_2>() {
                    @Override
                    public void onComplete(@NonNull Task<com.google.firebase.firestore.h_2> task) {
                        if (task.isSuccessful()) {
                            com.google.firebase.firestore.h_2 document = task.getResult();
                            if (document.a()) {
                                try {
                                    Map<String, Object> map = document.d();
                                    Timestamp timestamp = (Timestamp)map.get("LastConnectTime");

                                    long diff = Timestamp.h().g() - timestamp.g();

                                    // A LastConnectTime 300 or more older than now counts as
                                    // stale. The first two stale reads apply the data and
                                    // re-upload the identity fields, and that upload triggers
                                    // another load; the return skips flushPurchases on those
                                    // passes.
                                    if (diff >= (60 * 5)) {
                                        retryCount++;

                                        if (retryCount <= 2) {
                                            applyCloudMap(map);

                                            uploadProfile(false);
                                            return;
                                        } else {
                                            lastConnect = timestamp;
                                            applyCloudMap(map);
                                        }
                                    } else {
                                        lastConnect = timestamp;
                                        applyCloudMap(map);
                                    }
                                    // Runs after an accepted profile, so purchases waiting from
                                    // the billing connection are now verified against their
                                    // receipts.
                                    flushPurchases();
                                } catch (Exception e) { }
                            } else {
                                // The profile is created only when online; otherwise the player
                                // simply has no profile for now.
                                if (hasNetwork() == true)
                                    createProfile();
                            }
                        }
                    }
                });
    }

    /**
     * Any failure to start the activity, such as no app being able to handle the intent, is
     * swallowed.
     */
    public void openMoreGames() {
        try {
            startActivity(buildDeveloperPageIntent(new Intent(Intent.ACTION_VIEW)));
        } catch (Exception e) {
        }
    }

    /**
     * Opens a fixed web page and swallows any failure to start it.
     */
    public void openFacebook() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio"));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the market scheme, so a device without an app for that scheme fails silently.
     */
    public void openMarket(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception e) {
        }
    }

    /**
     * Builds the save from the same preferences and key that saveLocal writes to. It must run
     * before anything reads save; onCreate calls it early.
     */
    public void loadSave() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        save = new SaveData(prefs, saveKey);
    }

    /** ============================================
     * Activity : basic
     * ============================================== */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9001 is handled. A successful result goes through onAccountChanged. A
        // failure clears the clients and shows the exception message, or a placeholder text when
        // the message is null or empty.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                onAccountChanged(task.getResult(ApiException.class));

            } catch (ApiException apiException) {
                String errMessage = hasNetwork() == false ? "Internet Not Connected" : "Internet Connected [ else Problem ]";
                Log.e("tag", errMessage);
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = "Message is null";
                }
                clearPlayerServices();
                createSignInErrorDialog(message).show();
            }
        }
    }

    /**
     * Back is handled by screen state. In most states it first closes an open overlay (the quit
     * dialog or the shop), and only when none is open does it move to the parent state. A click
     * sounds when sound effects are on, except in MENU.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) return;
        if (screen == null) return;

        switch(screen.state) {
            case PuzzleGameScreen.HOME:
                if (save.effectSoundOn == true) {
                    GameAssets.clickSound.play(0.35f);
                }
                if (screen.quitOpen == true)
                    screen.toggleQuit();
                else {
                    // With appPowerType 0, back on the home screen quits immediately; any other
                    // value asks first through the quit dialog.
                    if (appPowerType == 0) finish();
                    else {
                        screen.toggleQuit();
                    }
                }
                break;
            case PuzzleGameScreen.LEVELSELECT:
                if (save.effectSoundOn == true) {
                    GameAssets.clickSound.play(0.35f);
                }
                if (screen.shopOpen)
                    screen.toggleShop();
                else
                    screen.setState(PuzzleGameScreen.HOME);
                break;
            case PuzzleGameScreen.LEVEL_BROWSER:
                if (save.effectSoundOn == true) {
                    GameAssets.clickSound.play(0.35f);
                }
                if (screen.shopOpen)
                    screen.toggleShop();
                else
                    screen.setState(PuzzleGameScreen.LEVELSELECT);
                break;
            case PuzzleGameScreen.PLAY_BOARD:
                if (save.effectSoundOn == true) {
                    GameAssets.clickSound.play(0.35f);
                }
                if (screen.shopOpen)
                    screen.toggleShop();
                else
                    screen.togglePause();
                break;
            case PuzzleGameScreen.RESULT:
                if (save.effectSoundOn == true) {
                    GameAssets.clickSound.play(0.35f);
                }
                // In a stage with 20 levels, finishing level 18 advances and returns to the level
                // browser, while finishing level 19 returns to level select.
                if (screen.logic.level < screen.rankInfos[screen.levelMap.stage].levelCount - 1) {
                    screen.advanceLevel();
                    screen.setState(PuzzleGameScreen.LEVEL_BROWSER);
                }
                else
                    screen.setState(PuzzleGameScreen.LEVELSELECT);
                break;
            case PuzzleGameScreen.MENU:
                screen.setState(PuzzleGameScreen.HOME);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        /** ============================================
         * onCreate
         * ============================================== */
        super.onCreate(savedInstanceState);

        // Asks for a server auth code so that authenticateFirebase can later exchange it for a
        // Firebase credential.
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode("YOUR_SERVER_CLIENT_ID")
                        .build());

        GameAssets.imageManager = ImageManager.create(this);
        GameAssets.releaseAssets();

        // Loads the save before any code that may touch it, including the billing and profile
        // callbacks.
        loadSave();

        // Starts the consent request early; ads start only after it settles, through consentReady
        // and gameLoop.
        requestConsent();

        initFirebase();

        try {
            // From API 28 the long version code is read and narrowed to int; before that the int
            // field is used. Any failure keeps the default of 25.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int)getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
            } else {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            }
        } catch (Exception e) { }

        /** ============================================
         * billing client
         * ============================================== */
        connectBilling();

        /** ============================================
         * analytics
         * ============================================== */
        analytics = FirebaseAnalytics.getInstance(this);

        /** ============================================
         * configuration
         * ============================================== */
        remoteConfig = com.google.firebase.remoteconfig.a_2.i();
        m_2 remoteConfigSettings = new m_2.b_2()
                .d(3600)
                .c();
        remoteConfig.r(remoteConfigSettings);

        /** ============================================
         * firestore
         * ============================================== */
        FirebaseFirestore.m(true);
        firestore = FirebaseFirestore.g();
        com.google.firebase.firestore.m_2 settings = new com.google.firebase.firestore.m_2.b_2().f();
        firestore.l(settings);

        /** ============================================
         * authentication
         * ============================================== */
        auth = FirebaseAuth.getInstance();

        /** ============================================
         * game loop
         * ============================================== */
        loopRunnable = new Runnable() {
            @Override
            public void run() {
                gameLoop();
            }
        };
        // Remote config values arrive asynchronously, so the first ticks run with the default
        // values.
        if (remoteConfig != null)
            fetchRemoteConfig();
        loopHandler = new Handler();
        // The first tick runs after 1000 ms, and each tick then schedules the next.
        loopHandler.postDelayed(loopRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        // Music is released before super.onDestroy; the billing connection is ended afterwards,
        // and only if the c() check passes.
        if (GameAssets.happinessMusic != null)
            GameAssets.happinessMusic.dispose();

        super.onDestroy();

        if (billingClient != null && billingClient.c())
            billingClient.b();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Marks the game paused and pauses any playing music before the GL pause in the
        // superclass.
        paused = true;
        if (GameAssets.happinessMusic != null)
            GameAssets.happinessMusic.pause();

        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        // The flag is raised after super.onResume so that the next loop tick runs a silent
        // sign-in.
        resumeFlag = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
    }

    @Override
    public void onStop() {
        paused = true;
        if (screen != null) {
            // Saves locally only once the screen exists. The music check reads save.musicOn, so
            // save must be non-null here.
            saveLocal();
        }
        if (GameAssets.happinessMusic != null && save.musicOn == true)
            GameAssets.happinessMusic.pause();

        super.onStop();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Recomputes the layout from the display's dpi, but only once the screen's text renderer
        // exists.
        if (screen != null && screen.textRenderer != null) {
            screen.computeLayout(this.getResources().getDisplayMetrics().xdpi, this.getResources().getDisplayMetrics().ydpi);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // The first surface loads the world assets, and later surfaces reload them for the new GL
        // context.
        if (firstSurface == true) {
            GameAssets.loadWorldAssets(this);
            firstSurface = false;
        }
        else {
            GameAssets.reloadAssets();
        }
        // Every new surface forces the bonus check through on the next loop tick.
        pendingCheck = true;
    }

    /** ==============================================
     * profiles
     * ============================================== */
    public void uploadProfile(boolean includeSave) {
        // Writes the name, country, author uid and LastConnectTime, plus the full save map when
        // includeSave is true. On success it reloads the profile, so every upload is followed by
        // loadProfile applying the cloud data back into save.
        if (isSignedIn() == false) {
            if (screen != null && hasNetwork() == true)
                screen.floatLabel.start(0.0f, 1.2f, "Not SignIn");
            return;
        }
        Particle particle = GameAssets.particlePool;
        if (particle.playerId == null || particle.playerId.equals("")) return;
        String collection = (ServerMode.current == ServerMode.live) ? "users" : "users_test";
        com.google.firebase.firestore.g_2 docRef = firestore.b(collection)
                .l(particle.playerId);

        Map<String, Object> params = new HashMap<>();
        if (screen != null)
            params.put("Country", CountryCodes.resolve(screen.countryCode));
        params.put("Name", particle.playerName);
        if (auth != null) {
            params.put("author_uid", auth.getUid());
        }
        params.put("LastConnectTime", k_2.b());
        if (includeSave)
            params.putAll(buildCloudMap());

        docRef.q(params, f0_2.c())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loadProfile();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                    }
                });
    }

    public void loadAd() {
        // Without ad permission from the consent state, nothing is loaded and rewardedAd stays
        // null.
        if (consentInformation.canRequestAds() == false) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getString(R.string.ad_reward_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        // A successful load clears the failure count and installs callbacks that
                        // govern the ad's whole lifetime.
                        rewardedAd = ad;
                        adFailCount = 0;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // After dismissal the used ad is dropped, the next one is
                                // preloaded, and any earned reward is passed on through
                                // resetWatchState.
                                rewardedAd = null;
                                loadAd();
                                resetWatchState();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // A failed show only drops the ad; the next ad request finds it
                                // null and loads a new one.
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdImpression() {}

                            @Override
                            public void onAdShowedFullScreenContent() {
                                if (GameAssets.happinessMusic != null)
                                    GameAssets.happinessMusic.pause();
                            }
                        });
                        // The ad's age in totalTime is measured from this load; gameLoop replaces
                        // the ad once it reaches 1800.
                        screen.totalTime = 0.0f;
                        // A request made while no ad was ready left loadingState at 1, so the ad
                        // is shown as soon as it arrives.
                        if (screen.loadingState == 1) {
                            screen.loadingState = 0;
                            showRewardAd();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Retries once after a failure; a second failure in a row leaves
                        // rewardedAd null until the next request.
                        if (adFailCount < 1) {
                            rewardedAd = null;
                            loadAd();
                            adFailCount++;
                        }
                    }
                });
    }

    public void showFloatingReward(int translate, float px, float py, int pz) {
        // Records the gold before and after addGold on the screen, starts the sparks at px, py
        // with count pz, and sets syncRequested so the next tick forces a save and upload.
        if (screen != null) {
            screen.displayCoins = GameActivity.save.getGold();
            screen.addGold(translate);
            screen.targetCoins = GameActivity.save.getGold();
            screen.syncRequested = true;
            screen.startSparks(px, py, pz);
        }
    }
}
