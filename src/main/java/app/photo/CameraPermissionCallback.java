/*
 * Camera permission listener that, when access is granted, starts a photo capture into outputFile
 * from the given activity; a denial does nothing, and owner is only stored.
 */
package app.photo;

import com.drarezo.base.BaseActivity;
import com.branoro.utils.TakePhotoUtil;
import com.branoro.web.bean.MideaCommonPluginImpl;

import java.io.File;

public class CameraPermissionCallback implements MideaCommonPluginImpl.OnPermissionListener {
    public final PhotoPicker owner;
    public final BaseActivity activity;
    public final File outputFile;

    public CameraPermissionCallback(PhotoPicker owner, BaseActivity activity, File outputFile) {
        this.owner = owner;
        this.activity = activity;
        this.outputFile = outputFile;
    }

    @Override
    public void callBack(boolean granted) {
        if(granted) {
            TakePhotoUtil.takePicture(activity, outputFile);
        }
    }
}
