package com.jaltebex.impl;

import android.opengl.GLSurfaceView;

import app.graphics.Texture;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL of the current surface, the size of the view it draws into and the textures loaded on it.
 */
public class GLGraphics {
    public final ArrayList<Texture> textures = new ArrayList<>();
    final GLSurfaceView glView;
    GL10 gl;

    GLGraphics(GLSurfaceView glView) {
        this.glView = glView;
    }

    public GL10 getGL() {
        return gl;
    }

    public int getWidth() {
        return glView.getWidth();
    }

    public int getHeight() {
        return glView.getHeight();
    }
}
