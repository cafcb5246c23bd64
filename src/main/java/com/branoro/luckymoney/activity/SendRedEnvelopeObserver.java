/*
 * Receives the resend reply on the main thread. On success it passes the recipient id and the new
 * send record id to handleChat; an unsuccessful reply is dropped without notice, and an error is
 * only logged.
 */
package com.branoro.luckymoney.activity;

import android.util.Log;

import com.branoro.luckymoney.model.LMSendAgainInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SendRedEnvelopeObserver implements Observer<LMSendAgainInfo> {
    public final SendRedEnvelopeConsumer consumer;

    public SendRedEnvelopeObserver(SendRedEnvelopeConsumer sendRedEnvelopeConsumer) {
        this.consumer = sendRedEnvelopeConsumer;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(LMSendAgainInfo lmSendAgainInfo) {
        if (lmSendAgainInfo != null && lmSendAgainInfo.isSuccess()) {
            // Only reached for a successful reply, whose data supplies the send record id.
            consumer.showActivity.handleChat(consumer.receivedId, lmSendAgainInfo.getData().getSendRecordId());
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("MLog", String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {

    }
}
