/*
 * Abstract base for HTTP API clients: subclasses supply the server type and build requests, bodies
 * and handlers, while this class holds the host, config, headers and query parameters. buildUrl
 * turns an API path into a full URL, first possibly replacing the stored host with the value
 * serialized by the client context's event callback, then joining host and path either directly or
 * through an alias query parameter. Static helpers cache the app version and build request IDs.
 * getLocale reads the locale through the config, so setConfig must run before it.
 */
package com.branoro.iot.msmart.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.http.ResponseParser;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.http.base.BodyTemplate;
import com.branoro.iot.msmart.http.request.LegacyProxiedRequest;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ApiClient {

  /**
   * Base address joined with paths in buildUrl; buildUrl overwrites it whenever the event callback
   * serializes a non-empty value.
   */
  public String host;

  /**
   * Must be set via setConfig before getLocale, which dereferences it without a null check.
   */
  public HttpRequestConfig config;

  /**
   * Produces a 14-digit string running from year to second with no separators; one formatter
   * serves every getTimestamp call on this instance.
   */
  public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

  public HashMap<String, String> headers = null;

  public HashMap<String, String> queryParams = null;

  /**
   * When true, buildUrl concatenates host and path as they are, skipping the alias and slash
   * handling.
   */
  public boolean absolute = false;

  public ApiClient(String host) {
    this.host = host;
  }

  /**
   * Cached by getAppVersion after the first lookup that finds an app context.
   */
  public static String appVersion;

  /**
   * Seeded with the load time; its next long is mixed into each request ID.
   */
  public static Random random = new Random(System.currentTimeMillis());

  public static String deviceId;

  public abstract TokenRefreshRequest buildRequest(String query, ResponseParser<?> subClassName);

  public abstract TokenRefreshRequest parseResponse(String responseJson);

  private boolean isAbsolute() {
    return absolute;
  }

  private void setAbsolute(boolean absolute) {
    this.absolute = absolute;
  }

  /**
   * Returns the cached version, or reads the package's versionName and keeps only the first dotted
   * triple of digits, so "2.3.1-beta" becomes "2.3.1"; a name with no such triple is cached whole.
   * Without an app context it returns "1.0" and caches nothing, so a later call tries again.
   */
  public static String getAppVersion() {
    if (appVersion == null) {
      String versionName = "";
      Context context = MSClientContext.getInstance().getAppContext();
      if (context == null) {
        return "1.0";
      } else {
        try {
          PackageManager manager = context.getApplicationContext().getPackageManager();
          PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
          versionName = packageInfo.versionName;
        } catch (Exception e) {
          // A failed lookup leaves versionName empty, and that empty string is what gets cached.
          SdkLogger.logError("", e.getMessage());
        }
        Matcher matcher = Pattern.compile("(\\d+\\.\\d+\\.\\d+)").matcher(versionName);
        appVersion = versionName;
        if (matcher.find()) {
          appVersion = matcher.group(0);
        }
      }
    }
    return appVersion;
  }

  public abstract JsonWrapper createBody();

  public abstract LegacyProxiedRequest createService(String path);

  public abstract ProxiedRequest createCallHandler(String path);

  public String getTimestamp() {
    return dateFormat.format(new Date());
  }

  public abstract ApiTypes.RequestType getServerType();

  /**
   * Example with host H, not in open mode: "/v1/a" and "v1/a" both give "H?alias=/v1/a"; in open
   * mode, or when H already contains "?alias=", both give "H/v1/a".
   */
  public String buildUrl(String url) {
    BodyTemplate callback = MSClientContext.getInstance().getEventCallback();
    if (callback != null) {
      String loaded = callback.serialize();
      if (!TextUtils.isEmpty(loaded)) {
        host = loaded.startsWith("https") ? loaded : "https://" + loaded;
      }
    }
    // With no host, the path comes back unchanged and an error is logged.
    if (TextUtils.isEmpty(host)) {
      SdkLogger.logError("host is empty");
      return url;
    }
    if (getServerType() == ApiTypes.RequestType.Type_MAS) {
      if (MSClientContext.getInstance().getEventCallback() != null &&
          !url.startsWith("") &&
          !url.startsWith("/" + "")) {
        if (!TextUtils.isEmpty("")) {
          if (url.startsWith("/")) {
            url = "" + url;
          } else {
            url = "" + "/" + url;
          }
        }
      }
    }
    if (absolute) {
      return String.format("%s%s", host, url);
    }
    // 有可能api已经/开头了
    if (url.startsWith("/")) {
      return String.format(MSClientContext.getInstance().isOpenMode() || host.contains("?alias=") ? "%s%s" : "%s?alias=%s",
          host, url);
    }
    // 有可能api已经:开头了
    if (url.startsWith(":")) {
      return String.format(MSClientContext.getInstance().isOpenMode() || host.contains("?alias=") ? "%s%s" : "%s?alias=%s",
          host, url);
    }
    return String.format(MSClientContext.getInstance().isOpenMode() || host.contains("?alias=") ? "%s/%s" : "%s?alias=/%s",
        host, url);
  }

  public final void setConfig(HttpRequestConfig config) {
    this.config = config;
  }

  public final void setHeaders(HashMap<String, String> headers) {
    this.headers = headers;
  }

  // Header loading is disabled: the callback is only looked up and no headers are returned.
  public static HashMap<String, String> loadHeaders(String url) {
    MSClientContext.getInstance().getEventCallback();
    return null;
  }

  public final String getHost() {
    return host;
  }

  public final void setQueryParams(HashMap<String, String> queryParams) {
    this.queryParams = queryParams;
  }

  /**
   * Encrypts Build.SERIAL and Build.FINGERPRINT followed by the current time in milliseconds and a
   * random long, so the time and random parts vary the ID between calls.
   */
  public static String generateRequestId() {
    return AesCipher.getInstance().encrypt((TextUtils.isEmpty(null) ? Build.SERIAL + Build.FINGERPRINT : null) +
        System.currentTimeMillis() + random.nextLong());
  }

  private void updateHost(String host) {
    BodyTemplate template = MSClientContext.getInstance().getEventCallback();
    if (template != null) {
      String serialized = template.serialize();
      if (!TextUtils.isEmpty(serialized)) {
        if (serialized.startsWith("https")) {
          this.host = serialized;
        } else
          this.host = "https://" + serialized;
      }
    }
  }

  private String applyPathPrefix(String query) {
    // Only MAS servers go on to the prefix step; every other type gets the query back untouched.
    if (getServerType() != ApiTypes.RequestType.Type_MAS) {
      return query;
    }
    if (MSClientContext.getInstance().getEventCallback() != null &&
        !query.startsWith("") &&
        !query.startsWith("/" + "") &&
        !TextUtils.isEmpty("")) {
      if (query.startsWith("/")) {
        query = "" + query;
      } else {
        query = "" + "/" + query;
      }
    }
    return query;
  }

  /**
   * Returns language_country from the config context's locale, the language alone when no country
   * applies, or null when the config holds no context.
   */
  public final String getLocale() {
    if (config.getContext() != null) {
      Configuration configuration = config.getContext().getResources().getConfiguration();
      Locale locale = configuration.locale;
      String strLocale = locale.toString();
      String language = locale.getLanguage();
      String country = locale.getCountry();
      // Chinese locales are folded: zh_TW becomes zh_HK; zh with no country becomes zh_CN when the
      // locale string ends in the Hans script (toString gives "zh__#Hans", and splitting on "#"
      // leaves "Hans") and zh_HK otherwise.
      if ("zh".equals(language)) {
        if (TextUtils.isEmpty(country)) {
          String[] split = strLocale.split("#");
          if (split.length > 1 && "Hans".equalsIgnoreCase(split[split.length - 1])) {
            country = "CN";
          } else {
            country = "HK";
          }
        } else if ("TW".equals(country)) {
          country = "HK";
        }
      }
      return !TextUtils.isEmpty(country) ? language + "_" + country : language;
    } else
      return null;
  }
}
