/*
 * Starts a liveness session. It stores the request model in a static field, initialises storage,
 * hands the action sequence to SolreVanActivity and builds the launch intent. When the device fake
 * check is enabled, it runs before launch. The intent is then started directly if camera
 * permission is granted, or passed to PermissionActivity with the permission list otherwise. A
 * default model built in the static initialiser means getRequestModel returns a model even before
 * startLiving.
 */
package app.calteren.detect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.pelnerex.ai.finance.solrevan.ActionStyle;
import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.pelnerex.ai.finance.solrevan.PermissionActivity;
import com.pelnerex.ai.finance.solrevan.model.FaceLivingRequestModel;
import com.pelnerex.ai.sdk.lib.antifake.FakeCheck;

import java.util.ArrayList;
import java.util.List;

import solrevan.sdk.core.detect.liveness.storage.SolreVanStorage;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 活体检测启动器（单例）
 * 负责初始化活体检测模块，检查相机权限并启动检测Activity
 */
public final class SolreVanLauncher{

    public static final SolreVanLauncher instance;
    @NotNull
    public static FaceLivingRequestModel requestModel;

    /**
     * Stores the request model, prepares storage and the action sequence, then starts
     * SolreVanActivity directly or through PermissionActivity when camera permission is missing.
     */
    public final void startLiving(@NotNull Context context, @NotNull List<? extends ActionStyle> actionSequence, @NotNull FaceLivingRequestModel requestModel, @Nullable String orderNumber) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(actionSequence, "actionSequence");
        Intrinsics.checkNotNullParameter(requestModel, "requestModel");
        // Stored before the activity is started, so code reading getRequestModel afterwards sees
        // this call's model.
        SolreVanLauncher.requestModel = requestModel;
        SolreVanStorage storage = SolreVanStorage.INSTANCE;
        storage.init(context);
        // The sequence is set on the activity's companion before launch; the intent itself carries
        // only the order number.
        SolreVanActivity.Companion.setActionSequence(actionSequence);
        Intent intent = new Intent(context, SolreVanActivity.class);
        intent.putExtra("orderNum", orderNumber);
        // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        List<String> permissions = CollectionsKt.listOf("android.permission.CAMERA");
        // The fake check, given the configured package names, runs only when it is not switched
        // off, and before the permission check and launch.
        if (!requestModel.getPhoneFakeCheckConfig().isCloseFakeCheck()) {
            FakeCheck.INSTANCE.check(context, requestModel.getPhoneFakeCheckConfig().getBlackAppPackageNameList());
        }
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        // 所有权限均已授予时才直接启动
        boolean allGranted = true;
        for (String permission : permissions) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(permission, "permission");
            // Below API 23 permissions are granted at install; for apps targeting 23 or higher the
            // runtime check is used, otherwise PermissionChecker.
            boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M ? context.checkSelfPermission(permission) : PermissionChecker.checkSelfPermission(context, permission)) == PackageManager.PERMISSION_GRANTED;
            // The loop stops at the first permission not granted; with the single camera entry,
            // the result equals that one check.
            if (granted) continue;
            allGranted = false;
            break;
        }
        // A direct launch happens only when nothing is missing; otherwise PermissionActivity
        // receives a copy of the permission list and the same intent.
        if (allGranted) {
            context.startActivity(intent);
        } else {
            ArrayList<String> permissionList = new ArrayList<String>(permissions);
            PermissionActivity.launcher.start(context, permissionList, intent);
        }
    }

    @NotNull
    public final FaceLivingRequestModel getRequestModel() {
        return requestModel;
    }

    static {
        instance = new SolreVanLauncher();
        // Default model from an empty builder, replaced by the first startLiving call.
        FaceLivingRequestModel faceLivingRequestModel = new FaceLivingRequestModel.Builder().build();
        Intrinsics.checkNotNullExpressionValue(faceLivingRequestModel, "FaceLivingRequestModel.Builder().build()");
        requestModel = faceLivingRequestModel;
    }
}
