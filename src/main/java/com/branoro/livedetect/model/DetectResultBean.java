/*
 * Pairs a face detection result with the width and height of the cropped image it came from.
 */
package com.branoro.livedetect.model;

import com.tzutalin.dlib.VisionDetRet;

public class DetectResultBean {

    public VisionDetRet detRet;
    //裁剪宽度
    public int bWidth;
    //裁剪高度
    public int bHeight;
    public DetectResultBean ( VisionDetRet detRet,int bWidth, int bHeight ) {
        this.detRet=detRet;
        this.bWidth=bWidth;
        this.bHeight=bHeight;
    }


}
