/*
 * Turns NV21 camera frames into small mirrored, rotated bitmaps for the base detector and saves
 * full frames on request. init must run first: it maps the crop into frame coordinates and builds
 * a matrix that rotates by the camera degree, mirrors horizontally and scales by 200 over the
 * frame height. detect stores the frame and queues a run that reads it on the background thread.
 */
package com.branoro.livedetect.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import com.branoro.livedetect.model.DetectInfoBean;
import com.tzutalin.dlib.VisionDetRet;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 活体检测
 */

public class DelegateDetect extends BaseDelegateDetect {

	private NV21ToBitmap nv21ToBitmap;
	/**
	 * Frame from the last detect call, kept by reference; the background run reads whatever it
	 * holds then.
	 */
	private byte[] yuv;

	private int degree;
	private Matrix matrix;
	private float detectScale;
	private Rect mRect;
	private int srcWidth;
	private int srcHeight;

	public String saveImagePath;

	public void init(int width, int height, int degree, Rect crop) {
		srcWidth = width;
		srcHeight = height;
		this.degree = degree;
		mRect = new Rect(0, 0, srcWidth, srcHeight);
		// Degrees without a case, such as 180, leave the crop as the whole frame.
		switch (degree) {
			case 0:
				mRect.set(crop.left, crop.top, crop.right, crop.bottom);
				break;
			case 90:
				mRect.set(crop.top, crop.left, crop.bottom, crop.right);
				break;
			case 270:
				mRect.set(srcWidth - crop.bottom, crop.left, srcWidth - crop.top, crop.right);
				break;
		}
		int detectHei = 200;
		// E.g. 640x480: scale 200/480, detect size 200 by (int)(640*200/480) = 266.
		detectScale = detectHei * 1.0f / height;
		detectWidth = detectHei;
		detectHeight = (int) (width * detectScale);
		matrix = new Matrix();
		if (degree > 0) {
			matrix.postRotate(degree);
		}
		matrix.postScale(-detectScale, detectScale);
	}

	public DelegateDetect(Handler handler, Context context) {
		super(handler, context);
		nv21ToBitmap = new NV21ToBitmap(context);
	}

	public void detect(byte[] yuv) {
		this.yuv = yuv;
		super.detect();
	}

	@Override
	Bitmap getDetectBitmap() {
		//bitmap
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap bitmap = nv21ToBitmap.nv21ToBitmap(yuv, srcWidth, srcHeight);
		// One createBitmap call crops, rotates, mirrors and scales; the quality-20 JPEG round trip
		// means the detector sees a recompressed image.
		Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, mRect.left, mRect.top,
			mRect.right - mRect.left, mRect.bottom - mRect.top, matrix, false);
		rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
		byte[] bytes = out.toByteArray();
		bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	void track(int left, int top, int right, int bottom) {
		if (right == 0 || bottom == 0) {
			mRect.set(0, 0, srcWidth, srcHeight);
		} else {
			// Truncating division back to frame pixels: with a 400-pixel-high frame the scale is
			// 0.5, so 100 becomes 200.
			left /= detectScale;
			top /= detectScale;
			right /= detectScale;
			bottom /= detectScale;

			/**
			 * 可能出现的 -1 或者大于屏幕大小的情况在下方裁剪到帧内
			 */
			switch (degree) {
			case 0:
				mRect.set(srcWidth - right, top, srcWidth - left, bottom);
				break;
			case 90:
				mRect.set(top, left, bottom, right);
				break;
			case 180:
				break;
			case 270:
				mRect.set(srcWidth - bottom, srcHeight - right, srcWidth - top, srcHeight - left);
				break;
			}
			// intersect clips the box in place; one wholly outside the frame falls back to the
			// full frame.
			if (!mRect.intersect(0, 0, srcWidth, srcHeight)) {
				mRect.set(0, 0, srcWidth, srcHeight);
			}
		}
	}

	@Override
	protected DetectInfoBean getDetectInfo(VisionDetRet face, Bitmap bitmap, int offX, int offY) {
		return new DetectInfoBean(detectWidth, detectHeight, face, bitmap, offX, offY);
	}

	/**
	 * 保存当前的bitmap
	 *
	 * @return true if a save was requested
	 */
	@Override
	public boolean saveImage() {
		// Runs only when a caller set saveImagePath; clearing it first makes each request save one
		// image.
		if (saveImagePath == null) {
			return false;
		}
		String path = saveImagePath;
		saveImagePath = null;
		//bitmap
		Matrix matrix = new Matrix();
		if (degree > 0) {
			matrix.postRotate(degree);
		}
		// Same rotation and mirror as detection but full size, no crop.
		matrix.postScale(-1, 1);
		Bitmap bitmap = nv21ToBitmap.nv21ToBitmap(yuv, srcWidth, srcHeight);
		Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True means a request was consumed, even if the write threw.
		return true;
	}


}
