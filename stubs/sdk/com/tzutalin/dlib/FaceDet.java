package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import app.vision.face.FaceInfo;

/**
 * Stand-in for dlib's face detector (not served): finds the skin-coloured region of the frame's own pixels as
 * the face, and places the 68 landmarks on the dark spots inside it (eyes in the upper half, mouth in the lower).
 * The model file is not read.
 */
public class FaceDet {
    private static final int STEP = 2;

    public static FaceDet c(String modelPath) {
        return new FaceDet();
    }

    /** The faces in the bitmap: at most one, the bounding box of its skin-coloured pixels. */
    public List<FaceInfo> a(Bitmap bitmap) {
        List<FaceInfo> faces = new ArrayList<>();
        int[] box = skinBox(bitmap);
        if (box != null) {
            faces.add(new FaceInfo(box[0], box[1], box[2], box[3], null));
        }
        return faces;
    }

    /** The face inside the given tile's box, with its landmarks, or with null landmarks when none is there. */
    public FaceInfo b(Bitmap bitmap, FaceInfo tile) {
        int[] box = skinBox(bitmap);
        if (box == null) {
            return new FaceInfo(0, 0, 0, 0, null);
        }
        int midX = (box[0] + box[2]) / 2;
        int midY = (box[1] + box[3]) / 2;
        int[] leftEye = darkBox(bitmap, box[0], box[1], midX, midY);
        int[] rightEye = darkBox(bitmap, midX, box[1], box[2], midY);
        int[] mouth = darkBox(bitmap, box[0], midY + (box[3] - midY) / 4, box[2], box[3]);
        if (leftEye == null || rightEye == null || mouth == null) {
            return new FaceInfo(box[0], box[1], box[2], box[3], null);
        }
        ArrayList<Point> points = new ArrayList<>();
        for (int i = 0; i < 68; i++) {
            points.add(new Point());
        }
        // 0-16 jaw, 17-26 brows, 27-35 nose, 36-41 and 42-47 eyes, 48-67 mouth (dlib's 68-point order)
        for (int i = 0; i <= 16; i++) {
            double angle = Math.PI * i / 16;
            points.get(i).set((int) (midX - Math.cos(angle) * (box[2] - box[0]) / 2),
                    (int) (midY + Math.sin(angle) * (box[3] - midY)));
        }
        for (int i = 17; i <= 26; i++) {
            int[] eye = i <= 21 ? leftEye : rightEye;
            int k = (i - 17) % 5;
            points.get(i).set(eye[0] + (eye[2] - eye[0]) * k / 4, box[1] + (eye[1] - box[1]) / 2);
        }
        int noseTop = (leftEye[3] + rightEye[3]) / 2;
        for (int i = 27; i <= 30; i++) {
            points.get(i).set(midX, noseTop + (mouth[1] - noseTop) * (i - 27) / 4);
        }
        for (int i = 31; i <= 35; i++) {
            points.get(i).set(midX + (i - 33) * (box[2] - box[0]) / 20, points.get(30).y);
        }
        eye(points, 36, leftEye);
        eye(points, 42, rightEye);
        ring(points, 48, 12, mouth);
        ring(points, 60, 8, new int[]{mouth[0] + (mouth[2] - mouth[0]) / 8, mouth[1], mouth[2] - (mouth[2] - mouth[0]) / 8, mouth[3]});
        return new FaceInfo(box[0], box[1], box[2], box[3], points);
    }

    public void release() {
    }

    /** Six points round the eye: corners at 0 and 3, lids above (1, 2) and below (4, 5). */
    private static void eye(List<Point> points, int from, int[] box) {
        int w = box[2] - box[0];
        int cy = (box[1] + box[3]) / 2;
        points.get(from).set(box[0], cy);
        points.get(from + 1).set(box[0] + w / 3, box[1]);
        points.get(from + 2).set(box[0] + 2 * w / 3, box[1]);
        points.get(from + 3).set(box[2], cy);
        points.get(from + 4).set(box[0] + 2 * w / 3, box[3]);
        points.get(from + 5).set(box[0] + w / 3, box[3]);
    }

    /** count points round the box, clockwise from its left corner. */
    private static void ring(List<Point> points, int from, int count, int[] box) {
        int cx = (box[0] + box[2]) / 2;
        int cy = (box[1] + box[3]) / 2;
        for (int i = 0; i < count; i++) {
            double angle = Math.PI + 2 * Math.PI * i / count;
            points.get(from + i).set((int) Math.round(cx + Math.cos(angle) * (box[2] - box[0]) / 2.0),
                    (int) Math.round(cy + Math.sin(angle) * (box[3] - box[1]) / 2.0));
        }
    }

    private static boolean skin(int color) {
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return r > 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** Box of the skin pixels, or null when they cover under a twentieth of the frame. */
    private static int[] skinBox(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] row = new int[w];
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < h; y += STEP) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x += STEP) {
                if (skin(row[x])) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count * STEP * STEP * 20 < w * h) {
            return null;
        }
        return new int[]{left, top, right, bottom};
    }

    /** Box of the dark, non-skin pixels inside the area, or null when there are none. */
    private static int[] darkBox(Bitmap bitmap, int l, int t, int r, int b) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = t; y <= b; y++) {
            for (int x = l; x <= r; x++) {
                int c = bitmap.getPixel(x, y);
                int luma = (((c >> 16) & 0xff) * 3 + ((c >> 8) & 0xff) * 6 + (c & 0xff)) / 10;
                if (luma < 70 && !skin(c)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? null : new int[]{left, top, right, bottom};
    }
}
