package app.vision.face;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * A face found in a frame: its box, and its 68 landmarks once they were looked for (null when no face was
 * found there).
 */
public class FaceInfo {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final ArrayList<Point> landmarks;

    public FaceInfo(int left, int top, int right, int bottom, ArrayList<Point> landmarks) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.landmarks = landmarks;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public ArrayList<Point> getLandmarks() {
        return landmarks;
    }
}
