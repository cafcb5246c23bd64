/*
 * Keeps one process-wide storage path for the liveness module in the static basePath field.
 * Calling init first points it at an app-private directory. Otherwise getBasePath builds a path
 * under external storage on first use. Two further strings are each computed once on first access
 * through Kotlin lazy values.
 */
package solrevan.sdk.core.detect.liveness.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * @Description: 数据存储
 */
public final class SolreVanStorage {

    public static final SolreVanStorage INSTANCE = new SolreVanStorage();

    @NotNull
    public static String basePath = "";

    /**
     * 获取文件保存路径
     */
    @NotNull
    public final String getBasePath() {
        // isBlank also treats whitespace-only values as unset, so the untouched "" default
        // triggers the external-storage fallback.
        if (StringsKt.isBlank(basePath)) {
            File e = Environment.getExternalStorageDirectory();
            Intrinsics.checkNotNullExpressionValue(e, "Environment.getExternalStorageDirectory()");
            basePath = e.getPath() + File.separator + "msxf" + File.separator + "solrevan" + File.separator;
        }

        File file = new File(basePath);
        // This runs on every call, not only the first, and creates any missing parent directories
        // so callers can write under the returned path.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        return basePath;
    }

    /**
     * The initializer runs on the first getName() call, and later calls return the cached value.
     */
    @NotNull
    public static final Lazy nameLazy = LazyKt.lazy(NameInitializer.INSTANCE);

    @NotNull
    public static final Lazy dirLazy = LazyKt.lazy(DirNameInitializer.INSTANCE);

    @NotNull
    public final String getDirName() {
        return (String) dirLazy.getValue();
    }

    @NotNull
    public final String getName() {
        return (String) nameLazy.getValue();
    }

    /**
     * 初始化
     */
    public final void init(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // After init, basePath points at the app-private "solrevan" directory instead of
        // external storage. A later getBasePath() keeps this value as long as the check above does
        // not rebuild it.
        File file = context.getDir("solrevan", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(file, "context.getDir(\"solrevan\", Context.MODE_PRIVATE)");
        // The trailing separator matches the fallback path's format, so callers can append file
        // names directly in either case.
        basePath = file.getAbsolutePath() + File.separator;
    }
}
