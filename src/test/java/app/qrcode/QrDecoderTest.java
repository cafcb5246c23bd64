package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.branoro.brcode.activity.ScanFragment;
import com.branoro.brcode.encode.QRCodeEncoder;
import com.branoro.brcode.result.AnalyzeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** A picture holding a QR code (as the app draws its own) is read back; a picture without one is reported as a miss. */
@RunWith(RobolectricTestRunner.class)
public class QrDecoderTest {

    private Result found;
    private int failures;

    private final AnalyzeCallback callback = new AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, Result result) {
            found = result;
        }

        @Override
        public void onAnalyzeFailed(Bitmap bitmap) {
            failures++;
        }

        @Override
        public boolean onActivityResult(ScanFragment fragment, int requestCode, int resultCode, Intent data) {
            return false;
        }
    };

    @Test
    public void decodesTheQrCodeOfABitmap() throws Exception {
        Intent encode = new Intent();
        encode.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        encode.putExtra("ENCODE_DATA", "https://example.org/app?id=42");
        Bitmap bitmap = new QRCodeEncoder(RuntimeEnvironment.getApplication(), encode, 300, false).encodeAsBitmap();

        QrDecoder.analyzeBitmap(bitmap, callback);

        assertEquals(0, failures);
        assertEquals("https://example.org/app?id=42", found.getText());
        assertEquals(BarcodeFormat.QR_CODE, found.getBarcodeFormat());
    }

    @Test
    public void reportsAMissForABitmapWithoutCode() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        QrDecoder.analyzeBitmap(blank, callback);

        assertNull(found);
        assertEquals(1, failures);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportsAMissForAFileThatIsNoPicture() throws Exception {
        File note = File.createTempFile("note", ".txt");
        Files.write(note.toPath(), "no picture".getBytes());

        QrDecoder.analyzeFile(note.getPath(), callback);

        assertNull(found);
        assertEquals(1, failures);
    }
}
