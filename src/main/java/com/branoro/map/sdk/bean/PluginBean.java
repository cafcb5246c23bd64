/*
 * Holds plugin-facing state in one process-wide instance: a shared JSON extras object, JSON text
 * waiting per identifier, scan extras, an open identifier, and a shake listener that plays a
 * sound. Extras can come from maps, JSON text or URL query strings, which truncateUrlPage and
 * getQueryParam parse. They are read back as result/msg/widgetId/extra JSON replies. getExtra
 * leaves mExtras in place, but getExtraByIdentifier removes the entry it returns. shakeStart and
 * shakeStop both run their work through uiThread, and releaseShake tears down the detector and
 * player that they share.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.drarezo.mam.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.util.ShakeDetector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginBean extends BaseBean {
    public String openIdentifier;
    public String mScanExtras;
    /**
     * The shared extras object read by getExtra and getExtras. createExtra, setExtra, setExtrasStr
     * and the three-argument getExtra replace it, and getUrlExtras merges into it.
     */
    public JSONObject mExtras;
    /**
     * Holds JSON text waiting per identifier. The map is created on the first set, and each entry
     * is removed by its first successful read.
     */
    public Map<String, String> mMapExtras;
    /**
     * Epoch milliseconds of the last shake that reached the callback, or null until then. It
     * drives the 1500 ms gap between accepted shakes.
     */
    public Long mShakeStart;
    /**
     * The detector and the player exist from shakeStart until releaseShake stops or releases them
     * and nulls both fields.
     */
    public ShakeDetector mShakeDetector;
    private MediaPlayer mMediaPlayer;

    public static PluginBean instance = null;

    public PluginBean(Context context) {
        this.context = context;
    }

    /**
     * The first call builds and initializes the instance from the application context, so the
     * static field holds no Activity. Later calls return that instance and ignore their argument.
     */
    public static PluginBean getInstance(Context context) {
        if (PluginBean.instance == null) {
            PluginBean.instance = new PluginBean(context.getApplicationContext());
            PluginBean.instance.init();
        }
        return PluginBean.instance;
    }

    private void init() {
        afterInject();
    }

    @Override
    public void afterInject() {
        super.afterInject();
    }

    /**
     * Returns the text after the first '?' up to any second '?', or null when there is none. For
     * example, "p?a=1&b" gives "a=1&b", "p?a?b" gives "a", and "p?" gives null because split drops
     * the trailing empty piece. A null url throws at trim.
     */
    public static String truncateUrlPage(String strURL) {
        String trimmedUrl = strURL.trim();
        String[] arrSplit = null;

        arrSplit = trimmedUrl.split("[?]");
        if (trimmedUrl.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
            return arrSplit[1];
        }

        return null;
    }

    /**
     * Splits the query on '&' and each pair on '=', keeps only the first two pieces, and does no
     * decoding. For example, "p?a=1&b&c=2=3&&" yields a=1, b="" and c=2, and the empty pair is
     * skipped. A repeated key keeps its last value.
     */
    public static Map<String, String> getQueryParam(String strUrl) {
        Map<String, String> map = new HashMap<>();
        String strAllParam = truncateUrlPage(strUrl);
        if (TextUtils.isEmpty(strAllParam)) {
            return map;
        }
        String[] arrTemp = strAllParam.split("[&]");
        for (String pair : arrTemp) {
            String[] qs = pair.split("[=]");
            if (qs.length > 1) {
                map.put(qs[0], qs[1]);
            } else {
                if (!qs[0].isEmpty()) {
                    map.put(qs[0], "");
                }
            }
        }
        return map;
    }

    public interface ShakeCallBack {
        void OnShake();
    }

    /**
     * The work runs through uiThread. It first calls shakeStop, then creates the sound player and
     * a new detector whose listener reads the shared mShakeStart.
     */
    public void shakeStart(final ShakeCallBack callBack) {
        uiThread(new Runnable() {
            @Override
            public void run() {
                shakeStop();
                Context context = MapSDK.getContext();
                float volume = getVolume();
                final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.shake_sound_male);
                mMediaPlayer = mediaPlayer;
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });

                mShakeDetector = new ShakeDetector(context);
                mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                    @Override
                    public void OnShake() {
                        try {
                             boolean isOffset = true;
                            // Debounce example: with a shake accepted at 10000 ms, one at 11200
                            // (1200 ms later) is ignored, and one at 11600 is accepted if the
                            // sound has finished.
                            if (mShakeStart != null && System.currentTimeMillis() - mShakeStart <= 1500) {
                                isOffset = false;
                            }
                            if (!mediaPlayer.isPlaying() && isOffset) {
                                // With no callback the shake is dropped entirely: no sound plays
                                // and mShakeStart is not updated.
                                if (callBack != null) {
                                    mShakeStart = System.currentTimeMillis();

                                    mediaPlayer.start();
                                    callBack.OnShake();
                                }
                            }
                        } catch (Exception e) {
                            // Failures, such as calling isPlaying on a player that was already
                            // released, are logged here so they do not escape into the detector's
                            // listener.
                            MLog.e(e);
                        }
                    }
                });
                mShakeDetector.start();
            }
        }, true);

    }

    /**
     * Reads the music stream's maximum level and returns it as a float; shakeStart passes it for
     * both channels.
     */
    private float getVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float audioCurrentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float audioMaxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return audioMaxVolume;
    }


    /**
     * The release runs through uiThread, the same path shakeStart uses to create the detector and
     * player.
     */
    public void shakeStop() {
        uiThread(new Runnable() {
            @Override
            public void run() {
                releaseShake();
            }
        }, true);
    }

    /**
     * Builds the JSON from the map and keeps it as the shared mExtras, replacing any earlier
     * value.
     */
    public JSONObject createExtra(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject(map);
        mExtras = jsonObject;
        return mExtras;
    }

    /**
     * Stops the detector before destroying it, then nulls both fields, so a repeated call does
     * nothing.
     */
    private void releaseShake() {
        if (mShakeDetector != null) {
            this.mShakeDetector.stop();
            this.mShakeDetector.destroy();
            this.mShakeDetector = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Replaces mExtras with the map's content, then answers exactly as the two-argument form does.
     */
    public JSONObject getExtra(Context context, JSONArray args, Map<String, String> map) throws JSONException {
        mExtras = new JSONObject(map);
        return getExtra(context, args);
    }

    /**
     * Succeeds only when args has a non-empty first element and mExtras is set; optString gives ""
     * for a missing element. For args ["w1"] and extras {a:1}, the reply is {result:true, msg,
     * widgetId:"w1", extra:{a:1}}, and mExtras stays for later calls.
     */
    public JSONObject getExtra(Context context, JSONArray args) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String widgetId = "";
        if (args != null) {
            widgetId = args.optString(0);
            if (!TextUtils.isEmpty(widgetId) && mExtras != null) {
                jsonObject.put("result", true);
                jsonObject.put("msg", context.getString(R.string.tips_plugin_get_extra_success));
                jsonObject.put("widgetId", widgetId);
                jsonObject.put("extra", mExtras);
                return jsonObject;
            }
        }
        MLog.e("mExtras=" + mExtras);
        // The failure reply carries the widgetId that was read, which may be empty, and has no
        // extra field.
        jsonObject.put("result", false);
        jsonObject.put("msg", context.getString(R.string.tips_plugin_get_extra_failed));
        jsonObject.put("widgetId", widgetId);
        return jsonObject;
    }


    public JSONObject getExtras() {
        return mExtras;
    }

    public void setOpenIdentifier(String identifier){
        openIdentifier = identifier;
    }

    public String getOpenIdentifier(){
        return openIdentifier;
    }

    public void setExtra(JSONObject jsonObject) {
        MLog.d("设置mExtras=" + jsonObject);
        mExtras = jsonObject;
    }

    public void setExtras(JSONObject jsonObject) {
        setExtra(jsonObject);
    }

    /**
     * Null or empty json is ignored, and a second value for the same identifier overwrites the
     * first. The text is not parsed until getExtraByIdentifier.
     */
    public void setExtraByIdentifier(String mIdentifier, String json) {
        if (mMapExtras == null) {
            mMapExtras = new HashMap<String, String>();
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                mMapExtras.put(mIdentifier, json);
                MLog.d("设置mExtras=" + json);
            } catch (Exception e) {
                MLog.e("设置mExtras异常 error=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot read: the entry is removed before the reply is built, and the local widgetId holds
     * the stored JSON text. If that text does not parse, the reply still has result true and
     * widgetId but no extra. An unknown identifier gets a result false reply that names the
     * identifier.
     */
    public String getExtraByIdentifier(String mIdentifier) {
        JSONObject jsonObject = new JSONObject();
        String widgetId = "";
        if (mMapExtras != null && mMapExtras.containsKey(mIdentifier)) {
            widgetId = mMapExtras.get(mIdentifier);
            mMapExtras.remove(mIdentifier);
            try {
                jsonObject.put("result", true);
                jsonObject.put("msg", context.getString(R.string.tips_plugin_get_extra_success));
                jsonObject.put("widgetId", mIdentifier);
                jsonObject.put("extra", new JSONObject(widgetId));
            } catch (JSONException e) {
                MLog.e(e.getMessage());
            }
            return jsonObject.toString();
        } else {
            try {
                jsonObject.put("result", false);
                jsonObject.put("msg", context.getString(R.string.tips_plugin_get_extra_failed));
                jsonObject.put("widgetId", mIdentifier);
            } catch (Exception e) {
                MLog.e(e.getMessage());
            }
        }
        return jsonObject.toString();
    }

    /**
     * Null or empty text is ignored, and text that fails to parse leaves the previous mExtras
     * unchanged.
     */
    public void setExtrasStr(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                mExtras = new JSONObject(json);
                MLog.d("设置mExtras=" + json);
            } catch (JSONException e) {
                MLog.e("设置mExtras异常 error=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void setScanExtras(String jsonStr) {
        mScanExtras = jsonStr;
    }

    public String getScanExtras() {
        return mScanExtras;
    }


    /**
     * Merges the url's query parameters into mExtras as strings, creating it if null and
     * overwriting equal keys. For example, {a:"0"} with "p?a=1&b=2" becomes {a:"1", b:"2"}.
     * Returns the shared object itself.
     */
    public JSONObject getUrlExtras(String url) {
        try {
            if (mExtras == null) {
                mExtras = new JSONObject();
            }
            JSONObject json = new JSONObject(getQueryParam(url));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (json.optString(key) != null)
                    try {
                        mExtras.put(key, json.optString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mExtras;
    }


    /**
     * 扫码登录拼接线上换上token的链接
     */
    public String getScanLoginUrl(String ssoUrl){
        // Appends uid-mip, cn and ssoToken without URL-encoding, starting with '&' when the url
        // already has '?' and with '?' otherwise. For example, "sso" becomes
        // "sso?uid-mip=<uid>&cn=<name>&ssoToken=<token>". Null or empty input, or any exception
        // such as having no current user, returns the input unchanged.
        try {
            if(!TextUtils.isEmpty(ssoUrl)){
                MapUserInfo mapUserInfo = MapSDK.getCurrentUser();
                if(ssoUrl.contains("?")){
                    ssoUrl = ssoUrl + "&uid-mip=" + mapUserInfo.getUid() + "&cn=" + mapUserInfo.getName()+"&ssoToken="+MapSDK.getSsoToken();
                }else {
                    ssoUrl = ssoUrl + "?uid-mip=" + mapUserInfo.getUid() + "&cn=" + mapUserInfo.getName()+"&ssoToken="+MapSDK.getSsoToken();
                }
            }
        }catch (Exception e){
            MLog.e(e);
        }
        return ssoUrl;
    }

}
