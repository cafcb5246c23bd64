/*
 * Interface giving chat components one session's ids, app keys, name, mode flags, lifecycle
 * provider and group, message, audio and user managers, plus callbacks for reminders, message
 * selection, panel hiding and re-editing. Only toggleNonTraceMode has a body, and that body is
 * empty.
 */
package com.drarezo.session.chat;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.base.McLifecycleProvider;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.model.IMMessage;

public interface ChatEnv {

    Context getContext();

    /**
     * The session and user ids are declared non-null, while both app keys and the name may be
     * null.
     */
    @NonNull
    String getSid();

    @NonNull
    String getUid();

    @Nullable
    String getAppkey();

    @Nullable
    String getToAppkey();

    @Nullable
    String getName();

    boolean isReadOnly();

    McLifecycleProvider getLifecycleProvider();

    GroupManager getGroupChatManager();

    MessageManager getMessageManager();

    AudioManager getAudioManager();

    UserManager getUserManager();

    void addRemind(@NonNull String sid, @NonNull String content, @Nullable String typeKey);

    // No-op unless an implementation supports it
    default void toggleNonTraceMode() {
    }

    void selectMessage(boolean remove);

    void hidePanelAndKeyboard();

    void reEdit(IMMessage message);

    boolean isFileTransfer();

    boolean isNonTraceMode();

    int getUnReadCount();

    boolean isGroupChat();
}
