/*
 * Holds one caller and API pair plus a call count, and converts to and from a single
 * underscore-joined storage key.
 */
package monitor.frequency;

import com.huawei.wisesecurity.kfs.exception.KfsException;

public class CallEvent {
    public static final String SEPARATOR = "_";

    public final String caller;

    public final String apiName;

    public int callTimes = 1;

    /**
     * The key must split on "_" into exactly two parts: "app_get" gives caller "app" and apiName
     * "get"; "a_b_c", or "app_" (whose trailing empty part is dropped), throws code 100002.
     */
    public CallEvent(String storageKey, int callTimes) throws KfsException {
        String[] keyPart = storageKey.split(SEPARATOR);
        if (keyPart.length != 2) {
            throw new KfsException(100002, "CallEvent get invalid storageKey : " + storageKey);
        }
        this.caller = keyPart[0];
        this.apiName = keyPart[1];
        this.callTimes = callTimes;
    }

    public CallEvent(String caller, String apiName) {
        this.caller = caller;
        this.apiName = apiName;
    }

    public CallEvent(String caller, String apiName, int callTimes) {
        this.caller = caller;
        this.apiName = apiName;
        this.callTimes = callTimes;
    }

    public String getApiName() {
        return apiName;
    }

    public int getCallTimes() {
        return callTimes;
    }

    public String getCaller() {
        return caller;
    }

    /**
     * A caller or API name that contains "_" yields a key the parsing constructor rejects, for
     * example "my_app" with "get".
     */
    public String getStorageKey() {
        return caller + SEPARATOR + apiName;
    }
}
