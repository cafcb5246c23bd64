/*
 * Runs a pending wipe of this app's local data as background work and reports the outcome to a
 * remote service. A pending wipe is marked by a non-empty message id stored under KEY in the
 * default shared preferences. doWork reads that id, clears internal and then external app data,
 * and reports completion or an error text for the id; it asks to be retried while the wipe is
 * incomplete. enqueueJob schedules the work, cancelJobs cancels it by TAG, and restartApp
 * relaunches the splash screen after ending the process.
 */
package com.branoro.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.start.activity.SplashActivity;
import com.branoro.utils.FileUtil;

import java.util.concurrent.Future;

public class DataEraseJob extends Worker {
    public static final String TAG = "DataEraseJob";

    public static final String KEY = "DataErase";


    public DataEraseJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancels every request carrying TAG, which enqueueJob adds to each request it builds.
     */
    public static void cancelJobs(){
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
    }
    /**
     * Returns true while a non-empty message id is stored under KEY. doWork removes it only by
     * clearing all default preferences after a complete wipe.
     */
    public static boolean hasPendingErase(Context context) {
       return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null));
    }

    @NonNull
    @Override
    public Result doWork() {
        String msgId = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getString(KEY, null);
        boolean requireErase = !TextUtils.isEmpty(msgId);
        boolean requireCompleted = false;
        // With no stored id the job does nothing and returns success.
        if (requireErase) {
            boolean successInternal = false;
            boolean successExternal = false;
            try {
                // Any exception while clearing leaves the matching flag false; that failure is
                // then reported and triggers a retry.
                FileUtil.clearApplicationData(getApplicationContext());
                successInternal = true;
            } catch (Exception e) {
            }
            // External storage that is not mounted and is removable counts as cleared. In every
            // other case clearing is attempted.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
                successExternal = true;//no external storage just ignore
            } else {
                try {
                    FileUtil.clearExternalApplicationData(getApplicationContext());
                    successExternal = true;
                } catch (Exception e) {
                }
            }
            StringBuilder builder = new StringBuilder();
            if (!successInternal) {
                builder.append("clear internal data error;");
            }

            if (!successExternal) {
                builder.append("clear external data error;");
            }
            requireCompleted = successInternal && successExternal;
            // Blocks this worker thread until the report call finishes. A failed report is only
            // logged and does not change the job's result.
            Future<com.drarezo.http.result.Result> future = requireCompleted ? MamSdk.restClient().dataEraseComplete(msgId).toFuture() : MamSdk.restClient().dataEraseError(msgId, builder.toString()).toFuture();
            try {
                future.get();
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        // An incomplete wipe returns retry, so the work runs again later and the stored id is kept
        // for that run.
        if (requireErase && !requireCompleted) {
            return Result.retry();
        }
        if (requireCompleted) {
            // Clears every default preference, not only KEY, which also makes hasPendingErase
            // return false.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().apply();
        }

        return Result.success();
    }

    public static void restartApp(@NonNull Context context) {
        // On API S and later a pending intent must declare its mutability, so FLAG_IMMUTABLE is
        // added there.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456,
                new Intent(context, SplashActivity.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                        PendingIntent.FLAG_UPDATE_CURRENT
        );
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // Schedules the splash activity about 100 ms ahead in wall-clock time, then ends the
            // process, so nothing after this call runs.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }
        System.exit(0);
    }

    public static LiveData<WorkInfo> enqueueJob() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The request runs once, and only while a network connection is available, which the
        // report at the end of doWork uses.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DataEraseJob.class).setConstraints(constraints).addTag(TAG).build();
        WorkManager.getInstance().enqueue(request);
        return WorkManager.getInstance().getWorkInfoByIdLiveData(request.getId());
    }
}
