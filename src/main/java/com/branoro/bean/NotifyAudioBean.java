/*
 * Plays short notification sounds. loadSound(String) maps a fixed list of file names, matched
 * case-insensitively, to raw resource ids. loadSound(int) plays the resource through a new
 * MediaPlayer that releases itself on completion. A lazily created singleton also owns a
 * one-stream SoundPool whose load-complete listener plays the stored soundId through playSound.
 */
package com.branoro.bean;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;

/**
 * 短信息提示音
 */
public class NotifyAudioBean {

    /**
     * SoundPool sample id; playSound treats zero or negative values as "nothing loaded" and stays
     * silent.
     */
    public int soundId;

    public SoundPool soundPool;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static NotifyAudioBean instance;

    public static void playAfterLoad(NotifyAudioBean notifyAudioBean) {
        notifyAudioBean.playSound();
    }

    /**
     * Built on first use only. With one max stream, at most one SoundPool sound plays at a time.
     */
    private SoundPool getSoundPool() {
        if (soundPool == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build();
            // The listener ignores sampleId and status, and plays this instance's soundId after
            // any load finishes.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    NotifyAudioBean.playAfterLoad(NotifyAudioBean.this);
                }
            });
        }
        return soundPool;
    }

    private void playSound() {
        if (soundId > 0) {
            // Plays at 0.8 volume on both channels, priority 16, no looping (0) and normal rate
            // (1f).
            getSoundPool().play(soundId, 0.8f, 0.8f, 16, 0, 1f);
        }
    }

    public static NotifyAudioBean getInstance() {
        if (instance == null) {
            instance = new NotifyAudioBean();
        }
        return instance;
    }

    /**
     * 直接用MediaPlayer播放，可以随便播放，可播放本地存储的音乐
     */
    public void loadSound(int rawId) {
        // Non-positive ids are ignored; this is how unmatched names from the String overload
        // (rawId -1) end up silent.
        if (rawId <= 0) {
            return;
        }
        // create returns null when the resource cannot be prepared, so the calls below would then
        // throw. The player is released once playback completes.
        MediaPlayer mp = MediaPlayer.create(CommonApplication.getAppContext(), rawId);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        // Each call creates its own player, so overlapping calls play at the same time.
        mp.start();
    }

    /**
     * 按文件名找到对应的raw资源并播放
     */
    public void loadSound(String raw) {


        // Null or empty names play nothing.
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        // Stays -1 for names not in the chain, such as "audio020.mp3", so nothing plays.
        // "AUDIO003.MP3" matches audio003 because the comparison ignores case.
        int rawId = -1;
        if (raw.equalsIgnoreCase("audio001.mp3")) {
            rawId = R.raw.audio001;
        } else if (raw.equalsIgnoreCase("audio002.mp3")) {
            rawId = R.raw.audio002;
        } else if (raw.equalsIgnoreCase("audio003.mp3")) {
            rawId = R.raw.audio003;
        } else if (raw.equalsIgnoreCase("audio004.mp3")) {
            rawId = R.raw.audio004;
        } else if (raw.equalsIgnoreCase("audio005.mp3"))
            rawId = R.raw.audio005;
        else if (raw.equalsIgnoreCase("audio006.mp3")) {
            rawId = R.raw.audio006;
        } else if (raw.equalsIgnoreCase("audio007.mp3")) {
            rawId = R.raw.audio007;
        } else if (raw.equalsIgnoreCase("audio008.mp3")) {
            rawId = R.raw.audio008;
        } else if (raw.equalsIgnoreCase("audio009.mp3")) {
            rawId = R.raw.audio009;
        } else if (raw.equalsIgnoreCase("audio010.mp3")) {
            rawId = R.raw.audio010;
        } else if (raw.equalsIgnoreCase("audio011.mp3")) {
            rawId = R.raw.audio011;
        } else if (raw.equalsIgnoreCase("audio012.mp3")) {
            rawId = R.raw.audio012;
        } else if (raw.equalsIgnoreCase("audio013.mp3")) {
            rawId = R.raw.audio013;
        } else if (raw.equalsIgnoreCase("audio014.mp3")) {
            rawId = R.raw.audio014;
        } else if (raw.equalsIgnoreCase("audio015.mp3")) {
            rawId = R.raw.audio015;
        } else if (raw.equalsIgnoreCase("audio016.mp3")) {
            rawId = R.raw.audio016;
        } else if (raw.equalsIgnoreCase("audio017.mp3")) {
            rawId = R.raw.audio017;
        } else if (raw.equalsIgnoreCase("audio018.mp3")) {
            rawId = R.raw.audio018;
        } else if (raw.equalsIgnoreCase("audio019.mp3")) {
            rawId = R.raw.audio019;
        } else if (raw.equalsIgnoreCase("audio023.mp3")) {
            rawId = R.raw.audio023;
        } else if (raw.equalsIgnoreCase("audio024.mp3")) {
            rawId = R.raw.audio024;
        } else if (raw.equalsIgnoreCase("audio025.mp3")) {
            rawId = R.raw.audio025;
        } else if (raw.equalsIgnoreCase("audio027.mp3")) {
            rawId = R.raw.audio027;
        } else if (raw.equalsIgnoreCase("audio028.mp3")) {
            rawId = R.raw.audio028;
        } else if (raw.equalsIgnoreCase("audio029.mp3")) {
            rawId = R.raw.audio029;
        } else if (raw.equalsIgnoreCase("audio030.mp3")) {
            rawId = R.raw.audio030;
        } else if (raw.equalsIgnoreCase("audio031.mp3")) {
            rawId = R.raw.audio031;
        } else if (raw.equalsIgnoreCase("audio032.mp3")) {
            rawId = R.raw.audio032;
        } else if (raw.equalsIgnoreCase("audio033.mp3")) {
            rawId = R.raw.audio033;
        } else if (raw.equalsIgnoreCase("audio034.mp3")) {
            rawId = R.raw.audio034;
        } else if (raw.equalsIgnoreCase("audio035.mp3")) {
            rawId = R.raw.audio035;
        } else if (raw.equalsIgnoreCase("audio036.mp3")) {
            rawId = R.raw.audio036;
        } else if (raw.equalsIgnoreCase("audio037.mp3")) {
            rawId = R.raw.audio037;
        } else if (raw.equalsIgnoreCase("audio038.mp3")) {
            rawId = R.raw.audio038;
        }
        // Hands the resolved id to the int overload, which rejects the -1 default.
        this.loadSound(rawId);

    }
}
