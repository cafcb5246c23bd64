/*
 * Exposes Android platform facts and services to the IM library through the AndroidManager
 * interface, all taken from the application Context held by MIMClient, Build constants or system
 * services. Only two pieces of state are kept: fileDownloadPath, which stays null until
 * initFileDownloadPath runs and is then returned by recFileDir, and a SharedPreferences instance
 * created on first use. Key strings come from concatenating fixed prefixes with string resources
 * through the Context-backed string lookup. Package queries go through packageName, so they always
 * target the running app.
 */
package com.drarezo.im.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.drarezo.im.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.utils.Md5Util;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.LogManagerAccessor;
import app.im.database.ImCommonHelperAccess;
import app.im.database.ImUserHelperAccess;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Objects;

@NBSInstrumented
public class AndroidManagerImpl implements AndroidManager {
    /**
     * Set only by initFileDownloadPath; null until that has run successfully, and recFileDir
     * returns it as is.
     */
    public String fileDownloadPath;
    /**
     * Lazily filled by getPreferences, so read it through that method rather than directly.
     */
    public SharedPreferences preferences;
    @Override
    public boolean emm() {
        return true;
    }

    /**
     * Joins a fixed prefix with the e_m_k_h string resource, so the result depends on the resource
     * packaged with the app.
     */
    @Override
    public String emk() {
        return "EMK_KEY_PREFIX_PLACEHOLDER" +string(R.string.e_m_k_h);
    }

