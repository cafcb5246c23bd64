/*
 * Mutable holder for one frame's status code and optional face image, returned by
 * ActionLive.inputYuv.
 */
package com.pelnerex.ai.live.action;

import android.graphics.Bitmap;

/**
 * 结果
 */
public class LiveResult {
    public int code; //返回状态码
    public Bitmap faceBitmap; // 人脸图像

    public LiveResult() {
    }

    public LiveResult(int code) {
        this.code = code;
    }
}
