package com.jaltebex.blockpuzzleultimate;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.core.Button;

import host.NoOpGL;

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

    Host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = activity.getResources().getDisplayMetrics().heightPixels;
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, width, height);
    }

    /** Launches the app and draws frames until the home screen opens. */
    static Host home() {
        return new Host().untilState(PuzzleGameScreen.HOME);
    }

    /** Taps the centre of one of the screen's buttons, by its ScreenLayout id. */
    void press(int id) {
        Button button = screen().layout.sprites.buttons[id];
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
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x * height / 800f + width / 2f,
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

    void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        frame();
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4f, fromY + (toY - fromY) * step / 4f);
            frame();
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        frames(2);
    }
}