    /**
     * Digests the first signing certificate of this package with Md5Util and lowercases the
     * result, so the value is the same whatever case Md5Util produces.
     */
    @Override
    public String getSignature() {
        PackageInfo packageInfo;
        String sign = null;
        try {
            packageInfo = MIMClient.getContext().getPackageManager().getPackageInfo(MIMClient.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            // A package with no signatures yields an empty string without hashing.
            if (packageInfo.signatures.length <= 0) {
                return "";
            }
            Signature signature = packageInfo.signatures[0];
            sign = Md5Util.getMd5(signature.toByteArray());
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        // Any exception is logged and leaves sign null, so failure and an empty digest both come
        // back as "".
        return !TextUtils.isEmpty(sign) ? sign.toLowerCase() : "";
    }

    /**
     * Builds one key by appending three fixed prefixes, each followed by its string resource
     * (r_128, r_256, r_512), in that order.
     */
    @Override
    public String r123() {
        String key = "R128_KEY_PART_PLACEHOLDER" + string(R.string.r_128);
        key += "R256_KEY_PART_PLACEHOLDER" + string(R.string.r_256);
        key += "R512_KEY_PART_PLACEHOLDER" + string(R.string.r_512);
        return key;
    }

    /**
     * Returns {width, height} as they appear after EXIF rotation is applied, or {0, 0} if reading
     * the file or its EXIF data throws.
     */
    @Override
    public int[] imageWH(String fileName) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory,
            // which keeps large images cheap to measure.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);

            ExifInterface exifInterface = new ExifInterface(fileName);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);


            // For a quarter-turn rotation the stored dimensions are swapped, e.g. a 4000x3000 file
            // tagged ROTATE_90 returns {3000, 4000}.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return new int[]{options.outHeight, options.outWidth};
            }
            return new int[]{options.outWidth, options.outHeight};

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new int[]{0, 0};
    }

    /**
     * Chooses the app-specific external files directory when external storage is mounted,
     * otherwise internal files, and records an "im" subpath under it; the directory itself is not
     * created here.
     */
    @Override
    public void initFileDownloadPath() {
        try {
            File f = null;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                f = MIMClient.getContext().getExternalFilesDir(null);
            }
            // getExternalFilesDir can return null even when storage reports mounted, so internal
            // storage is the fallback in both cases.
            if (null == f) {
                f = MIMClient.getContext().getFilesDir();
            }
            // On an exception fileDownloadPath keeps its previous value, which is null on first
            // use.
            File dir = new File(f, "im");
            fileDownloadPath = dir.getPath();
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }


    /**
     * Returns 0 when the package lookup fails.
     */
    @Override
    public int versionCode() {
        int versionCode = 0;
        try {
            PackageManager manager = MIMClient.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    packageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    @Override
    public String packageName() {
        return MIMClient.getContext().getPackageName();
    }

    @Override
    public int sdkInt() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public int sdkKitkat() {
        return Build.VERSION_CODES.KITKAT;
    }

    @Override
    public int sdkN() {
        return Build.VERSION_CODES.N;
    }

    @Override
    public String roProductModel() {
        return Build.MODEL;
    }

    @Override
    public String recFileDir() {
        return fileDownloadPath;
    }

    @Override
    public void toastShort(String toastMsg) {
        android.widget.Toast.makeText(MIMClient.getContext(), toastMsg, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Formats the resource with formatArgs; with no args it returns the plain string.
     */
    @Override
    public String string(int modelId, Object... formatArgs) {
        return MIMClient.getContext().getString(modelId, formatArgs);
    }

    @Override
    public int userDbVersion() {
        return ImUserHelperAccess.getUserHelper().getDbVersion();
    }

    @Override
    public int commontDbVersion() {
        return ImCommonHelperAccess.getCommonHelper().getDbVersion();
    }

    @Override
    public File databasePath(String dbName) {
        return MIMClient.getContext().getDatabasePath(dbName);
    }


    @Override
    public String androidId() {
        return Settings.System.getString(MIMClient.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String versionName() {
        try {
            PackageManager manager = MIMClient.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    packageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String buildVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Resolves a string resource by its name in this package and returns the key itself when no
     * such resource exists.
     */
    @Override
    public String string(String resStringKey) {
        int resId = MIMClient.getContext().getResources().getIdentifier(resStringKey, "string", packageName());
        // getIdentifier returns 0 for an unknown name, so only positive ids are looked up.
        if (resId > 0) {
            return string(resId);
        }
        return resStringKey;
    }

    @Override
    public void preferencesPut(String key, String value) {
        // apply writes asynchronously, so a read right after put sees the in-memory value but the
        // disk write may still be pending.
        getPreferences().edit().putString(key, value).apply();
    }

    @Override
    public String preferencesGet(String key) {
        // A missing key reads as "", so callers cannot tell an absent entry from one stored as "".
        return getPreferences().getString(key, "");
    }

    /**
     * Creates on first use a private preferences file named after the package and caches it in the
     * field.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = MIMClient.getContext().getSharedPreferences(packageName(),
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    @Override
    public Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    /**
     * Registers callbacks only when the Context is the Application; every callback body is empty,
     * so registration has no effect beyond being attached.
     */
    @Override
    public void registerActivityLifecycle() {
        //注册页面生命周期
        if (MIMClient.getContext() instanceof Application) {
            ((Application) MIMClient.getContext()).registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                        }
                    });
        }
    }

    /**
     * Returns false when the connectivity service is missing, there is no active network, or the
     * lookup throws.
     */
    @Override
    public boolean networkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) MIMClient.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isAvailable();

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Delegates to Objects.hash, which was added in API 19, hence the annotation.
     */
    @RequiresApi(api = 19)
    @Override
    public int hash(Object... values) {
        return Objects.hash(values);
    }

    /**
     * Computes free bytes at path as block size times available blocks, e.g. 4096-byte blocks with
     * 1000 free give 4,096,000.
     */
    @Override
    public long availableSize(String path) {
        File file = new File(path);
        //StatFs API 18以上getAvailableBlocksLong getAvailableBlocks方法
        final StatFs statFs = new StatFs(file.getPath());
        long size;
        // The Long accessors exist from JELLY_BEAN_MR2; older releases use the int versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } else {
            // Casting to long before multiplying keeps two large int values from overflowing.
            size = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        return size;
    }

    /**
     * Returns 0 when no string resource with that name exists.
     */
    @Override
    public int stringId(String key) {
        return MIMClient.getContext().getResources().getIdentifier(key, "string",
                packageName());
    }

    /**
     * Returns the primary locale as Locale.toString, e.g. "en_US"; from N onward it is the first
     * entry of the locale list.
     */
    @Override
    public String language() {
        String pan = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pan = MIMClient.getContext().getResources().getConfiguration()
                    .getLocales().get(0).toString();
        } else {
            pan = MIMClient.getContext().getResources().getConfiguration()
                    .locale.toString();
        }
        return pan;
    }


}
