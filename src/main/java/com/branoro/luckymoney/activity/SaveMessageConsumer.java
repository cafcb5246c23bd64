/*
 * Takes the request map built for an edited message and sends it with the REST client's
 * saveMessage call on an I/O thread. The reply is handed, on the main thread, to a
 * SaveMessageObserver.
 */
package com.branoro.luckymoney.activity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class SaveMessageConsumer implements Consumer<Map<String, String>> {
    public final ShowActivity showActivity;
    /**
     * The text being saved, kept so the observer can write it into the list row once the server
     * accepts it.
     */
    public final String message;


    public SaveMessageConsumer(ShowActivity showActivity, String message) {
        this.showActivity = showActivity;
        this.message = message;
    }

    @Override
    public void accept(Map<String, String> stringStringTreeMap) throws Exception {
        showActivity.lmBean.getRestClient().saveMessage(stringStringTreeMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SaveMessageObserver(this));
    }
}
