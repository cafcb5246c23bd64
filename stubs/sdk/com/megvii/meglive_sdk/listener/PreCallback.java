// Stand-in for the Megvii FaceID (MegLive) SDK's pre-detect callback (not served).
package com.megvii.meglive_sdk.listener;

public interface PreCallback {
    void onPreStart();

    /** errorCode 1000: the bizToken was accepted and detection may start. */
    void onPreFinish(String token, int errorCode, String errorMessage);
}
