/*
 * Runs the resend call: given the request map, it calls sendRedEnvelope on an I/O thread and
 * delivers the reply on the main thread to a SendRedEnvelopeObserver, which reads this object's
 * activity and receivedId.
 */
package com.branoro.luckymoney.activity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class SendRedEnvelopeConsumer implements Consumer<Map<String, String>> {
    public final ShowActivity showActivity;
    /**
     * The single recipient id passed to handleAgain, later handed on to handleChat.
     */
    public final String receivedId;

    public SendRedEnvelopeConsumer(ShowActivity showActivity, String received_id) {
        this.showActivity = showActivity;
        this.receivedId = received_id;
    }

    @Override
    public void accept(Map<String, String> stringStringTreeMap) throws Exception {
        showActivity.lmBean.getRestClient().sendRedEnvelope(stringStringTreeMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SendRedEnvelopeObserver(this));
    }
}
