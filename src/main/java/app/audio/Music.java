/*
 * Wraps one MediaPlayer, prepared synchronously from an asset descriptor so that play can start at
 * once; play and pause act only when the playing state would change.
 */
package app.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Streamed music played by a MediaPlayer.
 */
public class Music {
    final MediaPlayer mediaPlayer;

    Music(AssetFileDescriptor descriptor) throws IOException {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        // prepare blocks until the player is ready, and its IOException reaches newMusic.
        mediaPlayer.prepare();
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void play() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void dispose() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // After release the player cannot be used again.
        mediaPlayer.release();
    }
}
