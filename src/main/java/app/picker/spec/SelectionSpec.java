/*
 * Holds picker settings as public fields on one process-wide instance. create() restores the
 * defaults from reset() and returns that same instance, so any reference taken earlier sees the
 * new values, while getInstance() returns it without resetting. The query methods work out
 * selection rules from the fields. startEditImage launches an editor through an intent whose
 * action is built from the app's package name.
 */
package app.picker.spec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.drarezo.matisse.MimeType;
import com.drarezo.matisse.R;

import app.picker.core.SelectionCallback;
import app.picker.core.CaptureConfig;
import app.picker.filter.Filter;
import app.picker.glide.GlideImageEngine;
import app.picker.image.ImageEngine;

import java.util.List;
import java.util.Set;

public final class SelectionSpec {
    /**
     * Request code that startEditImage passes to startActivityForResult, so the editor's result
     * comes back to the activity's onActivityResult under this code.
     */
    public static final int REQUEST_EDIT_IMAGE = 1001;
    public Set<MimeType> mimeTypes;

    public boolean showPreview;

    public int selectionMode;

    public SelectionCallback selectionListener;

    public CaptureConfig captureConfig;


    public boolean hasScreenOrientation() {
        // SCREEN_ORIENTATION_UNSPECIFIED is -1, which reset() also sets, so after reset this returns
        // false.
        return screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static final class SpecHolder {
        /**
         * Created when SpecHolder is first used, which is the first getInstance call; JVM class
         * initialization makes this happen exactly once.
         */
        public static final SelectionSpec INSTANCE = new SelectionSpec();

        public static SelectionSpec getInstance() {
            return INSTANCE;
        }
    }

    public static SelectionSpec getInstance() {
        return SpecHolder.getInstance();
    }

    private SelectionSpec() {
    }

    public static SelectionSpec create() {
        SelectionSpec spec = getInstance();
        spec.reset();
        return spec;
    }

    /**
     * Fields not set here, such as restoreState, selectionListener and captureConfig, keep the
     * value they had before create().
     */
    private void reset() {
        mimeTypes = null;
        countable = true;
        maxSelectable = 3;
        imageFilterEnabled = false;
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        previewEnabled = false;
        capturePhoto = false;
        captureStrategy = null;
        imageEngine = new GlideImageEngine();
        themeResId = R.style.Matisse_Zhihu;
        thumbnailScale = 0.5f;
        filters = null;
        selectionMode = 1;
        keepState = false;
        videoDurationLimit = 0;
        videoCaptureEnabled = false;
        previewMode = 0;
        cropMode = 0;
        showPreview = true;
        label = "";
        enableEdit = false;
        autoHideToolbar = false;
        fileProvider = null;
        enableCamera = false;
        maxVideoSize = Integer.MAX_VALUE;
        minSelectable = 0;
        minFileBytes = 0;
    }

    public boolean restoreState;
    public ResultInfo captureStrategy;
    public int maxSelectable;
    public boolean imageFilterEnabled;
    public int screenOrientation;
    public boolean previewEnabled;
    public boolean capturePhoto;
    public boolean keepState;
    public boolean videoCaptureEnabled;
    public boolean countable;
    public float thumbnailScale;
    /* Default Interface style. */
    @StyleRes
    public int themeResId;
    public ImageEngine imageEngine;
    public List<Filter> filters;
    public long videoDurationLimit;
    public int previewMode;
    public String label;
    public String fileProvider;
    public boolean enableCamera;
    public int maxVideoSize;
    public int minSelectable;
    public long minFileBytes;


    public boolean isImageOnly() {
        // The flag is checked first, so mimeTypes is read only when image filtering is enabled;
        // after that, every configured type must be an image type.
        return (imageFilterEnabled
                && MimeType.ofImage().containsAll(mimeTypes));
    }

    public boolean isVideoOnly() {
        return (imageFilterEnabled
                && MimeType.ofVideo().containsAll(mimeTypes));
    }

    public boolean isSingleSelection() {
        // && binds tighter than ||, so this reads !previewEnabled && (selectionMode == 1 ||
        // (previewMode == 1 && cropMode == 1)). With the reset defaults (previewEnabled false,
        // selectionMode 1) it returns true.
        return !previewEnabled &&
                (selectionMode == 1
                || previewMode == 1
                && cropMode == 1);
    }

    public int cropMode;
    public boolean autoHideToolbar;
    public boolean enableEdit;

    public void startEditImage(@NonNull Activity activity, @NonNull String imageUrl) {
        Intent intent = getEditImageIntent(activity);
        // The editor receives the image as a string under IMAGE_URI and the done-button label
        // under EXTRA_IMAGE_DONE_TEXT, taken from this app's resources.
        intent.putExtra("IMAGE_URI", imageUrl);
        intent.putExtra("EXTRA_IMAGE_DONE_TEXT", activity.getString(R.string.action_done));
        activity.startActivityForResult(intent, REQUEST_EDIT_IMAGE);

    }

    /**
     * 获取编辑图片的Intent
     *
     * @param context Context
     * @return Intent
     */
    public Intent getEditImageIntent(@NonNull Context context) {
        // The action is the package name plus ".EditImage", so com.example.app gives
        // com.example.app.EditImage. An activity that declares this action must exist, or
        // startActivityForResult throws ActivityNotFoundException.
        String activityAction = context.getPackageName() + ".EditImage";
        Intent intent = new Intent(activityAction);
        return intent;
    }
}
