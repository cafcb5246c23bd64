/*
 * Coordinates an Android card-scanning flow through a shared instance from getInstance: callers
 * pick a card type and either launch CaptureActivity with a RecListener or a ViewEvent, or pass a
 * Bitmap to recognize or recognizeAsync. While capture runs, the activity registers through
 * setActivity and setPreviewView, which supply the Handler that the control methods post numbered
 * messages to and the viewAttached flag that gates them. Recognition output lives in the static
 * cardInfo; dispatchResult and finishCapture turn its keyword items into an EXIDCardResult,
 * deliver it, then clear it. The remaining fields are scan settings read back through getters.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import dalravex.engine.ViewEvent;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

import card.scan.CardRecognizer;
import card.callback.PhotoCallBack;
import card.callback.RecListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecCardManager {
	/**
	 * Sets the scan defaults, but also replaces the static cardInfo with a fresh empty CardInfo,
	 * so constructing any instance, including the lazily created shared one, discards a stored
	 * result.
	 */
	public RecCardManager() {
		flagOne = 0x0001;
		flagTwo = 0x0002;
		flagFour = 0x0004;
		flagEight = 0x0008;
		
		// Ten seconds, 10 * 1000 = 10000 ms; timeoutEnabled stays false until setTimeoutMillis,
		// which sets both.
		timeoutMillis = 10 * 1000L;
		timeoutEnabled = false;
		showTips = true;
		angleLimit = 40;
		cornerTip = "缺角，请放置到屏幕中间";
		sizeTip = "变形过大，请放正一点";
		distanceTip = "距离太远，请靠近屏幕一些";
		checkArea = true;
		checkSize = true;
		checkPoint = false;
		autoCapture = false;
		scanType = cardType.DALRAVEXCardTypeIDCARD;
		autoFocus = true;
		ready = true;
		activities = new ArrayList<Activity>();
		cardBitmap = null;
		cropBitmap = null;
		pointCoords = null;
		// Starts at SCAN_SUCCESS, whereas dispatchResult leaves it at SCAN_FAILED after each
		// delivery.
		status = Status.SCAN_SUCCESS;
		lastResult = null;
		extractLevel = DEFAULT_LEVEL;
		cardInfo = new CardInfo();
	}
	
	/**
	 * Static, so every instance shares it; recognize, recognizeAsync, setCardInfo and
	 * assignCardInfo write it, while dispatchResult and finishCapture read it and then set it to
	 * null.
	 */
	public static CardInfo cardInfo;
	public static CardInfo getCardInfo() {
		return cardInfo;
	}

	/**
	 * Stores the given result in the shared static and returns the same reference, which lets the
	 * worker thread in recognizeAsync publish its result in one call.
	 */
	public static CardInfo assignCardInfo(CardInfo cardinfo) {
		cardInfo=cardinfo;
		return cardinfo;
	}
	
	/**
	 * @return 判断摄像头是否能使用
	 */
	public static boolean isCameraAvailable() {
		// Probes by actually opening the default camera and writing its own parameters back; any
		// exception leaves reCam false. When open succeeded the camera is released before
		// returning, so the probe does not keep the device, and open throws while another
		// component holds the camera.
		Camera camera = null;
		boolean reCam = false;
		try {
			camera = Camera.open(); 
			Camera.Parameters params = camera.getParameters();
			camera.setParameters(params);
			reCam = true;
		} catch (Exception e) {
			reCam = false;
		}
		if (camera == null) {
			return false;
		} else {
			camera.release();
			return reCam;
		}
	}
	
	/**
	 * The JVM creates instance when InstanceHolder is first initialized, which is the first
	 * getInstance call, and class initialization runs that creation once.
	 */
	public static class InstanceHolder {
		public static RecCardManager instance = new RecCardManager();
		
		public static RecCardManager getInstance() {
			return instance;
		}
	}
	
	public static RecCardManager getInstance() {
		return InstanceHolder.getInstance();
	}
	
	/**
	 * 停止识别
	 */
	public void stopRecognition() {
		// Acts only while a preview view is attached; clears busy and posts message 1002 to the
		// capture activity's handler, so the stop itself runs on the handler's thread.
		if (viewAttached) {
			busy = false;
			if (handler != null) {
				Message msg = handler.obtainMessage(1002);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 摄像头错误信息的传递
	 */
	public void reportError(boolean areaError, boolean sizeError,
			boolean angleError, int remainTime) {
		// Reports one error per call in fixed priority: area, then size, then angle; e.g.
		// sizeError and angleError both true yield only IMAGE_POINT_ERROR. With no flag set it
		// still calls back with IMAGE_NO_ERROR, and remainTime is passed through unchanged.
		if (viewEvent == null) return;
    	
    	if (areaError) {
    		viewEvent.onScanError(ViewEvent.ErrorType.IMAGE_AREA_ERROR, remainTime);
    	} else if (sizeError) {
    		viewEvent.onScanError(ViewEvent.ErrorType.IMAGE_POINT_ERROR, remainTime);
    	} else if (angleError) {
    		viewEvent.onScanError(ViewEvent.ErrorType.IMAGE_ANGLE_ERROR, remainTime);
    	} else {
    		viewEvent.onScanError(ViewEvent.ErrorType.IMAGE_NO_ERROR, remainTime);
    	}
	}

	public boolean getCheckEnabled() {
		return checkEnabled;
	}
	
	public boolean getViewAttached() {
		return viewAttached;
	}
	
	public boolean getReady() {
		return ready;
	}
	
	public boolean getBusy() {
		return busy;
	}

	public boolean getFlashOn() {
		return flashOn;
	}
	public boolean getAutoCapture() {
		return autoCapture;
	}
	
	public boolean getAutoFocus() {
		return autoFocus;
	}
	
	public boolean getCheckArea() {
		return checkArea;
	}
	
	/**
	 * Returns the checkSize field, the same one setCheckAngle writes.
	 */
	public boolean getCheckAngle() {
		return checkSize;
	}
	
	public boolean getCheckPoint() {
		return checkPoint;
	}
	
	public boolean getShowTips() {
		return showTips;
	}
	
	public boolean getTimeoutEnabled() {
		return timeoutEnabled;
	}
	
	/**
	 * 操作callback回调的分发
	 */
	public void dispatchResult() {
    	// Routes on the status last set through setStatus. For SCAN_SUCCESS a null cardInfo is
    	// reported through onRecFailed and returns early, which skips the reset at the end of the
    	// method.
    	switch (status) {
		case SCAN_SUCCESS:

			if (cardInfo == null) {
				if (listener != null) {
		    		listener.onRecFailed(status, null);
				}
				return;
			}
			
			EXIDCardResult result = null;

			// Only the ID-card type has a mapping; the result is built from the keyword and text
			// items in cardInfo.itemArray.
			switch (scanType) {
			case DALRAVEXCardTypeIDCARD://身份证
				result = new EXIDCardResult();
				
				// The second bitmap here is kernelImg, while recognize and recognizeAsync pass
				// cardImg for both.
				result.setBitmap(cardInfo.cardImg, cardInfo.kernelImg);
				result.isComplete = cardInfo.hasShadow;
				
				// Each item is tested against every keyword, so a later item with the same keyword
				// overwrites an earlier one. item.rect is a comma-separated string whose first
				// four values become Rect(left, top, right, bottom); "12,40,300,88" gives left 12,
				// top 40, right 300, bottom 88. Fewer than four parts or a non-number throws out
				// of this method.
				for (RecoItem item : cardInfo.itemArray) {
					if (item.KeyWord.equals("姓名")) {
						// type becomes 1 when a name item is present and 2 when an issuing-office
						// item is present; if both appear, whichever comes later in itemArray
						// decides.
						result.type = 1;
						
						result.name = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtName = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("性别")) {
						result.sex = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtSex = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("民族")) {
						result.nation = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtNation = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("住址")) {
						result.address = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtAddress = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("公民身份号码")) {
						result.cardnum = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtIDNum = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					// The birth-date item carries text only, its rect is not parsed; the
					// face-region item below is the reverse, rect only.
					if (item.KeyWord.equals("出生日期")) {
						result.birth = item.OCRText;
					}
					if (item.KeyWord.equals("人脸区域")) {
						String[] a=item.rect.split(",");
						result.rtFace = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					
					if (item.KeyWord.equals("签发机关")) {
						result.type = 2;
						result.office = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtOffice = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					
					if (item.KeyWord.equals("有效日期")) {
						result.validdate = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtValid = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
				}
				break;
			}
        	
        	// The parsed fields go out before the raw CardInfo; without a listener nothing is
        	// delivered but the state is still reset below.
        	if (listener != null) {
	    		listener.onRecParticularSuccess(status, result);
	    		listener.onRecSuccess(status, cardInfo);
        	}
        	

			break;
		case SCAN_FAILED:
			if (listener != null) {
				listener.onRecFailed(status, null);
			}
			break;
		case SCAN_CANCEL:
			if (listener != null) {
	    		listener.onRecCanceled(status);
        	}
			break;
		}
    	
    	// Clearing cardInfo and forcing SCAN_FAILED means a second dispatch, without a new result
    	// and a new setStatus(SCAN_SUCCESS), reports failure instead of resending the old card.
    	cardInfo = null;
    	setStatus(Status.SCAN_FAILED);
	}
	
	/**
	 * 释放viewEvent
	 */
	public void releaseViewEvent() {
		// Tells the custom view to go back once, then drops the reference so the callbacks that
		// check viewEvent stop reaching it.
		if (viewEvent != null) {
			viewEvent.onBack();
			viewEvent = null;
		}
	}
	
	/**
	 * 更新识别进度
	 */
	public void updateProgress(float progress) {
		// Dropped unless a view is attached and a ViewEvent is registered; the value is passed
		// through unchanged.
		if (viewAttached && viewEvent != null) {
			viewEvent.onProgress(progress);
		}
	}
	
	/**
	 * 自定义界面，引擎结果图片的回传
	 */
	public void sendBitmap(Bitmap bitmap) {
		if (viewEvent != null && bitmap != null) {
			viewEvent.onResultBitmap(bitmap);
		}
	}
	
	/**
	 * 重新开始扫描
	 */
	public void restartScan() {
		// Posts message 1006 only when a view is attached and the handler is set; otherwise the
		// call does nothing.
		if (viewAttached && handler != null) {
			Message msg = handler.obtainMessage(1006);
	    	handler.sendMessage(msg);
		}
	}
	
	/**
	 * 开始识别
	 */
	public void startScan(boolean preview) {
		// Needs both an attached view and a ViewEvent; busy is set and the view notified before
		// message 1005 is posted, with preview carried as the message's obj, a boxed Boolean.
		if (viewAttached && viewEvent != null) {
			busy = true;
			
			viewEvent.onStartScan();
			
			if (handler != null) {
				Message msg = handler.obtainMessage(1005, preview);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Recognition and callbacks run on the calling thread. The result is stored in the static
	 * cardInfo even when null, replacing any earlier one; on success onPhotoRecSuccess precedes
	 * onPhotoRecParticularSuccess, and on null the input bitmap goes to onPhotoRecFailed.
	 */
	public void recognize(final PhotoCallBack photoCallBack,final Bitmap bitmap,final cardType type) {

		final CardInfo info = CardRecognizer.recognizeCard(bitmap, type);
		cardInfo = info;
		if (info != null) {
			EXIDCardResult result = null;
			switch (type) {

				case DALRAVEXCardTypeIDCARD://身份证
					result = new EXIDCardResult();

					// Both image slots of the result receive cardImg here.
					result.setBitmap(info.cardImg, info.cardImg);
					result.isComplete = info.hasShadow;

					for (RecoItem item : info.itemArray) {
						if (item.KeyWord.equals("姓名")) {
							result.type = 1;
							result.name = item.OCRText;
							String[] a = item.rect.split(",");
							result.rtName = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
						}
						if (item.KeyWord.equals("性别")) {
							result.sex = item.OCRText;
							String[] a = item.rect.split(",");
							result.rtSex = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
						}
						if (item.KeyWord.equals("民族")) {
							result.nation = item.OCRText;
							String[] a = item.rect.split(",");
							result.rtNation = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
						}
						if (item.KeyWord.equals("住址")) {
							result.address = item.OCRText;
							String[] a = item.rect.split(",");
							result.rtAddress = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
						}
						if (item.KeyWord.equals("公民身份号码")) {
							result.cardnum = item.OCRText;
							String[] a = item.rect.split(",");
							result.rtIDNum = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
						}
						if (item.KeyWord.equals("出生日期")) {
							result.birth = item.OCRText;
						}
						if (item.KeyWord.equals("人脸区域")) {
							String[] a = item.rect.split(",");
							result.rtFace = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
						}
						if (item.KeyWord.equals("签发机关")) {
							result.type = 2;
							result.office = item.OCRText;
							String[] a = item.rect.split(",");
							result.rtOffice = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
						}
						if (item.KeyWord.equals("有效日期")) {
							result.validdate = item.OCRText;
							String[] a = item.rect.split(",");
							result.rtValid = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
						}
					}
					Log.i("TAG","" + result.name);
					break;

			}

			if (photoCallBack != null) {

				photoCallBack.onPhotoRecSuccess(info);
				photoCallBack.onPhotoRecParticularSuccess(result);
			}

		} else if (photoCallBack != null) {

			photoCallBack.onPhotoRecFailed(bitmap);
		}
	}

	/**
	 * recognizeCard runs on the caller's thread before the new thread starts; only storing the
	 * result, building the EXIDCardResult and the PhotoCallBack calls happen on the worker thread,
	 * so callbacks arrive off the main thread and must switch back before touching views.
	 */
	public void recognizeAsync(final PhotoCallBack photoCallBack,final Bitmap bitmap,final cardType type) {
		final CardInfo info = CardRecognizer.recognizeCard(bitmap, type);

		new Thread(new Runnable() {    //创建线程
			public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

			@Override
			public void run() {
				// The instrumentation hooks bracket the body: preRunMethod here and sufRunMethod
				// as the last statement of run.
				NBSRunnableInstrumentation.preRunMethod(this);

				// The result is also stored in the shared static. The loop below reads the captured
				// info, so later changes to the static do not affect this result.
				RecCardManager.assignCardInfo(info);
				if (info != null) {
					EXIDCardResult result = null;
					switch (type) {
						case DALRAVEXCardTypeIDCARD://身份证

							result = new EXIDCardResult();

							result.setBitmap(info.cardImg, info.cardImg);
							result.isComplete = info.hasShadow;

							for (RecoItem item : info.itemArray) {
								if (item.KeyWord.equals("姓名")) {
									result.type = 1;

									result.name = item.OCRText;
									String[] a = item.rect.split(",");
									result.rtName = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
								}
								if (item.KeyWord.equals("性别")) {
									result.sex = item.OCRText;
									String[] a = item.rect.split(",");
									result.rtSex = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
								}
								if (item.KeyWord.equals("民族")) {
									result.nation = item.OCRText;
									String[] a = item.rect.split(",");
									result.rtNation = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
								}
								if (item.KeyWord.equals("住址")) {
									result.address = item.OCRText;
									String[] a = item.rect.split(",");
									result.rtAddress = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
								}
								if (item.KeyWord.equals("公民身份号码")) {
									result.cardnum = item.OCRText;
									String[] a = item.rect.split(",");
									result.rtIDNum = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
								}
								if (item.KeyWord.equals("出生日期")) {
									result.birth = item.OCRText;
								}
								if (item.KeyWord.equals("人脸区域")) {
									String[] a = item.rect.split(",");
									result.rtFace = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
								}

								if (item.KeyWord.equals("签发机关")) {
									result.type = 2;
									result.office = item.OCRText;
									String[] a = item.rect.split(",");
									result.rtOffice = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
								}

								if (item.KeyWord.equals("有效日期")) {
									result.validdate = item.OCRText;
									String[] a = item.rect.split(",");
									result.rtValid = new Rect(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
								}
							}

							Log.i("TAG","" + result.name);
							break;

					}

					if (photoCallBack != null) {

						photoCallBack.onPhotoRecSuccess(info);
						photoCallBack.onPhotoRecParticularSuccess(result);
					}

				} else if (photoCallBack != null) {

					photoCallBack.onPhotoRecFailed(bitmap);
				}
				NBSRunnableInstrumentation.sufRunMethod(this);
			}

		}).start();

	}
	
	/**
	 * @param listener      	回调
	 * @param context      		上下文环境
	 * @param type      		卡类型
	 *
			DALRAVEXCardTypeIDCARD             // 中国的身份证
	 */
	public void startCapture(RecListener listener,
			Context context, cardType type) {
		// Type, ready flag and listener are set before the camera probe, so they are in place when
		// CaptureActivity starts. Only the application context is kept, so the stored context does
		// not hold the caller; if the probe fails, onCameraDenied is called instead.
		scanType = type;
		setReady(true);
		this.listener = listener;
		if (isCameraAvailable()) {
			context.startActivity(new Intent(context, CaptureActivity.class));
			this.context = context.getApplicationContext();
		} else {
			listener.onCameraDenied();
		}
	}

	/**
	 * @param viewEvent      	回调自定义界面
	 * @param context      		上下文环境
	 * @param type      		卡类型
	 *
			DALRAVEXCardTypeIDCARD             // 中国的身份证
	 */
	public void startCaptureView(ViewEvent viewEvent,
			Context context, cardType type) {
		// Same sequence as startCapture but registers a ViewEvent; listener is left as it was, so
		// a listener from an earlier startCapture still receives dispatchResult callbacks.
		scanType = type;
		setReady(true);
		this.viewEvent = viewEvent;
		if (isCameraAvailable()) {
			context.startActivity(new Intent(context, CaptureActivity.class));
			this.context = context.getApplicationContext();
		} else {
			viewEvent.onCameraDenied();
		}
	}
	
	/**
	 * @param sizeTip      	变形过大时，提示信息
	 */
	public void setSizeTip(String sizeTip) {
		this.sizeTip = sizeTip;
	}
	
	/**
	 * @param distanceTip      	距离过远时，提示信息
	 */
	public void setDistanceTip(String distanceTip) {
		this.distanceTip = distanceTip;
	}
	
	/**
	 * @param enabled      	是否检测
	 */
	public void setCheckEnabled(boolean enabled) {
		checkEnabled = enabled;
	}
	
	public void setCropBitmap(Bitmap bitmap) {
		cropBitmap = bitmap;
	}
	
	/**
	 * @param activity      	加入的activity
	 */
	public void addActivity(Activity activity) {
		// Activities added here are finished together by clearActivities; the list holds them
		// strongly until then.
		activities.add(activity);
	}
	
	/**
	 * @param angle      		设置角度
	 */
	public void setAngleLimit(int angle) {
		angleLimit = angle;
	}
	
	/**
	 * 停止扫描
	 */
	public void abortScan() {
		// busy is cleared whenever a view is attached, but onAbortScan and message 1004 need both
		// handler and viewEvent.
		if (viewAttached) {
			busy = false;
			if (handler != null) {
				if (viewEvent != null) {
					viewEvent.onAbortScan();
					
					Message msg = handler.obtainMessage(1004);
			    	handler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * @param on      	发送的标识
	 */
	public void sendFlashState(boolean on) {
		if (viewAttached && handler != null) {
			// on travels boxed as the message obj under code 1007; flashOn itself changes only
			// through setFlashOn.
			Message msg = handler.obtainMessage(1007, on);
	    	handler.sendMessage(msg);
		}
	}
	
	/**
	 * 四个角点的坐标
	 */
	public void reportQuad(PointF leftTop, PointF rightTop, PointF rightBottom, PointF leftBottom) {
		// All four corners must be non-null and a view attached, so a partial quad is dropped;
		// corners go out clockwise starting at top-left.
		if (leftTop != null && rightTop != null && rightBottom != null && leftBottom != null) {
			if (viewAttached && viewEvent != null) {
				viewEvent.onQuadDetected(leftTop, rightTop, rightBottom, leftBottom);
			}
		}
	}
	
	/**
	 * @param bitmap      	卡图片的Bitmap
	 */
	public void setCardBitmap(Bitmap bitmap) {
		cardBitmap = bitmap;
	}
	
	/**
	 * @param saveImg      	是否回传识别结果
	 */
	public void finishCapture(boolean saveImg) {

		// With saveImg true it reads cardInfo directly, so a result must have been stored since
		// the last dispatchResult or finishCapture, both of which null it. The particular result
		// goes out before the CardInfo; with saveImg false both callbacks get null. Unlike
		// dispatchResult, status is left untouched.
		if (saveImg) {
			
			EXIDCardResult result = null;
			
			switch (scanType) {
			
			case DALRAVEXCardTypeIDCARD://身份证
				result = new EXIDCardResult();
				result.setBitmap(cardInfo.cardImg, cardInfo.kernelImg);
				result.isComplete = cardInfo.hasShadow;
				for (RecoItem item : cardInfo.itemArray) {
					if (item.KeyWord.equals("姓名")) {
						result.type = 1;
						result.name = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtName = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("性别")) {
						result.sex = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtSex = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("民族")) {
						result.nation = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtNation = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("住址")) {
						result.address = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtAddress = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("公民身份号码")) {
						result.cardnum = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtIDNum = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					if (item.KeyWord.equals("出生日期")) {
						result.birth = item.OCRText;
					}
					if (item.KeyWord.equals("人脸区域")) {
						String[] a=item.rect.split(",");
						result.rtFace = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					
					if (item.KeyWord.equals("签发机关")) {
						result.type = 2;
						result.office = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtOffice = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
					
					if (item.KeyWord.equals("有效日期")) {
						result.validdate = item.OCRText;
						String[] a=item.rect.split(",");
						result.rtValid = new Rect(Integer.parseInt(a[0]),Integer.parseInt(a[1]),Integer.parseInt(a[2]),Integer.parseInt(a[3]));
					}
				}
				break;
			}
			if (viewEvent != null) {
				viewEvent.onParticularResult(result);
				viewEvent.onCardResult(cardInfo);
			}
		} else {
			if (viewEvent != null) {
				viewEvent.onParticularResult(null);
				viewEvent.onCardResult(null);
			}
		}
		
		cardInfo = null;
	}
	
	/**
	 * @param ready      	设置是否就绪
	 */
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	/**
	 * 关闭所有已加入的activity
	 */
	public void clearActivities() {
		// finish() only asks each activity to close; the list is emptied right after, so a later
		// call does not finish them again.
		if (!activities.isEmpty()) {
			for (Activity activity : activities) {
				activity.finish();
			}
		}
		activities.clear();
	}
	
	/**
	 * @param lastResult      	最后结果
	 */
	public void setLastResult(String lastResult) {
		this.lastResult = lastResult;
	}
	
	public Activity getActivity() {
		// Returns the CaptureActivity only while a preview view is attached and the weak reference
		// still holds it; activityRef must have been set through setActivity first.
		if (viewAttached && activityRef.get() != null) {
			return activityRef.get();
		}
		return null;
	}	
	
	public void setFlashOn(boolean on) {
		flashOn = on;
	}
	
	public String getSizeTip() {
		return sizeTip;
	}
	
	/**
	 * @param cornerTip 缺角提示
	 */
	public void setCornerTip(String cornerTip) {
		this.cornerTip = cornerTip;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * @param auto 自动捕捉
	 */
	public void setAutoCapture(boolean auto) {
		autoCapture = auto;
	}
	
	public String getDistanceTip() {
		return distanceTip;
	}
	
	public void setCardInfo(CardInfo info) {
		cardInfo = info;
	}
	
	public Bitmap getCropBitmap() {
		return cropBitmap;
	}
	
	/**
	 * @param focus      	自动聚焦
	 */
	public void setAutoFocus(boolean focus) {
		autoFocus = focus;
	}

	public int getAngleLimit() {
		return angleLimit;
	}

	/**
	 * 设置图像提取模式，传给引擎的等级限定在 MIN_LEVEL～MAX_LEVEL
	 * @param   mode
	 */
	public void setExtractMode(scanMode mode, int level) {
		// extractLevel keeps the caller's value unclamped while the local level is clamped to
		// 1..128; e.g. 200 is stored as 200 but 128 is sent, and 0 is stored but 1 is sent. The
		// level reaches the engine only in IMAGEMODE_HIGH; LOW and MEDIUM ignore it.
		extractLevel = level;
		if (level < MIN_LEVEL) {
			level = MIN_LEVEL;
		}
		if (level > MAX_LEVEL) {
			level = MAX_LEVEL;
		}
		switch (mode) {
		case IMAGEMODE_LOW:
			DALRAVEXEngine.nativeSetExtractImageMode(1);
			break;
		case IMAGEMODE_MEDIUM:
			DALRAVEXEngine.nativeSetExtractImageMode(2);
			break;
		case IMAGEMODE_HIGH:
			DALRAVEXEngine.nativeSetExtractImageMode2(14, level);
			break;
		default:
			DALRAVEXEngine.nativeSetExtractImageMode2(0x000E, DEFAULT_LEVEL);
			break;
		}
	}
	
	public Bitmap getCardBitmap() {
		return cardBitmap;
	}
	
	/**
	 * @param area   			是否检测区域
	 */
	public void setCheckArea(boolean area) {
		checkArea = area;
	}
	
	/**
	 * @param angle    		是否检测角度
	 */
	public void setCheckAngle(boolean angle) {
		checkSize = angle;
	}
	
	public int getExtractLevel() {
		return extractLevel;
	}

	/**
	 * 是否进行顶点测试
	 */
	public void setCheckPoint(boolean point) {
		checkPoint = point;
	}

	public String getLastResult() {
		return lastResult;
	}
	
	/**
	 * @param status     		状态
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	public String getCornerTip() {
		return cornerTip;
	}
	
	public void setTimeoutMillis(long timeout) {
		// Setting any timeout also turns timeout on; no method in this class turns it back off.
		timeoutEnabled = true;
		timeoutMillis = timeout;
	}
	
	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public void setFrameSize(int sizeOfFrame) {
		frameSize = sizeOfFrame;
	}
	
	public int getFrameSize() {
		return frameSize;
	}

	public void setBgHint(String bgHint) {
		// Null or empty hints are ignored, so the default hint cannot be cleared through this
		// setter.
		if (bgHint != null && !"".equals(bgHint)) {
			this.bgHint = bgHint;
		}
	}
	
	public String getBgHint() {
		return bgHint;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
	public int getColor() {
		// Forces full alpha over the stored RGB: the default 0xffffff becomes 0xffffffff. Alpha
		// bits already in color are ORed in, so the top byte is always 0xff.
		return (0xff << 24) | color; 
	}

	public void setScanDelay(int delay) {
		// Zero and negative delays are ignored, keeping the previous value, 40 by default.
		if (delay > 0) {
			scanDelay = delay;
		}
	}
	
	public int getScanDelay() {
		return scanDelay;
	}

	public void setShowTips(boolean tips) {
		showTips = tips;
	}

	public double[] getPointCoords() {
		return pointCoords;
	}

	public void setPointCoords(double[] pointCoords) {
		this.pointCoords = pointCoords;
	}

	public View getPreviewView() {
		return previewView;
	}

	/**
	 * @param view     		自定义界面的View，非空时视为已连接界面
	 */
	public void setPreviewView(View view) {
		// viewAttached mirrors whether a view is set; it gates stopRecognition, restartScan,
		// startScan, abortScan, sendFlashState, reportQuad, updateProgress and getActivity, so
		// those do nothing until a non-null view is set and again after null is passed.
		previewView = view;
		
		if (previewView != null) {
			viewAttached = true;
		} else {
			viewAttached = false;
		}
	}

	public cardType getScanType() {
		return scanType;
	}

	/**
	 * @param activity     	绑定上activity
	 */
	public void setActivity(CaptureActivity activity) {
		// The activity is held weakly but its handler strongly; passing null drops the handler,
		// turning the message-sending methods into no-ops.
		activityRef = new WeakReference<CaptureActivity>(activity);
		
		if (activity != null) {
			handler = activity.getmHandler();
		} else {
			handler = null;
		}
	}
	
	/**
	 * Application context stored by startCapture or startCaptureView once the camera probe
	 * succeeds; null before that.
	 */
	public Context context;
	
	public View previewView = null;
	public boolean viewAttached = false;
	public boolean ready;
	public boolean busy = false;
	public int frameSize = 400;
	public String bgHint = "不要再相似背景环境使用";
	public int scanDelay = 40;
	public int color = 0xffffff;
	public boolean flashOn = false;
	public boolean checkEnabled = true;
	public boolean showTips;
	
	/**
	 * Comes from the capture activity in setActivity; every message-sending method checks it for
	 * null before posting.
	 */
	public Handler handler;
	public RecListener listener;
	public ViewEvent viewEvent;
	public List<Activity> activities;
	public Bitmap cardBitmap;
	public Bitmap cropBitmap;
	public double[] pointCoords;
	/**
	 * Read by dispatchResult; written through setStatus and reset to SCAN_FAILED after each
	 * dispatch.
	 */
	public Status status;
	public String lastResult;
	/**
	 * Last value passed to setExtractMode, unclamped; starts at DEFAULT_LEVEL.
	 */
	public int extractLevel;
	
	public WeakReference<CaptureActivity> activityRef;
	
	/**
	 * Inclusive bounds that setExtractMode clamps the engine level into.
	 */
	public final static int MIN_LEVEL = 1;
	public final static int MAX_LEVEL = 128;
	public final static int DEFAULT_LEVEL = 10;

	public final int flagOne;
	public final int flagTwo;
	public final int flagFour;
	public final int flagEight;
	
	public long timeoutMillis;
	public boolean timeoutEnabled;
	
	public int angleLimit;
	public String cornerTip;
	public String sizeTip;
	public String distanceTip;
	public boolean checkArea;
	/**
	 * Read and written through getCheckAngle and setCheckAngle rather than a size-named accessor.
	 */
	public boolean checkSize;
	public boolean checkPoint;
	public boolean autoCapture; 
	public boolean autoFocus;
	public cardType scanType;

	/**
	 * Picks which engine extract call setExtractMode makes; only IMAGEMODE_HIGH forwards the
	 * level.
	 */
	public enum scanMode{
		IMAGEMODE_LOW,
		IMAGEMODE_MEDIUM,
		IMAGEMODE_HIGH,
	}


	// 所有枚举类型ID  卡类型
	public enum cardType {
		/**
		 * Each switch on the card type here maps only this constant, so a new constant needs a
		 * mapping in dispatchResult, recognize, recognizeAsync and finishCapture, or its result
		 * stays null.
		 */
		DALRAVEXCardTypeIDCARD             // 中国的身份证
	}

}
