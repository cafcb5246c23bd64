// Stand-in for the Megvii FaceID (MegLive) SDK's detect callback (not served).
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
    /** errorCode 1000: a live face was found; data is the detection's result. */
    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
