// Stand-in for the card SDK's native recognition engine (dalravex.exocrengine.DALRAVEXEngine, a
// native library, not served): the still-picture calls the app makes. It cannot read printed text;
// it reads the card's fields from the code printed on the card (a QR code, through ZXing), whose
// lines name each field as the card prints it ("姓名:...", "性别:...", "民族:...", "出生:...",
// "住址:...", "公民身份号码:..." on the front; "签发机关:...", "有效期限:..." on the back). A front
// whose citizen number fails its check digit (GB 11643) is not a card. The fields go out in the
// engine's result buffer (label byte, GBK text, space; EXIDCardResult.decode), the length in
// resultBuff[0] (0: no card), every field box set to the code's box.
package dalravex.exocrengine;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class DALRAVEXEngine {
    private static final String[] FIELDS = {"公民身份号码", "姓名", "性别", "民族", "住址", "出生", "签发机关", "有效期限"};
    static int extractMode;
    static int extractLevel;

    public static void nativeSetExtractImageMode(int mode) {
        extractMode = mode;
    }

    public static void nativeSetExtractImageMode2(int mode, int level) {
        extractMode = mode;
        extractLevel = level;
    }

    public static Bitmap nativeRecoIDCardStillImageV2(Bitmap in, int tryRotate, int bWantImg, byte[] result,
                                                      int maxSize, int[] rects, int[] resultBuff) {
        resultBuff[0] = 0;
        if (in == null) {
            return null;
        }
        int width = in.getWidth();
        int height = in.getHeight();
        int[] pixels = new int[width * height];
        in.getPixels(pixels, 0, width, 0, 0, width, height);
        Result code;
        try {
            code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
        } catch (Exception e) {
            return null;
        }
        String[] values = new String[FIELDS.length];
        for (String line : code.getText().split("\n")) {
            int colon = line.indexOf(':');
            for (int f = 0; colon > 0 && f < FIELDS.length; f++) {
                if (FIELDS[f].equals(line.substring(0, colon).trim())) {
                    values[f] = line.substring(colon + 1).trim();
                }
            }
        }
        boolean front = values[1] != null && values[0] != null && citizenNumberValid(values[0]);
        boolean back = values[6] != null;
        if (!front && !back) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Charset gbk = Charset.forName("GBK");
        for (int f = 0; f < FIELDS.length; f++) {
            if (values[f] != null && (front ? f < 6 : f >= 6)) {
                out.write(0x21 + f);
                byte[] text = values[f].replace(' ', '\u3000').getBytes(gbk);
                out.write(text, 0, text.length);
                out.write(' ');
            }
        }
        if (out.size() > maxSize) {
            return null;
        }
        System.arraycopy(out.toByteArray(), 0, result, 0, out.size());
        float left = width, top = height, right = 0, bottom = 0;
        for (ResultPoint p : code.getResultPoints()) {
            left = Math.min(left, p.getX());
            top = Math.min(top, p.getY());
            right = Math.max(right, p.getX());
            bottom = Math.max(bottom, p.getY());
        }
        for (int r = 0; r + 3 < rects.length; r += 4) {
            rects[r] = (int) left;
            rects[r + 1] = (int) top;
            rects[r + 2] = (int) right;
            rects[r + 3] = (int) bottom;
        }
        resultBuff[0] = out.size();
        return in;
    }

    /** GB 11643: 17 digits weighted 2^(17-i) mod 11, then the check character. */
    static boolean citizenNumberValid(String number) {
        if (!number.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }
}
