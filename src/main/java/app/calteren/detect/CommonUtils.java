/*
 * Small static helpers for the detection screen: turning blank strings into null, closing a
 * resource while swallowing errors, and testing whether an activity is finishing or destroyed.
 */
package app.calteren.detect;

import android.app.Activity;
import android.os.Build;

import java.io.Closeable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonUtils {
    @Nullable
    public static final String nullIfBlank(@Nullable String value) {
        // Null, or a blank string, gives null; anything else is returned
        // unchanged.
        boolean blank = value == null || StringsKt.isBlank(value);
        return !blank ? (blank ? null : value) : null;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // A null closeable is skipped, and any Exception from close is caught and ignored, so
            // callers never see a failure.
            if (closeable != null) {
                closeable.close();
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }
    
    public static final boolean isActivityDestroyed(@NotNull Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // isDestroyed exists only from API 17, so on older devices only isFinishing counts; the &&
        // stops before the call there.
        return activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }
}
