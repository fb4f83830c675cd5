package app.audio;

import android.media.SoundPool;

/**
 * A short sound loaded into the shared SoundPool.
 */
public class Sound {
    final SoundPool soundPool;
    final int soundId;

    Sound(SoundPool soundPool, int soundId) {
        this.soundPool = soundPool;
        this.soundId = soundId;
    }

    public void play(float volume) {
        soundPool.play(soundId, volume, volume, 0, 0, 1);
    }
}
