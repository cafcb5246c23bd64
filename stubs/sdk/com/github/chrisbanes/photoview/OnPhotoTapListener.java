// Stand-in for the PhotoView 2.x library (com.github.chrisbanes:PhotoView, served by JitPack only): the tap listener.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's position on the shown picture, from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
