package com.pelnerex.ai.live.action;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the engine's result codes that FaceDetectionHandler reports as they are.
 */
public final class LiveCode {
    public static final Map<Integer, String> ALL_CODE = new HashMap<>();

    static {
        ALL_CODE.put(112, "检测到多张人脸");
        ALL_CODE.put(113, "检测过程中人脸不一致");
    }

    private LiveCode() {
    }
}
