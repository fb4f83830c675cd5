/*
 * Loads short sounds into one SoundPool that every returned Sound shares, and builds a Music from
 * an asset's file descriptor. Load failures become unchecked exceptions naming the file.
 * Constructing it points the activity's hardware volume keys at the music stream.
 */
package app.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Makes sounds and music from asset files.
 */
public class Audio {
    final AssetManager assets;
    final SoundPool soundPool;

    public Audio(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        assets = activity.getAssets();
        // At most 20 sounds play at once, across every Sound made here.
        soundPool = new SoundPool.Builder().setMaxStreams(20).build();
    }

    public Sound newSound(String fileName) {
        try (AssetFileDescriptor descriptor = assets.openFd(fileName)) {
            // The id returned by load is what Sound later plays.
            return new Sound(soundPool, soundPool.load(descriptor, 0));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
        }
    }

    public Music newMusic(String fileName) {
        try (AssetFileDescriptor descriptor = assets.openFd(fileName)) {
            return new Music(descriptor);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load music '" + fileName + "'", e);
        }
    }
}
