package com.branoro.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;

import org.json.JSONObject;

/**
 * Opens the web container (ModuleWebActivity) for a web module (by identifier) or a web page (by
 * URL). A module link is a URL carrying an "identifier" query parameter; its other parameters are
 * the module's extras.
 */
public final class WebHelper {
    /** The web container, named so this helper does not depend on it. */
    public static final String WEB_ACTIVITY = "com.branoro.activity.ModuleWebActivity";
    public static final String PARAM_IDENTIFIER = "identifier";

    private WebHelper() {
    }

    public static Builder intent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, WEB_ACTIVITY);
        return new Builder(context, intent);
    }

    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** True when the URL names a web module (an identifier query parameter). */
    public static boolean isH5Module(String url) {
        return !TextUtils.isEmpty(getIdentifierByUrl(url));
    }

    /** The module identifier the URL carries, or null. */
    public static String getIdentifierByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            return uri.isHierarchical() ? uri.getQueryParameter(PARAM_IDENTIFIER) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The URL's query parameters as a JSON object, or null when it has none. */
    public static JSONObject getExtraByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            if (!uri.isHierarchical() || uri.getQueryParameterNames().isEmpty()) {
                return null;
            }
            JSONObject json = new JSONObject();
            for (String name : uri.getQueryParameterNames()) {
                json.put(name, uri.getQueryParameter(name));
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /** The extras of one opening of the web container. */
    public static class Builder {
        private final Context context;
        private final Intent intent;

        public Builder(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public Builder from(From from) {
            intent.putExtra("from", from);
            return this;
        }

        public Builder identifier(String identifier) {
            intent.putExtra("identifier", identifier);
            return this;
        }

        public Builder url(String url) {
            intent.putExtra("url", url);
            return this;
        }

        public Builder title(String title) {
            intent.putExtra("title", title);
            return this;
        }

        /** The title shown until the page gives its own. */
        public Builder defTitle(String defTitle) {
            intent.putExtra("defTitle", defTitle);
            return this;
        }

        public Builder userAgent(UserAgentType userAgent) {
            intent.putExtra("userAgent", userAgent);
            return this;
        }

        public Builder updateCheck(boolean updateCheck) {
            intent.putExtra("updateCheck", updateCheck);
            return this;
        }

        public Builder checkAppUpdate(boolean check) {
            intent.putExtra("checkAppUpdate", check);
            return this;
        }

        public Builder showWaitView(boolean show) {
            intent.putExtra("showWaitView", show);
            return this;
        }

        public Builder shareRange(int shareRange) {
            intent.putExtra("shareRange", shareRange);
            return this;
        }

        public Builder shareFlag(boolean shareFlag) {
            intent.putExtra("shareFlag", shareFlag);
            return this;
        }

        public Builder extra(String extra) {
            intent.putExtra("extra", extra);
            return this;
        }

        public Builder h5WalletInfo(H5WalletInfo info) {
            intent.putExtra("h5WalletInfo", info);
            return this;
        }

        public Builder mini(boolean mini) {
            intent.putExtra("mini", mini);
            return this;
        }

        public Builder skipInstallDialog(boolean skip) {
            intent.putExtra("skipInstallDialog", skip);
            return this;
        }

        public Builder sid(Integer sid) {
            intent.putExtra("sid", sid);
            return this;
        }

        /** The title the shared page carries (ModuleWebActivity reads it). */
        public Builder sharePageTitle(String sharePageTitle) {
            intent.putExtra("sharePageTitle", sharePageTitle);
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            intent.putExtra("imageUrl", imageUrl);
            return this;
        }

        public Builder content(String content) {
            intent.putExtra("content", content);
            return this;
        }

        public Builder flags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        public Intent get() {
            return intent;
        }

        public Context getContext() {
            return context;
        }

        /** Opens the page for a result that comes back to the activity. */
        public void startDirectlyForResult(Activity activity, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }

        public void start() {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
