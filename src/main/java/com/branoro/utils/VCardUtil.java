/*
 * Helpers for contact QR codes. createVcardData packs contact fields into an Intent whose
 * ENCODE_DATA bundle uses the ContactsContract insert keys, and createVcard2DCode hands such an
 * Intent to QRCodeEncoder to get a Bitmap. create2DCode instead encodes a plain string directly
 * with ZXing, and completeWidth converts a dp size to pixels.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.drarezo.base.annotation.McAspect;
import com.branoro.brcode.encode.QRCodeEncoder;

/**
 * 二维码相关辅助类
 */
public class VCardUtil {

    /**
     * Writes every field, phone numbers and email included, to the error log under an empty tag.
     */
    public static void logVcardInfo(String name, String org, String jobTitle, String phone, String worldPhone, String emailAddress, String jid) {
        String logInfo = "FN : " + name
                + " ORG : " + org
                + " TITLE : " + jobTitle
                + " Work Phone : " + phone
                + " PHONE : " + worldPhone
                + " EMAIL : " + emailAddress
                + " JID : " + jid;
        Log.e("", logInfo);
    }

    /**
     * 创建名片二维码intent
     */
    @McAspect
    public static Intent createVcardData(String name, String org, String jobTitle, String phone, String worldPhone, String emailAddress, String jid) {
        // worldPhone is stored as the primary number with type mobile, and phone as the secondary
        // number with type work mobile; the jid goes under the non-standard X-IDENTITY key.
        Intent intent = new Intent();
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
        intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Intents.Insert.NAME, name);
        bundle.putString(ContactsContract.Intents.Insert.COMPANY, org);
        bundle.putString(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);
        bundle.putString(ContactsContract.Intents.Insert.PHONE, worldPhone);
        bundle.putInt(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

        bundle.putString(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
        bundle.putInt(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);

        bundle.putString(ContactsContract.Intents.Insert.EMAIL, emailAddress);
        bundle.putString("X-IDENTITY", jid);
        intent.putExtra("ENCODE_DATA", bundle);
        return intent;
    }

    /**
     * Converts dp to pixels with the display density and truncates; for example 50 dp at density
     * 2.75 gives 137.5, returned as 137.
     */
    public static int completeWidth(int dp, Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics());
    }

    public static Bitmap create2DCode(String vcardString, int width) throws WriterException {
        Bitmap bitmap;
        int QR_WIDTH = width;
        int QR_HEIGHT = width;
        MultiFormatWriter writer = new MultiFormatWriter();
        // ZXing can return a matrix larger than requested, so the bitmap size below comes from the
        // matrix rather than from width.
        BitMatrix matrix = writer.encode(vcardString, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Rows are walked by i and columns by j, so matrix.get takes x as j and y as i,
                // and the pixel lands at i*w+j; with w 200, row 2 column 5 is index 405. Set
                // modules become opaque black, and the rest stay 0, which is fully transparent
                // rather than white.
                if (matrix.get(j, i)) {
                    rawData[i * w + j] = 0xff000000;
                }
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }


    /**
     * 生成名片二维码图片
     *
     * @param context   上下文
     * @param vcardData 二维码内容数据
     * @param width     生成分辨率
     * @return Bitmap
     */
    public static Bitmap createVcard2DCode(Context context, Intent vcardData, int width) throws WriterException {
        QRCodeEncoder encoder = new QRCodeEncoder(context, vcardData, width, true);
        Bitmap bitmap = encoder.encodeAsBitmap();
        // A null result is only logged and is still returned, so callers must check for null.
        if (bitmap == null) {
            Log.e("", "Could not encode barcode");
        }
        return bitmap;
    }
}
