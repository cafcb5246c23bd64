/*
 * Fetches the AudioManager from MIMClient's manager lookup, keyed by its class object.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AudioManager;

public final class AudioManagerAccessor {
    public static AudioManager getAudioManager(){
        return MIMClient.getManager(AudioManager.class);
    }
}
