package com.pelnerex.ai.live.action;

import android.content.Context;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The action liveness engine (native libraries MSMNN and msxf-action-live, not served) on the JVM: its
 * class loads without them. Its licence stays in force: the engine takes a licence file, which this build
 * has none of and the stand-in cannot check, so init refuses it with the engine's init failure (-101),
 * and the screen ends as the code ends a failed init.
 */
@Implements(ActionLive.class)
public class ShadowActionLive {
    public static final int LICENCE_REFUSED = -101;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int nativeInit(Context ctx, String dir, String key, LiveConfig config) {
        return LICENCE_REFUSED;
    }

    @Implementation
    protected static void nativeUnInit() {
    }

    /** The run's log, its values by name. */
    @Implementation
    protected static String GetLogs(String hk, String sn, int faceThreshold, String actionsKey, String image,
                                    String video, String cpsType, String cpsLen, String keys) {
        try {
            return new JSONObject().put("time", hk).put("orderNum", sn).put("step", faceThreshold)
                    .put("code", actionsKey).put("package", image).put("model", video).put("release", cpsType)
                    .put("version", cpsLen).toString();
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
