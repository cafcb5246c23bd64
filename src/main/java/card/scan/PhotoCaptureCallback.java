/*
 * Handles a captured still picture by decoding the bytes into an ARGB_8888 bitmap, asking the
 * native engine to detect a card quadrilateral, and storing a non-zero result in RecCardManager.
 * It then posts the bitmap to the activity's handler under a message id resolved by name.
 * setActivity must be called before each picture, because onPictureTaken clears activity after one
 * use and ignores pictures while it is null. Two static helpers convert a bitmap to one gray byte
 * per pixel and write bytes to a timestamped file under external DCIM.
 */
package card.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import dalravex.cardrec.CaptureActivity;
import dalravex.cardrec.RecCardManager;
import dalravex.exocrengine.DALRAVEXEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public final class PhotoCaptureCallback implements Camera.PictureCallback{

    public static final String TAG = PreviewCallbackHandler.class.getSimpleName();

    public CaptureActivity activity = null;
    public void setActivity(CaptureActivity instance){
        activity = instance;
    }
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if(activity != null){
            activity.stopPb();

            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            Bitmap  bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, ops);
            LogUtil.debug("pic-width:" + bitmap.getWidth() + "pic-height:" + bitmap.getHeight());
            // Eight values filled by the engine; when all are zero, the check below skips the
            // update and RecCardManager keeps any earlier coordinates.
            double[] a = new double[8];
            DALRAVEXEngine.nativeDetectCardQuadStill(bitmap, a,1000);
            LogUtil.debug("a[0]:" + a[0] + "\n" + "a[1]:" + a[1] + "\n"+ "a[2]:" + a[2] + "\n"+ "a[3]:" + a[3] + "\n"+ "a[4]:" + a[4] + "\n"+ "a[5]:" + a[5] + "\n"+ "a[6]:" + a[6] + "\n"+ "a[7]:" + a[7]);
            // if card is not detected, the data remains zero.
            if ( (a[0]!=0) || (a[1]!=0) || (a[2]!=0) || (a[3]!=0) ||
                 (a[4]!=0) || (a[5]!=0) || (a[6]!=0) || (a[7]!=0) ){
                RecCardManager.getInstance().setPointCoords(a);
            }
            if(data != null){
                // The message id is looked up by resource name at run time, and the bitmap travels
                // as the message object.
                Message message = Message.obtain(activity.getHandler(), ResourceUtil.getIdentifier(RecCardManager.getInstance().getLastResult(), "id", "decode_succeeded"), bitmap);
                message.sendToTarget();
            } else {
                // This failure message is sent only when the success message was not sent.
                Message message = Message.obtain(activity.getHandler(), ResourceUtil.getIdentifier(RecCardManager.getInstance().getLastResult(), "id", "decode_failed"));
                message.sendToTarget();
            }
            activity = null;

        }
    }

    /**
     * data must hold at least width*height bytes, and bitmap must be at least width by height;
     * pixels are read row-major with stride width, so index i equals y*width+x.
     */
    public static void convertToGrayscale(Bitmap bitmap, byte[]data, int width, int height) {
        int size = width*height;
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[i];
                // Alpha is masked off, and the weights 0.3, 0.59 and 0.11 sum to 1, so gray stays
                // within 0..255; R=100, G=50, B=0 gives 30+29.5+0=59.5, truncated to 59.
                int R = (p & 0xff0000) >> 16;
                int G = (p & 0xff00) >> 8;
                int B = p & 0xff;
                // The byte cast keeps the low 8 bits, so grays above 127 read back negative unless
                // masked with 0xff.
                byte gray = (byte)(0.3*R + 0.59*G + 0.11*B);
                data[i] = gray;
                i++;
            }
        }
    }

    public static String saveJpeg(byte[] data){
        // A timestamp with one-second resolution names the file, so two saves within the same
        // second use the same path.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String format = simpleDateFormat.format(new Date());
        final String filePath = Environment.getExternalStorageDirectory() + File.separator
                        + Environment.DIRECTORY_DCIM + File.separator + format + ".jpg";
        // Errors are only printed; the path is returned whether or not the write succeeded.
        try {
            File file = new File(filePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }
}
