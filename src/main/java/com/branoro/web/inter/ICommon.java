package com.branoro.web.inter;

import com.branoro.widget.watermark.WaterMarkDrawable;

/**
 * What the common web plugin asks of the screen hosting the page: a watermark over the page.
 */
public interface ICommon {

    void showWaterMark(WaterMarkDrawable drawable);
}
