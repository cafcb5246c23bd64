/*
 * Turns IM messages that carry service-number pushes into ServicePushInfo objects and passes them
 * on. transform parses the message body JSON. savePushByIM stores the result through ServiceBean
 * and announces it with a ServiceRecPushEvent. openServicePush posts the first message of the
 * push, with its ServiceInfo, in a ServiceOpenContentEvent. The notify methods read a push sound
 * name, and for messages load it through NotifyAudioBean, while a lazily built shared Gson reads
 * the message lists.
 */
package com.branoro.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.SessionServicePushInfo;
import com.drarezo.log.MLog;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNoBean {

    public static Gson gson;

    /**
     * Built on first use and reused afterwards; its date pattern is the same one transform uses to
     * parse pushTime.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setVersion(1.0)
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return gson;
    }

    /**
     * Any exception, including one from serial(), is only logged, so a bad message never stops the
     * caller. A null or empty sound name loads nothing.
     */
    public static void notifyIMMessage(IMMessage message) {
        try {
            message.serial();
            String pushsound = message.getPushsound();
            if (!TextUtils.isEmpty(pushsound)) {
                NotifyAudioBean.getInstance()
                        .loadSound(pushsound);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static void notifyIMSession(IMSession session) {
        try {
            session.serial();
            String pushsound = session.getPushsound();
            if (!TextUtils.isEmpty(pushsound)) {
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Expects msgList to hold at least one entry. An absent or empty list, like an unparsable
     * body, ends in an exception for the caller.
     */
    public static void openServicePush(@NonNull IMMessage message) throws Exception {
        ServicePushInfo pushInfo = transform(message);
        EventBus.getDefault()
                .post(new ServiceOpenContentEvent(pushInfo.getMsgList().get(0), pushInfo.getSubscribe()));
    }


    public static void savePushByIM(IMMessage message) {
        try {
            // If transform throws, nothing is saved and no event is posted. The save runs before
            // the event is posted.
            ServicePushInfo pushInfo = transform(message);
            int sid = pushInfo.getSubscribe().getSid();
            ServiceBean.getInstance().savePushFromSession(pushInfo, sid);
            EventBus.getDefault().post(new ServiceRecPushEvent(sid, pushInfo));
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static ServicePushInfo transform(IMMessage message) throws JSONException {
        message.serial();
        SessionServicePushInfo elementPushInfo = message.getElementPushInfo();
        JSONObject jsonObject = new JSONObject(message.getBody());
        ServicePushInfo pushInfo = new ServicePushInfo();
        pushInfo.setPushType(jsonObject.optString("msgType"));
        pushInfo.setPushId(jsonObject.optString("pushId"));

        JSONObject dataObject = jsonObject.optJSONObject("data");
        // data may arrive either as a nested object or as a string holding JSON; in the string
        // form it is parsed a second time here.
        if (dataObject == null && !TextUtils.isEmpty(jsonObject.optString("data"))) {
            dataObject = new JSONObject(jsonObject.optString("data"));
        }
        if (dataObject != null) {
            pushInfo.setSourceType(dataObject.optString("sourceType"));
            try {
                // A missing or malformed pushTime only prints the stack trace and leaves pushTime
                // unset; the remaining fields are still read.
                pushInfo.setPushTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dataObject.optString("pushTime")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            pushInfo.setContent(dataObject.optString("content"));
            pushInfo.setContentEn(dataObject.optString("contentEn"));
            pushInfo.setContentJp(dataObject.optString("contentJp"));

            Type ent_messageType = new TypeToken<ArrayList<ServiceMessageInfo>>() {
            }.getType();
            // A missing list key yields an empty string, which Gson reads as null, so any of the
            // three lists may be null.
            pushInfo.setMsgList(getGson().fromJson(dataObject.optString("msgList"), ent_messageType));
            pushInfo.setEnMsgList(getGson().fromJson(dataObject.optString("enMsgList"), ent_messageType));
            pushInfo.setJpMsgList(getGson().fromJson(dataObject.optString("jpMsgList"), ent_messageType ));
        }

        //更新信息
        ServiceInfo subscribe = new ServiceInfo();
        // sid is read from the top level of the body, not from data, and a missing sid gives 0.
        subscribe.setSid(jsonObject.optInt("sid"));
        subscribe.setTitle(elementPushInfo.getTitle());
        pushInfo.setSubscribe(subscribe);
        return pushInfo;
    }

}
