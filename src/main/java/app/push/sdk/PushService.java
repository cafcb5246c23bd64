/*
 * Declares the contract of a push-messaging client: registration with an app key and secret whose
 * outcome comes back through a callback, lifecycle controls, report methods that each take a JSON
 * payload, alias and tag assignment, and listener setters. The interface holds no state and fixes
 * no call order, so both are left to implementations. Four members carry the Deprecated
 * annotation.
 */
package app.push.sdk;

import android.app.Activity;
import android.content.Context;

import app.push.service.api.callback.DialogCallback;
import app.push.service.api.callback.PushListener;
import app.push.service.api.callback.RegisterCallback;
import app.push.service.api.callback.RequestListener;

import java.util.List;

import org.json.JSONObject;

public interface PushService {
    @Deprecated
    void clearCache();

    void clearNotifications();

    void disableUseIp();

    void enableUseIp();

    String getRegisterID();

    void init();

    void pause();

    void reconnect();

    void register(Context context, String appKey, String appSecret, RegisterCallback callback);

    /**
     * Takes the same parameters as register, plus a JSON object of additional fields.
     */
    void registerWithExtra(Context context, String appKey, String appSecret, JSONObject extra, RegisterCallback callback);

    void reportArrive(JSONObject data);

    void reportClick(JSONObject data);

    void reportData(JSONObject data);

    void reportEvent(JSONObject data);

    void reportFeedback(JSONObject data);

    @Deprecated
    void reportLegacy(JSONObject data);

    void reportReceive(JSONObject data);

    void reportResult(JSONObject data);

    @Deprecated
    void reportWithType(int type, JSONObject data);

    void sendMessage(JSONObject data);

    void setAlias(String alias);

    void setListener(PushListener listener);

    @Deprecated
    void setPushChannel(int channel);

    /**
     * Takes the same listener type as setListener.
     */
    void setPushReceiver(PushListener listener);

    void setRequestListener(RequestListener listener);

    void setTags(List<Integer> tags, int first, int second, int third, int fourth);

    /**
     * Takes the same arguments as setTags, plus a JSON object of additional fields.
     */
    void setTagsWithExtra(List<Integer> tags, int first, int second, int third, int fourth, JSONObject extra);

    void showPushDialog(Activity activity, DialogCallback callback, int requestCode);

    void start();

    void stop();

    void unRegister();
}
