/*
 * Supplies the default ON_DESTROY hook for audio listeners, which unregisters lifecycle-aware ones
 * through the AudioListenerAspect singleton.
 */
package app.im.manager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.im.api.manager.AudioManager;

import app.aspect.lifecycle.AudioListenerAspect;
import app.aspect.lifecycle.LifecycleAwareListener;

import org.aspectj.runtime.reflect.Factory;

public final class AudioListenerDefaults {
    // On destroy, lifecycle-aware listeners are handed to the aspect with a join point
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public static void $default$onDestroy(AudioManager.OnAudioListener l){
        // Any other listener type falls through with no call, so a plain OnAudioListener is left
        // untouched.
        if (l instanceof LifecycleAwareListener){
            // The listener is both the this and the target of the join point.
            AudioListenerAspect.aspectOf().unRegister(Factory.makeJP(AudioManager.OnAudioListener.ajc$tjp_0, l, l));
        }
    }
}
