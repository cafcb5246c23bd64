/*
 * Receives messages forwarded by WeakCallbackHandler while its referent is alive.
 */
package app.calteren.detect;

import android.os.Message;

import org.jetbrains.annotations.NotNull;

public interface MessageCallback {
    void handleMessage(@NotNull Message msg);
}
