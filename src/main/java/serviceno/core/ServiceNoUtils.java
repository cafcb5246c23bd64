package serviceno.core;

import com.branoro.common.sdk.util.URL;
import com.branoro.utils.BuildConfigHelper;

/** Where the service-number service is and which app key it knows this app by. */
public final class ServiceNoUtils {

    private ServiceNoUtils() {
    }

    public static String getAppKey() {
        return BuildConfigHelper.appKey();
    }

    /** The service-number REST base (the connect.server setting wins when set). */
    public static String getSnHost() {
        return URL.serverUrl("sn/", BuildConfigHelper.string("SN_HOST", ""));
    }

    /** The page that shows one picture-and-text push. */
    public static String getImgTextDetailUrl() {
        return getSnHost() + "imgtext/detail";
    }
}
