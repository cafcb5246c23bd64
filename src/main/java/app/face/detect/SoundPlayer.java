/*
 * Plays short sounds keyed by action code through one shared SoundPool and remembers the last
 * started stream so stopSound can stop it. load has an empty body, so soundPool and soundIds have
 * to be assigned elsewhere before use.
 */
package app.face.detect;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlayer {
    public SoundPool soundPool;
    public SparseIntArray soundIds;
    public int streamId;

    public static SoundPlayer instance;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    public void load(Context context) {
    }

    /**
     * A missing key yields sound id 0 from SparseIntArray; play returns 0 on failure, which leaves
     * streamId on the previous stream.
     */
    public void playSound(int action) {
        int soundId = soundIds.get(action);
        int playSoundId = soundPool.play(soundId, 1, 1, 0, 0, 1);
        if (playSoundId > 0) {
            streamId = playSoundId;
        }
    }

    public void stopSound() {
        soundPool.stop(streamId);
    }
}
