package app.network.signal;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.utils.BuildConfigHelper;

/**
 * Helpers around the light-app modules the login flow opens and the servers they talk to.
 */
public final class ModuleHelper {

    private ModuleHelper() {
    }

    /** True when the build points at a test server (its host names carry uat or sit). */
    public static boolean isTestEnvironment() {
        String host = BuildConfigHelper.string("BASE_HOST", "");
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String lower = host.toLowerCase(java.util.Locale.ROOT);
        return lower.contains("uat") || lower.contains("sit");
    }

    /** The environments a tester can send a module's tracking to (LocationTracker.setEnvironment). */
    private static final String[] ENVIRONMENTS = {"SIT", "VER", "PROD"};

    /** The default module is downloaded ahead when the server has a newer one and none is on its way. */
    public static boolean shouldPreUpdate(ModuleInfo module) {
        return module != null && module.isUpdatable() && !module.isBusy();
    }

    /** Test builds let the tester pick the environment before the only module opens. */
    public static boolean isChooserEnabled() {
        return isTestEnvironment();
    }

    /** One choice per environment: (environment, identifier of the module to open). */
    @SuppressWarnings("unchecked")
    public static Pair<String, String>[] getChoices(ModuleInfo module) {
        Pair<String, String>[] choices = new Pair[ENVIRONMENTS.length];
        for (int i = 0; i < ENVIRONMENTS.length; i++) {
            choices[i] = new Pair<>(ENVIRONMENTS[i], module.getIdentifier());
        }
        return choices;
    }

    /** Asks which environment to open the module in; the listener gets the index into getChoices. */
    public static void showChooser(Activity activity, ModuleInfo module, boolean cancelable,
                                   DialogInterface.OnClickListener listener) {
        Pair<String, String>[] choices = getChoices(module);
        String[] names = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            names[i] = choices[i].first;
        }
        new AlertDialog.Builder(activity)
                .setTitle(module.getName())
                .setItems(names, listener)
                .setCancelable(cancelable)
                .show();
    }

    /**
     * A module whose server version is flagged as a required upgrade: the web container reloads it
     * before it opens rather than showing the installed version.
     */
    public static boolean isUpdateRequired(ModuleInfo module) {
        return module != null && module.isUpgrade();
    }

    /**
     * The script a module page runs when the app goes to the background: it calls the page's
     * mideaAppBackground handler, if the page has one, with the event's extra parameter.
     */
    public static String getBackgroundScript(com.branoro.events.AidlAppBackGroundEvent event) {
        String param = event == null || event.getExtraParam() == null ? "" : event.getExtraParam();
        return "javascript:window.mideaAppBackground && window.mideaAppBackground("
                + org.json.JSONObject.quote(param) + ")";
    }
}
