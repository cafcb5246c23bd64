/*
 * Turns each message from AudioButton's recording thread into a listener onRecord call, ignoring
 * the message's content.
 */
package com.branoro.widget;

import android.os.Handler;
import android.os.Message;

public class RecordHandler extends Handler {
    private final AudioButton audioButton;

    public RecordHandler(AudioButton audioButton) {
        this.audioButton = audioButton;
    }

    @Override
    public void handleMessage(Message msg) {
        if (audioButton.listener != null) {
            audioButton.listener.onRecord();
        }

    }
}
