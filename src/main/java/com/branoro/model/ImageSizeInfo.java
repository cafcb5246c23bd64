package com.branoro.model;

/** The size, in pixels, at which a picture is shown in a list (chat cells, rich text, favorites). */
public class ImageSizeInfo {
    public int width;
    public int height;

    public ImageSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
