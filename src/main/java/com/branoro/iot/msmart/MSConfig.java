/*
 * SDK configuration holder with public fields, and a clone that gives the copy its own extras map.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.common.utils.LogEncryptionType;

import java.util.HashMap;
import java.util.Map;

public class MSConfig implements Cloneable {

    public static final int PINNING_MODE_NOPINNING = 0;
    public static final int PINNING_MODE_PINNING_PUBLICKEY = 1;

    public String appId;
    public String appKey;
    /**
     * @hide
     */
    public String clientId;
    /**
     * @hide
     */
    public String clientSecret;

    public String httpSignKey;
    public String httpSignSecret;

    public String serverHost;
    public boolean enableLog = false;
    public boolean isSit = false;

    public HashMap<String, Object> extras;
    public int tokenInvalidErrorCode;


    public LogEncryptionType logEncryptionType = LogEncryptionType.NONE;
    public Map<String,Object> logEncryptionParams = null;

    public int SSLPinningMode ;

    @Override
    public MSConfig clone() {
        MSConfig config = null;
        try {
            // super.clone copies every field shallowly; only extras is replaced with a fresh
            // HashMap copy, so adding keys to one config's extras leaves the other's alone, while
            // logEncryptionParams and the values inside extras stay shared.
            config = (MSConfig) super.clone();
            if (extras != null) {
                config.extras = (HashMap<String, Object>) extras.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * appId wins when set; when it is null the hidden clientId is returned, e.g. appId null and
     * clientId "c1" gives "c1".
     */
    public String getAppId() {
        return appId == null ? clientId : appId;
    }

    /**
     * Same fallback for the key: a null appKey yields clientSecret.
     */
    public String getAppKey() {
        return appKey == null ? clientSecret : appKey;
    }
}
