package shortcut;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.connect.R;
import com.drarezo.util.ToastUtils;

import io.reactivex.functions.Consumer;

/** The scan shortcut's camera permission answer: granted opens the scanner, refused says why. */
public class CameraPermissionConsumer implements Consumer<Boolean> {
    private final FragmentActivity activity;

    public CameraPermissionConsumer(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            activity.startActivity(new Intent(activity, CaptureActivity.class));
        } else {
            ToastUtils.showShort(activity, R.string.permission_camera_failed);
        }
    }
}
