/*
 * Hands non-blank log text to BackgroundLogService as JobIntentService work, but only when the
 * running app's package name is in PackageWhitelist.
 */
package q.a.a.a.a.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.pelnerex.ai.finance.solrevan.R;
import com.pelnerex.ai.finance.solrevan.util.BackgroundLogService;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackgroundLogHelper {
    public static final BackgroundLogHelper INSTANCE = new BackgroundLogHelper();

    public final void saveLog(@NotNull Context context, @Nullable String content) {
        // The content is debug-logged before any check, including null or blank input.
        DebugLog.log("NetLogUtils", "saveLog->" + content);
        if (content == null || StringsKt.isBlank(content)) {
            return;
        }
        if (!ArraysKt.contains(PackageWhitelist.PACKAGES, context.getPackageName())) {
            return;
        }
        // Every enqueue uses the same job id resource, so all saved logs go to one service job
        // queue. The text is carried under the "content" extra.
        JobIntentService.enqueueWork(context, (Class<?>) BackgroundLogService.class, R.id.ms_live_save_log_job_id, new Intent().putExtra("content", content));
    }

}
