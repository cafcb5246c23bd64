package com.drarezo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/** The app's chosen language (kept in preferences) and the Locale that goes with it. */
public final class LocaleHelper {
    private static final String PREFS = "locale_helper";
    private static final String KEY_LANGUAGE = "selected_language";

    private LocaleHelper() {
    }

    /** Wraps a base context so it uses the chosen language. */
    public static Context onAttach(Context context) {
        return updateResources(context, getLanguage(context));
    }

    /** The chosen language ("zh", "en", "ja"), or the system's when none was chosen. */
    public static String getLanguage(Context context) {
        String language = prefs(context).getString(KEY_LANGUAGE, null);
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    public static Locale getLocale(Context context) {
        return toLocale(getLanguage(context));
    }

    static Locale toLocale(String language) {
        if (Locale.CHINESE.getLanguage().equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if (Locale.ENGLISH.getLanguage().equals(language)) {
            return Locale.ENGLISH;
        }
        if (Locale.JAPANESE.getLanguage().equals(language)) {
            return Locale.JAPANESE;
        }
        return new Locale(language);
    }

    /** Stores the language and applies it; returns a context that uses it. */
    public static Context setLocale(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
        return updateResources(context, language);
    }

    /** Applies the language to the application context's resources as well. */
    public static void setAppContextLocal(Context context, String language) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        updateResources(app, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = toLocale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
