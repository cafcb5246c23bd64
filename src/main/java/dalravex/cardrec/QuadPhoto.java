/*
 * Lets the user pick an image from the device, decodes it at a reduced size, and runs the native
 * ID-card recognizer on it to build a CardInfo of labelled text fields and their rectangles.
 * openPhoto launches the system picker, and photoRec(Intent) takes the picker's result Intent,
 * decodes the bitmap, shows a progress dialog and starts a worker thread that runs _photoRec. The
 * worker fills the shared fields mCardInfo and bSucceed and then posts an empty message. MyHandler
 * then dismisses the dialog, hands the result or failure to RecCardManager, and either finishes
 * the activity or notifies the custom callback. The static photoRec overload runs the same
 * recognition synchronously on the caller's thread and returns the CardInfo directly.
 */
package dalravex.cardrec;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

import java.lang.ref.WeakReference;

class QuadPhoto {

    private CaptureActivity mActivity;
    /**
     * Decoded picked image; set on the calling thread, read by the worker thread, and dropped by
     * MyHandler afterwards.
     */
    private Bitmap bitmap = null;
    private MyHandler mHandler;
    /**
     * Set by _photoRec on the worker thread and read by MyHandler only after the worker's message
     * arrives.
     */
    private boolean bSucceed;
    /**
     * Built by _photoRec, handed to RecCardManager and then set to null by MyHandler on success.
     */
    private CardInfo mCardInfo;
    /**
     * Shown by photoRec(Intent) just before the worker starts and dismissed by MyHandler;
     * getDialog exposes it and returns null until then.
     */
    private ProgressDialog pd;

    /**
     * Leaves mActivity and mHandler null, so openPhoto and photoRec(Intent) need the activity
     * constructor instead.
     */
    public QuadPhoto(){

    }

    public QuadPhoto(CaptureActivity activity) {
        mActivity = activity;
        // Created without an explicit Looper, so the handler binds to the constructing thread's
        // Looper and its callbacks run there; the handler holds only a weak reference back to this
        // object.
        mHandler = new MyHandler(this);
    }

