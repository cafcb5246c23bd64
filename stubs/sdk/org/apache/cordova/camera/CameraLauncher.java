// Stand-in for cordova-plugin-camera's CameraLauncher (not served): the picture options a page passes
// (quality, destination type, source type, size, encoding) and picking an image from the gallery,
// answered as a Base64 string (destination 0) or as the picture's URI. Taking a picture is the app's
// own McCameraLauncher; any other action is unknown here.
package org.apache.cordova.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class CameraLauncher extends CordovaPlugin {
    private static final int PICK_IMAGE = 0x40;

    public CallbackContext callbackContext;
    protected int mQuality;
    protected int destType;
    protected int srcType;
    protected int targetWidth;
    protected int targetHeight;
    protected int encodingType;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** Reads the options in the order the page's camera call passes them. */
    protected void picParams(JSONArray args) throws JSONException {
        mQuality = args.getInt(0);
        destType = args.getInt(1);
        srcType = args.getInt(2);
        targetWidth = args.getInt(3);
        targetHeight = args.getInt(4);
        encodingType = args.getInt(5);
    }

    /** Lets the user pick an image; the answer goes to the callback from onActivityResult. */
    public void getImage(int srcType, int destType, int encodingType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        cordova.startActivityForResult(this, intent, PICK_IMAGE + destType);
    }

    /** The picture's file URI when it is a file on this device, else null. */
    protected String getLastUri(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null && new File(uri.getPath()).exists()) {
            return uri.toString();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != PICK_IMAGE && requestCode != PICK_IMAGE + 1) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) {
            callbackContext.error("No image was picked");
            return;
        }
        Uri uri = intent.getData();
        if (requestCode == PICK_IMAGE) {
            try (InputStream in = cordova.getActivity().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                callbackContext.success(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else {
            callbackContext.success(uri.toString());
        }
    }
}
