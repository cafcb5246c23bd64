/*
 * Turns a still image into structured ID card fields using the native recognition engine. The
 * instance path starts with pickImage, which asks the system for an image. decodeSelectedImage
 * then loads that image downsampled, shows a progress dialog and runs recognize on a worker
 * thread, which fills cardInfo and recognized. The worker then posts to ResultHandler2, which on
 * the handler's thread dismisses the dialog and hands the result and a success or failure status
 * to the RecCardManager singleton. recognizeCard runs the same extraction synchronously for a
 * given card type and returns the CardInfo instead of storing it.
 */
package card.scan;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import dalravex.cardrec.CaptureActivity;
import dalravex.cardrec.CardInfo;
import dalravex.cardrec.RecCardManager;
import dalravex.cardrec.RecoItem;
import dalravex.cardrec.Status;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

import java.lang.ref.WeakReference;

@NBSInstrumented
public class CardRecognizer {
	
	/**
	 * Decoded image shared with the worker thread; ResultHandler2 drops this reference once
	 * recognition ends.
	 */
	public Bitmap bitmap = null;
	/**
	 * Filled by recognize on the worker thread, then handed to RecCardManager and reset to null by
	 * ResultHandler2.
	 */
	public CardInfo cardInfo;
	public ResultHandler2 handler;
	public CaptureActivity activity;
	/**
	 * Set by recognize before the completion message is sent, so the handler reads the outcome of
	 * the finished run; for scan types other than ID card recognize leaves it unchanged.
	 */
	public boolean recognized;
	public ProgressDialog progressDialog;

	/**
	 * This constructor must be invoked within the UI thread.
	 * @param activity a valid CaptureActivity instance
	 */
	public CardRecognizer(CaptureActivity activity){
		this.activity = activity;
		// Handler's no-argument constructor binds to the current thread's Looper, which is why
		// this must run on the UI thread: the result callback then runs there and may touch the
		// dialog and the activity.
		handler = new ResultHandler2(this);
	}

	/**
	 * Leaves activity and handler null; recognizeCard is static and needs neither.
	 */
	public CardRecognizer() {}

