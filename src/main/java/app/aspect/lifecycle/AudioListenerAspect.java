package app.aspect.lifecycle;

import com.drarezo.im.api.manager.AudioManager;

import app.im.manager.AudioManagerAccessor;

import org.aspectj.lang.JoinPoint;

/** Unregisters a lifecycle-aware audio listener from the audio manager when its owner is destroyed. */
public class AudioListenerAspect {
    private static final AudioListenerAspect INSTANCE = new AudioListenerAspect();

    public static AudioListenerAspect aspectOf() {
        return INSTANCE;
    }

    public void unRegister(JoinPoint joinPoint) {
        Object target = joinPoint.getTarget();
        if (target instanceof AudioManager.OnAudioListener) {
            AudioManagerAccessor.getAudioManager().removeOnAudioModeChangeListener((AudioManager.OnAudioListener) target);
        }
    }
}
