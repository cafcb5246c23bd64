// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry serves:
// runtime permission requests as Observables, through a headless fragment of the activity.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.activity = fragment.requireActivity();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True once all are granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission p : list) {
                if (!p.granted) return false;
            }
            return true;
        }).toObservable();
    }

    /** For compose(): each item of the upstream (e.g. a click) asks again, one result per permission. */
    public <T> io.reactivex.ObservableTransformer<T, Permission> ensureEach(String... permissions) {
        return upstream -> upstream.concatMap(item -> requestEach(permissions));
    }

    /** One result per permission. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> results = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            PermissionFragment fragment = fragment();
            for (String p : permissions) {
                if (isGranted(p)) {
                    results.add(Observable.just(new Permission(p, true)));
                } else {
                    ReplaySubject<Permission> subject = ReplaySubject.create();
                    fragment.subjects.put(p, subject);
                    results.add(subject);
                    ask.add(p);
                }
            }
            if (!ask.isEmpty()) {
                fragment.ask(ask.toArray(new String[0]));
            }
            return Observable.concat(results);
        });
    }

    /** One result for all: granted when all are, names joined by ", ". */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true;
            boolean rationale = false;
            for (Permission p : list) {
                if (names.length() > 0) names.append(", ");
                names.append(p.name);
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
            }
            return new Permission(names.toString(), granted, rationale);
        }).toObservable();
    }

    private PermissionFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // asked from another fragment's lifecycle the manager may be running its transactions
            // already, so the headless fragment is added after them and asks once it is created
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    public static class PermissionFragment extends Fragment {
        final java.util.Map<String, ReplaySubject<Permission>> subjects = new java.util.HashMap<>();
        private final List<String[]> pending = new ArrayList<>();

        void ask(String[] permissions) {
            if (isAdded()) {
                requestPermissions(permissions, 42);
            } else {
                pending.add(permissions);
            }
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (String[] permissions : pending) {
                requestPermissions(permissions, 42);
            }
            pending.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                ReplaySubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) continue;
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted,
                        ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permissions[i])));
                subject.onComplete();
            }
        }
    }
}
