package com.jaltebex.impl;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import app.audio.Audio;
import app.engine.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Activity that runs its current screen on a GLSurfaceView: one update and one render per frame.
 */
public abstract class GLGame extends Activity implements GLSurfaceView.Renderer {
    public GLSurfaceView glView;
    GLGraphics graphics;
    Audio audio;
    Screen screen;
    long lastFrameTime = System.nanoTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        setContentView(glView);
        graphics = new GLGraphics(glView);
        audio = new Audio(this);
    }

    public GLGraphics getGraphics() {
        return graphics;
    }

    public Audio getAudio() {
        return audio;
    }

    public abstract Screen getStartScreen();

    /**
     * The first surface creates the start screen; a later one means the GL context was lost, so
     * the screen is resumed to upload its textures again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        graphics.gl = gl;
        if (screen == null) {
            screen = getStartScreen();
        } else {
            screen.resume();
        }
        lastFrameTime = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float deltaTime = (System.nanoTime() - lastFrameTime) / 1000000000.0f;
        lastFrameTime = System.nanoTime();
        screen.update(deltaTime);
        screen.render(deltaTime);
    }

    /**
     * The screen is resumed from onSurfaceCreated, which the view calls on its GL thread once it
     * has a new context after onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onPause() {
        glView.onPause();
        if (screen != null) {
            screen.pause();
            if (isFinishing()) {
                screen.dispose();
            }
        }
        super.onPause();
    }
}
