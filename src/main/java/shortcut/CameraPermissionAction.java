package shortcut;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.functions.Action;

/** Closes the launch screen once the scan shortcut's permission request has ended either way. */
public class CameraPermissionAction implements Action {
    private final FragmentActivity activity;
    private final Context context;

    public CameraPermissionAction(FragmentActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
