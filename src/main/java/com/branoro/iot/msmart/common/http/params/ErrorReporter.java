package com.branoro.iot.msmart.common.http.params;

import android.content.Context;
import android.os.Build;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.ResponseParser;
import com.branoro.iot.msmart.network.ApiClient;

/**
 * A request whose body is sent as multipart form data under the given boundary, and the app
 * information that error reports and log heads carry.
 */
public class ErrorReporter extends BaseRequest2 {

    public final String boundary;

    public ErrorReporter(String url, String boundary, ResponseParser<?> parser) {
        super(url, parser);
        this.boundary = boundary;
    }

    /** The app's package, version, Android release and device model, "|"-separated. */
    public static final class AppInfoProvider {

        private AppInfoProvider() {
        }

        public static String getInfo() {
            Context context = MSClientContext.getInstance().getAppContext();
            String packageName = context == null ? "" : context.getPackageName();
            return packageName + "|" + ApiClient.getAppVersion() + "|Android " + Build.VERSION.RELEASE + "|" + Build.MODEL;
        }

        public static String getAppInfo() {
            return getInfo();
        }
    }
}
