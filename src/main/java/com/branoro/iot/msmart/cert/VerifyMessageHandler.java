/*
 * Runs on the verifier's handler thread and turns each MSG_VERIFY into a new key request. It
 * returns true for every message, so the Handler never falls back to its own handleMessage.
 */
package com.branoro.iot.msmart.cert;

import android.os.Handler;
import android.os.Message;

public final class VerifyMessageHandler implements Handler.Callback {

    public KeyVerifier verifier;

    public VerifyMessageHandler(KeyVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public final boolean handleMessage(Message msg) {

        if (msg.what == KeyVerifier.MSG_VERIFY) {

            // 请求key
            KeyVerifier.triggerRequest(verifier);


        }

        return true;
    }
}
