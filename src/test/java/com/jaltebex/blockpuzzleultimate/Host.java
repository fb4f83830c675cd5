package com.jaltebex.blockpuzzleultimate;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.core.Button;
import app.graphics.Font;
import app.progress.GameAssets;

import graphics.SpriteBatch;

import host.NoOpGL;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part, as Android and GLSurfaceView would: launches GameActivity under
 * Robolectric, hands it the GL stand-in through the surface callbacks, feeds it frames at the
 * real pace and touches in view units (800 high, 0 in the middle, y down).
 */
final class Host {
    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final GL10 gl = NoOpGL.create();
    int width;
    int height;
    /** SystemClock stands still here, so the touches keep their own times, a frame apart. */
    long eventTime = SystemClock.uptimeMillis();
    long downTime;
    final List<String> fontTexts = new ArrayList<>();

    Host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = activity.getResources().getDisplayMetrics().heightPixels;
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, width, height);
    }

    /**
     * Launches the app, draws frames until the home screen opens and marks the package check
     * done, as gameLoop does when it passes, so that the check cannot close the app mid-test.
     */
    static Host home() {
        return new Host().untilState(PuzzleGameScreen.HOME).pastPackageCheck();
    }

    Host pastPackageCheck() {
        screen().introDone = false;
        return this;
    }

    /** From now on keeps each text the Font draws in fontTexts. */
    void recordFont() {
        GameAssets.textRenderer = new Font(GameAssets.uiTexture) {
            @Override
            public void draw(SpriteBatch batch, String text, float x, float y, float scale) {
                fontTexts.add(text);
                super.draw(batch, text, x, y, scale);
            }
        };
    }

    /** Taps the centre of one of the screen's buttons, by its ScreenLayout id. */
    void press(int id) {
        Button button = screen().layout.input.buttons[id];
        tap(button.x, button.y);
    }

    PuzzleGameScreen screen() {
        return activity.screen;
    }

    void frame() {
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        activity.onDrawFrame(gl);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Draws frames until the screen is in the given state; fails after ten seconds of frames. */
    Host untilState(int state) {
        for (int i = 0; i < 600 && screen().state != state; i++) {
            frame();
        }
        if (screen().state != state) {
            throw new AssertionError("state " + screen().state + ", expected " + state);
        }
        return this;
    }

    void touch(int action, float x, float y) {
        eventTime += 16;
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = eventTime;
        }
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x * height / 800f + width / 2f,
                (y + 400f) * height / 800f, 0);
        activity.glView.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    /** Moves a finger in four slow steps, a fifth of a second apart, so that it does not fling. */
    void drag(float fromX, float fromY, float toX, float toY) {
        swipe(fromX, fromY, toX, toY, 200);
    }

    /** Moves a finger in four steps a frame apart and lifts it still moving. */
    void fling(float fromX, float fromY, float toX, float toY) {
        swipe(fromX, fromY, toX, toY, 0);
    }

    private void swipe(float fromX, float fromY, float toX, float toY, long pause) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        frame();
        for (int step = 1; step <= 4; step++) {
            eventTime += pause;
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4f, fromY + (toY - fromY) * step / 4f);
            frame();
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        frames(2);
    }
}
