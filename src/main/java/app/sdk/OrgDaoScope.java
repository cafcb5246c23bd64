/*
 * Keeps process-wide state for organization data access. init must run before appContext is read;
 * it stores the application context and initializes the shared id converter with the given
 * context.
 */
package app.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.branoro.IOrgContext;
import com.branoro.api.SourceIdToAppKeyConverter;
import com.branoro.core.impl.SourceIdToAppKeyConverterImpl;

public class OrgDaoScope {
    public static boolean initialized = false;
    public static SourceIdToAppKeyConverter idConverter = new SourceIdToAppKeyConverterImpl();
    public static Context appContext;

    public static void init(@NonNull IOrgContext context) {
        appContext = context.getApplicationContext();
        idConverter.init(context);

    }
}
