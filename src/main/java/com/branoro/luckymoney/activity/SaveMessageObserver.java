/*
 * Handles the reply to a save-message call on the main thread. A successful LMBase makes the
 * activity show the new text in the edited row, any other reply shows a short failure toast, and
 * an error is only logged.
 */
package com.branoro.luckymoney.activity;

import android.util.Log;
import android.widget.Toast;

import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.LMBase;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SaveMessageObserver implements Observer<LMBase> {
    public final SaveMessageConsumer consumer;

    public SaveMessageObserver(SaveMessageConsumer saveMessageConsumer) {
        this.consumer = saveMessageConsumer;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(LMBase lmSendAgainInfo) {
        // A null reply is treated like an unsuccessful one, so the user still sees the failure
        // toast.
        if (lmSendAgainInfo != null && lmSendAgainInfo.isSuccess()) {
            consumer.showActivity.refreshMessage(consumer.message);
        } else {
            Toast.makeText(consumer.showActivity, consumer.showActivity.getString(R.string.lm_message_fail), Toast.LENGTH_SHORT).show();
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
