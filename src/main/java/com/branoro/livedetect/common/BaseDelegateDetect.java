/*
 * Runs face detection on its own background thread and reports to a UI Handler. The constructor
 * queues a one-time job that unpacks and loads the model, then sends TYPE_INIT; callers check
 * canDetect and call detect, which queues a DetectRunnable. Each run either performs a pending
 * image save or asks the subclass for a bitmap, keeps the widest face and posts TYPE_DETECT_FACE
 * with subclass-built info, or TYPE_NO_FACE after a run of misses.
 */
package com.branoro.livedetect.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.branoro.livedetect.model.DetectInfoBean;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BaseDelegateDetect extends BaseHandlerThread {

	/**
	 * Size, in pixels, of the bitmaps passed to the detector; set by the subclass.
	 */
	int detectWidth;
	int detectHeight;

	private FaceDet faceDet;
	private VisionDetRet prevFace;
	private DetectRunnable runnable;

	private Handler uiHandler;
	private boolean isCreate = false;
	/**
	 * Set in detect and cleared on the background thread after a run, hence volatile; canDetect
	 * refuses work while it is true.
	 */
	private volatile boolean isDetecting = false;
	private boolean isOff;

	/**
	 * Misses tolerated after a face was seen; reset to 5 on each found face.
	 */
	private int reDetectCount = 3;

	private int offX = 0;
	private int offY = 0;

	@Override
	String getBackgroundThreadName() {
		return "detect_face";
	}

	BaseDelegateDetect(Handler handler, Context context) {
		uiHandler = handler;
		isOff = false;
		startBackgroundThread();
		runnable = new DetectRunnable();
		// Queued before any detection on the same handler, so runs find faceDet loaded; isCreate
		// keeps canDetect false until then.
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				String path = FileUtils.getDetectDrivePath(context) + "/5.dat";
				// Unpacks only when the model file is missing; an IOException is printed and
				// loading continues with the same path.
				if(!new File(path).exists()){
					try {
						FileUtils.getInstance().decompression(context.getAssets().open("5.zip"),
								FileUtils.getDetectDrivePath(context));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				faceDet = FaceDet.getFaceDet(path);
				isCreate = true;
				uiHandler.sendEmptyMessage(BioAssayConstants.TYPE_INIT);
			}
		});
	}

	public void onResume() {
		isOff = false;
		if (backgroundHandler == null) {
			startBackgroundThread();
		}
	}

	public void onPause() {
		isOff = true;
		// Drops a queued detection before stopping the thread.
		backgroundHandler.removeCallbacks(runnable);
		stopBackgroundThread();
	}

	public void destroy() {
		isOff = true;
		isCreate = false;
		runnable = null;
	}

	public void setOff(boolean off) {
		isOff = off;
	}

	/**
	 * True only when not paused, the model is loaded, no run is in flight and a handler exists.
	 */
	public boolean canDetect() {
		return !isOff && isCreate && !isDetecting && backgroundHandler != null;
	}

	public void detect() {
		isDetecting = true;
		backgroundHandler.post(runnable);
	}

	/**
	 * 1. save image if requested, then stop
	 * 2. otherwise detect the biggest face
	 * 3. send face info or "no face" to the ui handler
	 */
	class DetectRunnable implements Runnable {

		public void run() {
			if (saveImage()) {
				uiHandler.sendEmptyMessage(BioAssayConstants.TYPE_SAVE_IMAGE_SUCCESS);
				return;
			}

			final Bitmap bitmap = getDetectBitmap();
			VisionDetRet face = getBigFace2(faceDet.detectFace(bitmap));
			//未检测到人脸
			if (face == null) {
				// Post-decrement tests the old value: after a reset to 5, the seventh consecutive
				// miss sends TYPE_NO_FACE; clearing prevFace then skips this branch, so it is sent
				// once per lost face.
				if (prevFace != null && reDetectCount-- < 0) {
					prevFace = null;
					//获取不到人脸发送一次
					uiHandler.sendEmptyMessage(BioAssayConstants.TYPE_NO_FACE);
					offX = offY = 0;
				}
			} else {
				reDetectCount = 5;
				prevFace = face;
				Message msg = Message.obtain();
				msg.obj = BaseDelegateDetect.this.getDetectInfo(prevFace, bitmap, offX, offY);
				msg.what = BioAssayConstants.TYPE_DETECT_FACE;
				uiHandler.sendMessage(msg);
			}
			isDetecting = false;
		}

		/**
		 * Keeps the widest face (right minus left); ties keep the earlier one, e.g. widths 80,
		 * 120, 120 pick the second.
		 */
		private VisionDetRet getBigFace2(List<VisionDetRet> faceList) {
			if (faceList == null || faceList.isEmpty()) return null;
			VisionDetRet max = faceList.get(0);
			for (VisionDetRet tmp : faceList) {
				if (max == tmp) continue;
				if (max.getRight() - max.getLeft() < tmp.getRight() - tmp.getLeft()) {
					max = tmp;
				}
			}
			return max;
		}
	}

	private void computeTrack(VisionDetRet face) {
		int offHoriz = (int) ((face.getRight() - face.getLeft()) / 2.0F);
		int offVirt = (int) ((face.getBottom() - face.getTop()) / 2.0F);
		int left = offX + face.getLeft() - offHoriz;
		left = left < 0 ? 0 : left;
		int right = offX + face.getRight() + offHoriz;
		right = right > detectWidth - 1 ? detectWidth - 1 : right;
		int top = offY + face.getTop() - offVirt;
		top = top < 0 ? 0 : top;
		int bottom = offY + face.getBottom() + offVirt;
		bottom = bottom > detectHeight - 1 ? detectHeight - 1 : bottom;
		offX = left;
		offY = top;
		track(left, top, right, bottom);
	}

	/**
	 * 是否需要保存图片
	 *
	 * @return true if a save was requested
	 */
	abstract boolean saveImage();

	abstract Bitmap getDetectBitmap();

	abstract void track(int left, int top, int right, int bottom);

	abstract DetectInfoBean getDetectInfo(VisionDetRet face, Bitmap bitmap, int offX, int offY);

}