    public void openPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picker result comes back through the activity's onActivityResult with request code
        // 0x1025.
        mActivity.startActivityForResult(intent, 0x1025);
    }

    /**
     * Synchronous recognition run on the worker thread; it writes its outcome to mCardInfo and
     * bSucceed rather than returning it. Only the ID-card type is handled; for any other type
     * neither field is touched.
     */
    private void _photoRec(Bitmap bm) {
        byte[] obtainBuffer = new byte[4096];
        int[] rect = new int[16];
        int[] bb = new int[16 * 4];
        // Configures extraction with mode 7 and the manager's margin before recognition; the
        // static overload uses a fixed margin of 10 instead.
        DALRAVEXEngine.nativeSetExtractImageMode2(7, RecCardManager.getInstance().getMargin());
        Bitmap faceImg = null;
        switch (RecCardManager.getInstance().getmCardType()) {
            case DALRAVEXCardTypeIDCARD:
                Bitmap outimg = DALRAVEXEngine.nativeRecoIDCardStillImageV2(bm, 0, 1, obtainBuffer, 4096, bb, rect);
                // The engine reports the number of result bytes written into obtainBuffer in
                // rect[0]; zero or less means nothing was recognized.
                int reslen = rect[0];
                if (reslen > 0) {
                    mCardInfo = new CardInfo();
                    // 1000 is the card type code this class assigns to ID-card results, in both
                    // recognition paths.
                    mCardInfo.cardType = 1000;
                    EXIDCardResult idResult = EXIDCardResult.decode(obtainBuffer, reslen);
                    if (idResult != null) {
                        idResult.setRects(bb);
                        // Chooses whether the full picked bitmap or the engine's output image is
                        // passed as the first setBitmap argument; the output image is always
                        // passed as the second.
                        if (RecCardManager.getInstance().isPhotoRecUseOriginalImg()) {
                            idResult.setBitmap(bm, outimg);
                        } else {
                            idResult.setBitmap(outimg, outimg);
                        }

                        // type 1 adds the personal fields and face region, and type 2 adds the
                        // office and validity fields. Any other type adds no items but is still
                        // counted as success.
                        mCardInfo.pageType = idResult.type;
                        mCardInfo.cardImg = idResult.stdCardIm;
                        mCardInfo.kernelImg = idResult.kernelImg;
                        if (idResult.type == 1) {
                            RecoItem nameItem = new RecoItem();
                            nameItem.ItemID = 1001;
                            nameItem.KeyWord = "姓名";
                            nameItem.OCRText = idResult.name;
                            // Rectangles are stored as "left,top,right,bottom" strings; for
                            // example, a Rect(10,20,110,60) becomes "10,20,110,60".
                            nameItem.rect = idResult.rtName.left + "," + idResult.rtName.top + "," + idResult.rtName.right + "," + idResult.rtName.bottom;
                            mCardInfo.itemArray.add(nameItem);
                            RecoItem SexItem = new RecoItem();
                            SexItem.ItemID = 1002;
                            SexItem.KeyWord = "性别";
                            SexItem.OCRText = idResult.sex;
                            SexItem.rect = idResult.rtSex.left + "," + idResult.rtSex.top + "," + idResult.rtSex.right + "," + idResult.rtSex.bottom;
                            mCardInfo.itemArray.add(SexItem);
                            RecoItem nationItem = new RecoItem();
                            nationItem.ItemID = 1003;
                            nationItem.KeyWord = "民族";
                            nationItem.OCRText = idResult.nation;
                            nationItem.rect = idResult.rtNation.left + "," + idResult.rtNation.top + "," + idResult.rtNation.right + "," + idResult.rtNation.bottom;
                            mCardInfo.itemArray.add(nationItem);
                            RecoItem addressItem = new RecoItem();
                            addressItem.ItemID = 1005;
                            addressItem.KeyWord = "住址";
                            addressItem.OCRText = idResult.address;
                            addressItem.rect = idResult.rtAddress.left + "," + idResult.rtAddress.top + "," + idResult.rtAddress.right + "," + idResult.rtAddress.bottom;
                            mCardInfo.itemArray.add(addressItem);
                            RecoItem idnumItem = new RecoItem();
                            idnumItem.ItemID = 1006;
                            idnumItem.KeyWord = "公民身份号码";
                            idnumItem.OCRText = idResult.cardnum;
                            idnumItem.rect = idResult.rtIDNum.left + "," + idResult.rtIDNum.top + "," + idResult.rtIDNum.right + "," + idResult.rtIDNum.bottom;
                            mCardInfo.itemArray.add(idnumItem);
                            RecoItem birthItem = new RecoItem();
                            birthItem.ItemID = 1004;
                            birthItem.KeyWord = "出生日期";
                            // The birth item is the only one in this branch that is given no rect.
                            birthItem.OCRText = idResult.birth;
                            mCardInfo.itemArray.add(birthItem);

                            RecoItem faceItem = new RecoItem();
                            faceItem.ItemID = 1007;
                            faceItem.KeyWord = "人脸区域";
                            // The face item carries only a region, so its text is empty.
                            faceItem.OCRText = "";
                            faceItem.rect = idResult.rtFace.left + "," + idResult.rtFace.top + "," + idResult.rtFace.right + "," + idResult.rtFace.bottom;
                            mCardInfo.itemArray.add(faceItem);

                            try {
                                // Crops the face from kernelImg. An out-of-bounds or empty
                                // rectangle, or a null kernelImg, throws; that exception is caught
                                // so recognition still counts as success, just with a null
                                // faceImg.
                                faceImg = Bitmap.createBitmap(idResult.kernelImg, idResult.rtFace.left, idResult.rtFace.top,
                                        idResult.rtFace.width(), idResult.rtFace.height());
                            } catch (Exception e) {
                                faceImg = null;
                            }
                            mCardInfo.faceImg = faceImg;

                        } else if (idResult.type == 2) {
                            RecoItem officeItem = new RecoItem();
                            officeItem.ItemID = 1008;
                            officeItem.KeyWord = "签发机关";
                            officeItem.OCRText = idResult.office;
                            officeItem.rect = idResult.rtOffice.left + "," + idResult.rtOffice.top + "," + idResult.rtOffice.right + "," + idResult.rtOffice.bottom;
                            mCardInfo.itemArray.add(officeItem);

                            RecoItem validityItem = new RecoItem();
                            validityItem.ItemID = 1009;
                            validityItem.KeyWord = "有效日期";
                            validityItem.OCRText = idResult.validdate;
                            validityItem.rect = idResult.rtValid.left + "," + idResult.rtValid.top + "," + idResult.rtValid.right + "," + idResult.rtValid.bottom;
                            mCardInfo.itemArray.add(validityItem);
                        }
                        // Success requires both a positive result length and a non-null decode.
                        bSucceed = true;
                    }

                }
                else bSucceed = false;
                break;
        }

    }

    /**
     * Two-pass decode: the first pass reads only the image size, and the second decodes pixels at
     * a reduced scale. The stream is opened again for the second pass because the first pass
     * consumes it.
     */
    public void photoRec(Intent data) {

        Uri uri = data.getData();
        ContentResolver cr = mActivity.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            //inJustDecodeBounds为true时只读取图片尺寸，不为bitmap分配内存
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);

            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;  //默认不压缩
            DebugLog.w(" width: " + width + " heigth:" + height);
            // Despite its name, maxSize is the shorter side. For 3024x4032 it is 3024, which is
            // above 2000, so the sample size is (int)3.024 = 3. Images whose shorter side is at
            // most 2000 keep a sample size of 1.
            int maxSize = Math.min(height, width);
            if (maxSize > 2000) {
                inSampleSize = (int) ((float) maxSize / 1000.0f);
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
            DebugLog.w("size: " + bitmap.getByteCount() + " width: " + bitmap.getWidth() + " heigth:" + bitmap.getHeight() + "inSampleSize:" + inSampleSize);
            if(bitmap == null) return;

            // The final argument makes the dialog cancelable; cancelling only hides it, and the
            // worker and handler still run.
            pd = ProgressDialog.show(mActivity, null, "正在识别，请稍候", false, true);
            new Thread() {
                public void run() {
                    _photoRec(bitmap);
                    // MyHandler ignores the message code and reacts to any message.
                    mHandler.sendEmptyMessage(0);
                }
            }.start();

        } catch (Exception e) {
            // If opening or decoding the stream throws, the error is only logged: no dialog, no
            // worker and no handler callback follow.
            DebugLog.e(e.getMessage());
        }
    }

  /**
   * Same recognition as _photoRec but run synchronously on the caller's thread. It takes the card
   * type from the argument, uses a fixed margin of 10 and does not set kernelImg. It returns null
   * when nothing is recognized or the type is not an ID card, and a CardInfo with no items when
   * decoding the result fails.
   */
  public static  CardInfo photoRec(Bitmap bm,RecCardManager.cardType type) {
      byte[] obtainBuffer = new byte[4096];
      int[] rect = new int[16];
      int[] bb = new int[16 * 4];
      DALRAVEXEngine.nativeSetExtractImageMode2(7, 10);
      CardInfo cardInfo = null;
      switch (type) {
          case DALRAVEXCardTypeIDCARD:
              Bitmap outimg = DALRAVEXEngine.nativeRecoIDCardStillImageV2(bm, 0, 1, obtainBuffer, 4096, bb, rect);
              int reslen = rect[0];
              if (reslen > 0) {
                  cardInfo = new CardInfo();
                  EXIDCardResult idResult = null;
                  cardInfo.cardType = 1000;
                  idResult = EXIDCardResult.decode(obtainBuffer,reslen);
                  if(idResult!=null){
                      idResult.setRects(bb);
                      if (RecCardManager.getInstance().isPhotoRecUseOriginalImg()) {
                          idResult.setBitmap(bm, outimg);
                      } else {
                          idResult.setBitmap(outimg, outimg);
                      }

                      cardInfo.pageType = idResult.type;
                      cardInfo.cardImg = idResult.stdCardIm;
                      if (idResult.type == 1) {
                          RecoItem nameItem = new RecoItem();
                          nameItem.ItemID = 1001;
                          nameItem.KeyWord = "姓名";
                          nameItem.OCRText = idResult.name;
                          nameItem.rect= idResult.rtName.left+","+idResult.rtName.top+","+idResult.rtName.right+","+idResult.rtName.bottom;
                          cardInfo.itemArray.add(nameItem);
                          RecoItem SexItem = new RecoItem();
                          SexItem.ItemID = 1002;
                          SexItem.KeyWord = "性别";
                          SexItem.OCRText = idResult.sex;
                          SexItem.rect= idResult.rtSex.left+","+idResult.rtSex.top+","+idResult.rtSex.right+","+idResult.rtSex.bottom;
                          cardInfo.itemArray.add(SexItem);
                          RecoItem nationItem = new RecoItem();
                          nationItem.ItemID = 1003;
                          nationItem.KeyWord = "民族";
                          nationItem.OCRText = idResult.nation;
                          nationItem.rect= idResult.rtNation.left+","+idResult.rtNation.top+","+idResult.rtNation.right+","+idResult.rtNation.bottom;
                          cardInfo.itemArray.add(nationItem);
                          RecoItem addressItem = new RecoItem();
                          addressItem.ItemID = 1005;
                          addressItem.KeyWord = "住址";
                          addressItem.OCRText = idResult.address;
                          addressItem.rect= idResult.rtAddress.left+","+idResult.rtAddress.top+","+idResult.rtAddress.right+","+idResult.rtAddress.bottom;
                          cardInfo.itemArray.add(addressItem);
                          RecoItem idnumItem = new RecoItem();
                          idnumItem.ItemID = 1006;
                          idnumItem.KeyWord = "公民身份号码";
                          idnumItem.OCRText = idResult.cardnum;
                          idnumItem.rect= idResult.rtIDNum.left+","+idResult.rtIDNum.top+","+idResult.rtIDNum.right+","+idResult.rtIDNum.bottom;
                          cardInfo.itemArray.add(idnumItem);
                          RecoItem birthItem = new RecoItem();
                          birthItem.ItemID = 1004;
                          birthItem.KeyWord = "出生日期";
                          birthItem.OCRText = idResult.birth;
                          cardInfo.itemArray.add(birthItem);

                          RecoItem faceItem = new RecoItem();
                          faceItem.ItemID = 1007;
                          faceItem.KeyWord = "人脸区域";
                          faceItem.OCRText = "";
                          faceItem.rect= idResult.rtFace.left+","+idResult.rtFace.top+","+idResult.rtFace.right+","+idResult.rtFace.bottom;
                          cardInfo.itemArray.add(faceItem);
                          Bitmap faceImg = null;
                          try {
                              faceImg = Bitmap.createBitmap(idResult.kernelImg, idResult.rtFace.left, idResult.rtFace.top,
                                      idResult.rtFace.width(), idResult.rtFace.height());
                          } catch (Exception e) {
                              faceImg = null;
                          }
                          cardInfo.faceImg = faceImg;

                      } else if (idResult.type == 2) {
                          RecoItem officeItem = new RecoItem();
                          officeItem.ItemID = 1008;
                          officeItem.KeyWord = "签发机关";
                          officeItem.OCRText = idResult.office;
                          officeItem.rect= idResult.rtOffice.left+","+idResult.rtOffice.top+","+idResult.rtOffice.right+","+idResult.rtOffice.bottom;
                          cardInfo.itemArray.add(officeItem);

                          RecoItem validityItem = new RecoItem();
                          validityItem.ItemID = 1009;
                          validityItem.KeyWord = "有效日期";
                          validityItem.OCRText = idResult.validdate;
                          validityItem.rect= idResult.rtValid.left+","+idResult.rtValid.top+","+idResult.rtValid.right+","+idResult.rtValid.bottom;
                          cardInfo.itemArray.add(validityItem);
                      }
                  }

              }
              break;
      }
     return cardInfo;
    }

    public ProgressDialog getDialog() {
        return pd;
    }

    /**
     * Delivers the worker's completion back to the handler's thread without the pending message
     * keeping QuadPhoto reachable.
     */
    private static class MyHandler extends Handler {

        private WeakReference<QuadPhoto> weakReference;

        public MyHandler(QuadPhoto quadPhoto) {
            weakReference = new WeakReference<QuadPhoto>(quadPhoto);
        }

        /**
         * Runs its logic after the default dispatch for every message this handler receives.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            QuadPhoto photo = weakReference.get();
            // The QuadPhoto was already collected, so there is nobody to report to.
            if (photo == null)
                return;

            // Skips dismissing when there is no activity or it is already finishing.
            if (photo.mActivity != null && !photo.mActivity.isFinishing()) {
                if (photo.pd.isShowing())
                    photo.pd.dismiss();
            }
            if (photo.bitmap != null && !photo.bitmap.isRecycled()) {
                // Drops the reference so the bitmap can be collected; it is not recycled here.
                photo.bitmap = null;
            }

            if(photo.bSucceed) {
                RecCardManager.getInstance().setStatus(Status.SCAN_SUCCESS);
                RecCardManager.getInstance().setResult(photo.mCardInfo);
                // Cleared after handing off, so RecCardManager owns the result.
                photo.mCardInfo = null;
                // In non-custom mode the listener is notified and the capture activity is closed;
                // in custom mode the activity stays open and the listener receives the success
                // flag.
                if (!RecCardManager.getInstance().isCustom()) {
                    RecCardManager.getInstance().nativeOnDetected();
                    photo.mActivity.finish();
                } else {
                    RecCardManager.getInstance().customNativeOnDetected(true);
                }
            } else {
                RecCardManager.getInstance().setStatus(Status.SCAN_FAILED);
                if (!RecCardManager.getInstance().isCustom()) {
                    RecCardManager.getInstance().nativeOnDetected();
                    photo.mActivity.finish();
                } else {
                    RecCardManager.getInstance().customNativeOnDetected(false);
                }
            }
        }
    }



}
