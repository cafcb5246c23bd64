/*
 * Holds one face detection result taken from a preview frame: the preview size, the detected face
 * position, a cropped bitmap and the x and y offsets of that crop, all set together by the
 * constructor.
 */
package com.branoro.livedetect.model;

import android.graphics.Bitmap;

import com.tzutalin.dlib.VisionDetRet;

public class DetectInfoBean {
    // 预览宽
    public int detectWidth;
    // 预览高
    public int detectHeight;
    // 位置信息
    public VisionDetRet faceBean;
    // 裁减后的bitmap
    public Bitmap detectBitmap;
    // x 偏移量
    public int offX;
    // y 偏移量
    public int offY;

    public DetectInfoBean(int detectWidth,int detectHeight,VisionDetRet faceBean,Bitmap detectBitmap,int offX,int offY){
        this.detectWidth = detectWidth;
        this.detectHeight = detectHeight;
        this.faceBean = faceBean;
        this.detectBitmap = detectBitmap;
        this.offY = offY;
        this.offX = offX;
    }
}
