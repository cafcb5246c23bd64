package com.branoro.web.finace.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.branoro.common.sdk.util.URL;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import dalravex.bankcard.BankScanActivity;
import dalravex.cardrec.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The ID card and bank card screens as the finance plugin opens them, each read from a picture from the album. */
@RunWith(RobolectricTestRunner.class)
public class CardScanTest {

    @Test
    public void idCardFrontIsReadFromItsPictureAndABlankPictureEndsWithoutResult() throws Exception {
        File result = new File(URL.CACHE_PATH, "EXIDCardResult");
        result.delete();
        IdCardActivity screen = openIdCard();
        pick(started(CaptureActivity.class), picture("姓名:张伟\n性别:男\n民族:汉\n出生:1949年12月31日\n"
                + "住址:北京市朝阳区 建国路1号\n公民身份号码:11010519491231002X"));
        waitFinished(screen);
        JSONObject card = new JSONObject(new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8));
        assertEquals("张伟", card.getString("name"));
        assertEquals("11010519491231002X", card.getString("code"));
        assertEquals(1, card.getInt("type"));
        assertTrue(card.getString("frontFullImg").startsWith("file:"));

        result.delete();
        screen = openIdCard();
        pick(started(CaptureActivity.class), picture(null));
        waitFinished(screen);
        assertFalse(result.exists());
    }

    @Test
    public void aBlankFieldOnTheCardLeavesTheNextFieldItsOwn() throws Exception {
        File result = new File(URL.CACHE_PATH, "EXIDCardResult");
        result.delete();
        IdCardActivity screen = openIdCard();
        pick(started(CaptureActivity.class), picture("姓名:张伟\n性别:男\n民族:\n出生:1949年12月31日\n"
                + "住址:北京市朝阳区建国路1号\n公民身份号码:11010519491231002X"));
        waitFinished(screen);
        JSONObject card = new JSONObject(new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8));
        assertEquals("", card.getString("nation"));
        assertEquals("北京市朝阳区建国路1号", card.getString("address"));
    }

    @Test
    public void bankCardNumberIsReadWhenItPassesLuhn() throws Exception {
        File result = new File(URL.CACHE_PATH, "EXBankCardInfo");
        result.delete();
        BankMainActivity screen = Robolectric.buildActivity(BankMainActivity.class,
                new Intent().putExtra("returnType", 1)).setup().get();
        BankScanActivity scan = started(BankScanActivity.class);
        pick(scan, picture("6222021001122334459"));
        assertFalse(scan.isFinishing());
        assertFalse(result.exists());
        pick(scan, picture("6222 0210 0112 2334 458"));
        waitFinished(screen);
        JSONObject card = new JSONObject(new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8));
        assertEquals("6222021001122334458", card.getString("Numbers"));
        assertTrue(scan.isFinishing());
    }

    private static IdCardActivity openIdCard() {
        return Robolectric.buildActivity(IdCardActivity.class, new Intent().putExtra("returnType", 1)).setup().get();
    }

    private static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the scanner's album button and answers the album with the picture. */
    private static void pick(Activity scanner, File picture) {
        ViewGroup content = scanner.findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        Intent album = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(scanner).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFinished(Activity screen) throws InterruptedException {
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
    }

    /** A card picture: the card's printed code holding text, or a blank card when text is null. */
    static File picture(String text) throws Exception {
        int size = 400;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, 0xFF000000);
                    }
                }
            }
        }
        File file = File.createTempFile("card", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
