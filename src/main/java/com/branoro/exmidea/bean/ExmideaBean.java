/*
 * A singleton that listens on the default EventBus for WTokenStartEvent. On each one it fetches a
 * token from the security SDK on a background thread and posts the answer as a WTokenEvent. The
 * static instance is built when the class is first loaded, and its constructor registers it with
 * EventBus. The listener is therefore live only once something has touched the class, for example
 * through getInstance. Callers post a start event and subscribe to WTokenEvent for the reply,
 * never calling a method directly.
 */
package com.branoro.exmidea.bean;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExmideaBean {
    public static ExmideaBean exmideaBean = new ExmideaBean();
    public ExmideaBean(){

        // Registration lives in the constructor, so every ExmideaBean built also subscribes;
        // getInstance always returns the one static instance.
        EventBus.getDefault().register(this);
    }

    public static ExmideaBean getInstance(){
        return exmideaBean;
    }
    /**
     * 获取令牌
     */
    @SuppressLint("StaticFieldLeak")
    private void getWToken() {
        new AsyncTask<Void, Void, String>(){

            @Override
            public String doInBackground(Void... voids) {
                try {
                    SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(CommonApplication.getApp());
                    // A null result and a SecException both end as null here, so a failed fetch
                    // still produces a WTokenEvent, with a null token.
                    String result = securityGuardManager.getSecurityBodyComp().getSecurityBodyDataEx(null, null,"0335", null,4, 0);
                    if(null != result){
                        return result;
                    }
                } catch (SecException e) {
                    return null;
                }
                return null;
            }

            @Override
            public void onPostExecute(String token) {
                // AsyncTask runs onPostExecute on the main thread; subscribers receive the event
                // on the thread their own ThreadMode sets.
                WTokenEvent event = new WTokenEvent();
                event.setToken(token);
                EventBus.getDefault().post(event);
            }
        }.execute();
    }

    /**
     * MAIN delivery keeps getWToken on the main thread, which AsyncTask.execute expects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WTokenStartEvent event){
        getWToken();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinanceEvent event){

    }
}
