/*
 * Lazily created singleton around a SoundPool: play() maps a caller's sound ID to a pool sample
 * through soundMap and remembers the last stream it started, which stop() then halts.
 */
package com.branoro.livedetect.common;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class DelegateSoundPlayer {

    private static DelegateSoundPlayer instance;
    private SoundPool soundPool;
    private SparseIntArray soundMap;
    private int streamId;

    public void init(Context context) {
    }

    public static DelegateSoundPlayer getInstance() {
        if (instance == null) {
            synchronized (DelegateSoundPlayer.class) {
                if (instance == null)
                    instance = new DelegateSoundPlayer();
            }
        }
        return instance;
    }

    private DelegateSoundPlayer() {

    }


    public void play(int soundID) {
        int sound = soundMap.get(soundID);
        int numStream = soundPool.play(sound, 1, 1, 0, 0, 1);
        // SoundPool.play returns 0 on failure, so streamId keeps the last stream that did start.
        if (numStream > 0) {
            streamId = numStream;
        }
    }

    public void stop() {
        soundPool.stop(streamId);
    }

}
