/*
 * Declares what the SDK host supplies: user and common database helpers, plus Android and audio
 * manager implementations.
 */
package com.drarezo.im.internal;

import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.database.ICommonHelper;
import com.drarezo.im.database.IUserHelper;

public interface MultiProvider {
    IUserHelper getUserHelper();

    ICommonHelper getCommonHelper();

    AndroidManager getAndroidManager();

    AudioManager getAudioManager();

}
