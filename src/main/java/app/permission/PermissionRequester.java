package app.permission;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

/**
 * Asks Android for runtime permissions on behalf of a screen: request(...) emits true once all the
 * given permissions are granted, false if any is refused.
 */
public class PermissionRequester {

    private final RxPermissions permissions;

    public PermissionRequester(@NonNull FragmentActivity activity) {
        this.permissions = new RxPermissions(activity);
    }

    public Observable<Boolean> request(String... permissionNames) {
        return permissions.request(permissionNames);
    }
}