	/**
	 * Null until decodeSelectedImage shows the dialog.
	 */
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void pickImage(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PICK_IMAGE);
	}
	
	public void decodeSelectedImage(Intent data){
		Uri selectedImage = data.getData( );
        ContentResolver cr = activity.getContentResolver();
        try {
        	BitmapFactory.Options option = new BitmapFactory.Options();
			// First pass reads only the dimensions into option without allocating pixels; the
			// stream is opened again below because this pass consumes it.
			option.inJustDecodeBounds = true;
        	NBSBitmapFactoryInstrumentation.decodeStream(cr.openInputStream(selectedImage), null, option);
        	final int height = option.outHeight;
			final int width = option.outWidth;
			
			LogUtil.info(" width: "+width +" heigth:"+height );
        	int size = Math.min(height, width);
			int inSampleSize = 1;   
			// Downsampling applies only when the shorter side exceeds 2000: a 3000x4000 image
			// gives size 3000 and factor 3, while exactly 2000 keeps factor 1. Android's decoder
			// may round the factor down to a power of two.
			if (size > 2000) {
				inSampleSize = (int) (size / 1000.0f);
			}
			
			option.inJustDecodeBounds = false;
			option.inSampleSize = inSampleSize;
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            this.bitmap = NBSBitmapFactoryInstrumentation.decodeStream(cr.openInputStream(selectedImage), null, option);
            LogUtil.info("size: "+bitmap.getByteCount()+" width: "+bitmap.getWidth() + " heigth:"+bitmap.getHeight() + "inSampleSize:"+ inSampleSize);

            if (bitmap == null)
                return;
            
            // The dialog is cancelable by the user, but cancelling does not stop the worker;
            // ResultHandler2 dismisses it when recognition ends.
            progressDialog = ProgressDialog.show(activity, null, "正在识别，请稍候", false, true);
            new Thread() {
				public void run() {
					// Runs off the UI thread; the empty message sent next reaches ResultHandler2
					// only after recognize has returned, so cardInfo and recognized are already
					// set when the handler reads them.
					CardRecognizer.this.recognize(bitmap);
					handler.sendEmptyMessage(0);
				};
            }.start();
		} catch (Exception e) {
			// Any failure opening or decoding the stream ends here, before the dialog or worker
			// exist, so no scan status is reported.
			LogUtil.error(e.getMessage());
		}
	}
	
	/**
	 * Synchronous variant of recognize: it takes the scan type from the argument instead of
	 * RecCardManager, touches no instance state and returns the CardInfo. The result is null
	 * unless type is the ID card case and the engine reports a positive value; if decoding that
	 * result yields null, a CardInfo with no items is returned.
	 */
	public static CardInfo recognizeCard(Bitmap in, RecCardManager.cardType type) {
		// resultBuff[0] receives the value decode takes alongside abyResultBuf, which holds the
		// encoded fields; kernelRect receives the rectangles later passed to setRects.
		int[] resultBuff = new int[16];
		byte abyResultBuf[]= new byte[1024*4];
		int[] kernelRect = new int[64];
		CardInfo cardInfo = null;
		Bitmap rectBitmap = null;
		// Extract level is fixed at 10 here, whereas recognize reads it from RecCardManager.
		DALRAVEXEngine.nativeSetExtractImageMode2(7, 10);

		switch(type){
			case DALRAVEXCardTypeIDCARD:

				rectBitmap = DALRAVEXEngine.nativeRecoIDCardStillImageV2(in, 0, 1, abyResultBuf,abyResultBuf.length,kernelRect,resultBuff);
				if(resultBuff[0] > 0){
					cardInfo = new CardInfo();
					cardInfo.cardType = 1000;
					EXIDCardResult exIDCardResult = EXIDCardResult.decode(abyResultBuf, resultBuff[0]);
					if(exIDCardResult != null){
						exIDCardResult.setRects(kernelRect);
						// With flash on, the full input image is passed together with the engine's
						// returned bitmap; otherwise the returned bitmap is used for both
						// arguments.
						if (RecCardManager.getInstance().getFlashOn()) {
							exIDCardResult.setBitmap(in, rectBitmap);
						} else {
							exIDCardResult.setBitmap(rectBitmap, rectBitmap);
						}
						cardInfo.pageType = exIDCardResult.type;
						cardInfo.cardImg = exIDCardResult.stdCardIm;
						if(exIDCardResult.type == 1){
							RecoItem recoItem = new RecoItem();
							recoItem.ItemID = 1001;
							recoItem.KeyWord = "姓名";
							recoItem.OCRText = exIDCardResult.name;
							// Rectangles are flattened to "left,top,right,bottom": left 10, top
							// 20, right 110, bottom 60 becomes "10,20,110,60".
							recoItem.rect = exIDCardResult.rtName.left + "," + exIDCardResult.rtName.top + "," + exIDCardResult.rtName.right + "," + exIDCardResult.rtName.bottom;
							cardInfo.itemArray.add(recoItem);
							recoItem = new RecoItem();
							recoItem.ItemID = 1002;
							recoItem.KeyWord = "性别";
							recoItem.OCRText = exIDCardResult.sex;
							recoItem.rect = exIDCardResult.rtSex.left + "," + exIDCardResult.rtSex.top + "," + exIDCardResult.rtSex.right + "," + exIDCardResult.rtSex.bottom;
							cardInfo.itemArray.add(recoItem);
							recoItem = new RecoItem();
							recoItem.ItemID = 1003;
							recoItem.KeyWord = "民族";
							recoItem.OCRText = exIDCardResult.nation;
							recoItem.rect = exIDCardResult.rtNation.left + "," + exIDCardResult.rtNation.top + "," + exIDCardResult.rtNation.right + "," + exIDCardResult.rtNation.bottom;
							cardInfo.itemArray.add(recoItem);
							recoItem = new RecoItem();
							recoItem.ItemID = 1005;
							recoItem.KeyWord = "住址";
							recoItem.OCRText = exIDCardResult.address;
							recoItem.rect = exIDCardResult.rtAddress.left + "," + exIDCardResult.rtAddress.top + "," + exIDCardResult.rtAddress.right + "," + exIDCardResult.rtAddress.bottom;
							cardInfo.itemArray.add(recoItem);
							recoItem = new RecoItem();
							recoItem.ItemID = 1006;
							recoItem.KeyWord = "公民身份号码";
							recoItem.OCRText = exIDCardResult.cardnum;
							recoItem.rect = exIDCardResult.rtIDNum.left + "," + exIDCardResult.rtIDNum.top + "," + exIDCardResult.rtIDNum.right + "," + exIDCardResult.rtIDNum.bottom;
							cardInfo.itemArray.add(recoItem);
							recoItem = new RecoItem();
							// This item gets no rect, so it keeps whatever default RecoItem gives
							// it.
							recoItem.ItemID = 1004;
							recoItem.KeyWord = "出生日期";
							recoItem.OCRText = exIDCardResult.birth;
							cardInfo.itemArray.add(recoItem);
							recoItem = new RecoItem();
							recoItem.ItemID = 1007;
							recoItem.KeyWord = "人脸区域";
							recoItem.OCRText = "";
							recoItem.rect = exIDCardResult.rtFace.left + "," + exIDCardResult.rtFace.top + "," + exIDCardResult.rtFace.right + "," + exIDCardResult.rtFace.bottom;
							cardInfo.itemArray.add(recoItem);
							// The face is cropped from kernelImg at rtFace; any exception, such as
							// a rectangle reaching outside the image or a non-positive size,
							// leaves faceImg null instead of failing the scan.
							try {
								cardInfo.faceImg = Bitmap.createBitmap(exIDCardResult.kernelImg, exIDCardResult.rtFace.left, exIDCardResult.rtFace.top, exIDCardResult.rtFace.width(), exIDCardResult.rtFace.height());
							} catch (Exception e) {
								cardInfo.faceImg = null;
							}
						}else if(exIDCardResult.type == 2){
							RecoItem recoItem = new RecoItem();
							recoItem.ItemID = 1008;
							recoItem.KeyWord = "签发机关";
							recoItem.OCRText = exIDCardResult.office;
							recoItem.rect = exIDCardResult.rtOffice.left + "," + exIDCardResult.rtOffice.top + "," + exIDCardResult.rtOffice.right + "," + exIDCardResult.rtOffice.bottom;
							cardInfo.itemArray.add(recoItem);
							recoItem = new RecoItem();
							recoItem.ItemID = 1009;
							recoItem.KeyWord = "有效日期";
							recoItem.OCRText = exIDCardResult.validdate;
							recoItem.rect = exIDCardResult.rtValid.left + "," + exIDCardResult.rtValid.top + "," + exIDCardResult.rtValid.right + "," + exIDCardResult.rtValid.bottom;
							cardInfo.itemArray.add(recoItem);
						}
					}
				}
				break;
			default:
				break;
		}
		return cardInfo;
	}

	/**
	 * Request code passed with the image pick, identifying this request in the activity's result
	 * callback.
	 */
	private static final int PICK_IMAGE = 0x1025;
	
	/**
	 * Worker-thread version: scan type and extract level come from RecCardManager, and the outcome
	 * goes into cardInfo and recognized for ResultHandler2 instead of being returned. It also
	 * stores kernelImg on the CardInfo, which recognizeCard does not.
	 */
	private void recognize(Bitmap bitmap) {
		int[] resultBuff = new int[16];
		byte abyResultBuf[]= new byte[1024*4];
		int[] kernelRect = new int[64];
		DALRAVEXEngine.nativeSetExtractImageMode2(7, RecCardManager.getInstance().getExtractLevel());
		Bitmap rectBitmap = null;

		switch(RecCardManager.getInstance().getScanType()){
			case DALRAVEXCardTypeIDCARD:
				rectBitmap = DALRAVEXEngine.nativeRecoIDCardStillImageV2(bitmap, 0, 1, abyResultBuf,abyResultBuf.length,kernelRect,resultBuff);
				if(resultBuff[0] > 0){
					cardInfo = new CardInfo();
					cardInfo.cardType = 1000;
					EXIDCardResult exIDCardResult = EXIDCardResult.decode(abyResultBuf, resultBuff[0]);
					// Leaving here keeps cardInfo with no items and does not touch recognized.
					if(exIDCardResult == null){
						break;
					}
					exIDCardResult.setRects(kernelRect);
					if (RecCardManager.getInstance().getFlashOn()) {
						exIDCardResult.setBitmap(bitmap, rectBitmap);
					} else {
						exIDCardResult.setBitmap(rectBitmap, rectBitmap);
					}
					cardInfo.pageType = exIDCardResult.type;
					cardInfo.cardImg = exIDCardResult.stdCardIm;
					cardInfo.kernelImg = exIDCardResult.kernelImg;
					if(exIDCardResult.type == 1){
						RecoItem recoItem = new RecoItem();
						recoItem.ItemID = 1001;
						recoItem.KeyWord = "姓名";
						recoItem.OCRText = exIDCardResult.name;
						recoItem.rect = exIDCardResult.rtName.left + "," + exIDCardResult.rtName.top + "," + exIDCardResult.rtName.right + "," + exIDCardResult.rtName.bottom;
						cardInfo.itemArray.add(recoItem);
						recoItem = new RecoItem();
						recoItem.ItemID = 1002;
						recoItem.KeyWord = "性别";
						recoItem.OCRText = exIDCardResult.sex;
						recoItem.rect = exIDCardResult.rtSex.left + "," + exIDCardResult.rtSex.top + "," + exIDCardResult.rtSex.right + "," + exIDCardResult.rtSex.bottom;
						cardInfo.itemArray.add(recoItem);
						recoItem = new RecoItem();
						recoItem.ItemID = 1003;
						recoItem.KeyWord = "民族";
						recoItem.OCRText = exIDCardResult.nation;
						recoItem.rect = exIDCardResult.rtNation.left + "," + exIDCardResult.rtNation.top + "," + exIDCardResult.rtNation.right + "," + exIDCardResult.rtNation.bottom;
						cardInfo.itemArray.add(recoItem);
						recoItem = new RecoItem();
						recoItem.ItemID = 1005;
						recoItem.KeyWord = "住址";
						recoItem.OCRText = exIDCardResult.address;
						recoItem.rect = exIDCardResult.rtAddress.left + "," + exIDCardResult.rtAddress.top + "," + exIDCardResult.rtAddress.right + "," + exIDCardResult.rtAddress.bottom;
						cardInfo.itemArray.add(recoItem);
						recoItem = new RecoItem();
						recoItem.ItemID = 1006;
						recoItem.KeyWord = "公民身份号码";
						recoItem.OCRText = exIDCardResult.cardnum;
						recoItem.rect = exIDCardResult.rtIDNum.left + "," + exIDCardResult.rtIDNum.top + "," + exIDCardResult.rtIDNum.right + "," + exIDCardResult.rtIDNum.bottom;
						cardInfo.itemArray.add(recoItem);
						recoItem = new RecoItem();
						recoItem.ItemID = 1004;
						recoItem.KeyWord = "出生日期";
						recoItem.OCRText = exIDCardResult.birth;
						cardInfo.itemArray.add(recoItem);
						recoItem = new RecoItem();
						recoItem.ItemID = 1007;
						recoItem.KeyWord = "人脸区域";
						recoItem.OCRText = "";
						recoItem.rect = exIDCardResult.rtFace.left + "," + exIDCardResult.rtFace.top + "," + exIDCardResult.rtFace.right + "," + exIDCardResult.rtFace.bottom;
						cardInfo.itemArray.add(recoItem);
						try {
							cardInfo.faceImg = Bitmap.createBitmap(exIDCardResult.kernelImg, exIDCardResult.rtFace.left, exIDCardResult.rtFace.top, exIDCardResult.rtFace.width(), exIDCardResult.rtFace.height());
						} catch (Exception e) {
							cardInfo.faceImg = null;
						}
					}else if(exIDCardResult.type == 2){
						RecoItem recoItem = new RecoItem();
						recoItem.ItemID = 1008;
						recoItem.KeyWord = "签发机关";
						recoItem.OCRText = exIDCardResult.office;
						recoItem.rect = exIDCardResult.rtOffice.left + "," + exIDCardResult.rtOffice.top + "," + exIDCardResult.rtOffice.right + "," + exIDCardResult.rtOffice.bottom;
						cardInfo.itemArray.add(recoItem);
						recoItem = new RecoItem();
						recoItem.ItemID = 1009;
						recoItem.KeyWord = "有效日期";
						recoItem.OCRText = exIDCardResult.validdate;
						recoItem.rect = exIDCardResult.rtValid.left + "," + exIDCardResult.rtValid.top + "," + exIDCardResult.rtValid.right + "," + exIDCardResult.rtValid.bottom;
						cardInfo.itemArray.add(recoItem);
					}
					recognized = true;
				} else {
					recognized = false;
				}
				break;
				
			// Other scan types leave cardInfo and recognized as they were.
			default:
				break;

		}
	}
	
	/**
	 * Receives the worker's completion message on the thread that created it and publishes the
	 * outcome to RecCardManager.
	 */
	public static class ResultHandler2 extends Handler {

		public WeakReference<CardRecognizer> weakReference;
		
		public ResultHandler2(CardRecognizer cardRecognizer){
			// A weak reference lets the recognizer be collected while a message is still queued;
			// once it is gone, dispatch does nothing.
			weakReference = new WeakReference<CardRecognizer>(cardRecognizer);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			// super runs the normal handleMessage path first; the result handling below runs for
			// every message, whatever its what value.
			super.dispatchMessage(msg);
			CardRecognizer cardRecognizer = weakReference.get();
			if(cardRecognizer == null)
				return;
			// The dialog is dismissed only while the activity exists and is not finishing.
			if(cardRecognizer.activity != null && !cardRecognizer.activity.isFinishing()){
				if(cardRecognizer.progressDialog.isShowing())
					cardRecognizer.progressDialog.dismiss();
			}
			// Only the reference is dropped; the bitmap is not recycled here.
			if(cardRecognizer.bitmap != null && !cardRecognizer.bitmap.isRecycled())
				cardRecognizer.bitmap = null;
			
			if(cardRecognizer.recognized){
				RecCardManager.getInstance().setStatus(Status.SCAN_SUCCESS);
				RecCardManager.getInstance().setCardInfo(cardRecognizer.cardInfo);
				// The manager now holds the result, so this instance lets go of it.
				cardRecognizer.cardInfo = null;
				// Without an attached view, the result is dispatched and the capture activity
				// closed; with one, finishCapture reports the outcome instead.
				if(!RecCardManager.getInstance().getViewAttached()){
					RecCardManager.getInstance().dispatchResult();
					cardRecognizer.activity.finish();
				}else{
					RecCardManager.getInstance().finishCapture(true);
				}
			}else {
				RecCardManager.getInstance().setStatus(Status.SCAN_FAILED);
				if(!RecCardManager.getInstance().getViewAttached()){
					RecCardManager.getInstance().dispatchResult();
					cardRecognizer.activity.finish();
				}else{
					RecCardManager.getInstance().finishCapture(false);
				}
			}
		}
	}
}
