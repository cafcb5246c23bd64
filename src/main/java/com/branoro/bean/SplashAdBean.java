/*
 * Caches one splash advertisement in the default preferences and reads it back.
 * refreshStartAdvertisement fetches the start page on an IO thread and downloads the first media
 * file through Glide. It then stores the title, URL, link, start, end and stay duration under the
 * key constants, or clears them all when the response is unsuccessful or empty. The static getters
 * read those keys with defaults, and inExpriedTime tells whether the current time lies between the
 * stored start and end.
 */
package com.branoro.bean;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarezo.log.MLog;
import com.drarezo.util.McPreferences;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.result.AdEntity;

import app.config.rest.client.RestClientBuilderHolder;
import app.display.CardProvider;

import io.reactivex.schedulers.Schedulers;

public class SplashAdBean {

    /**
     * Set before a request starts, and any call made while it is true returns without sending a
     * request.
     */
    public static boolean refreshing = false;

    /**
     * Each key is written by refreshStartAdvertisement and read by the matching getter.
     */
    public static final String adUrlKey = "current_ad_url";
    public static final String adLinkKey = "current_ad_link";
    public static final String startTimeKey = "current_start_time";
    public static final String expiredTimeKey = "current_expired_time";
    public static final String stayDurationKey = "current_stay_duration";
    public static final String typeKey = "current_type";
    public static final String adSkipKey = "current_ad_skip";
    public static final String adTitleKey = "current_ad_title";

    public static long getExpiredTime() {
        // Compared with System.currentTimeMillis, so it is treated as epoch milliseconds; 0 means
        // no ad is stored.
        return McPreferences.Companion.getDefault().getLong(expiredTimeKey, 0L);
    }

    public static boolean canSkip() {
        return McPreferences.Companion.getDefault().getBoolean(adSkipKey, false);
    }

    public static long getStartTime() {
        return McPreferences.Companion.getDefault().getLong(startTimeKey, 0L);
    }

    public static int duration() {
        return McPreferences.Companion.getDefault().getInt(stayDurationKey, 0);
    }

    public static boolean inExpriedTime() {
        long curr = System.currentTimeMillis();
        // Both bounds are strict. With start 1000 and end 2000, a time of 1500 is inside but 2000
        // is not, and with nothing stored both bounds are 0, so the result is false.
        return getStartTime() < curr && curr < getExpiredTime();
    }

    public static String link() {
        return McPreferences.Companion.getDefault().getString(adLinkKey, null);
    }

    public static void refreshStartAdvertisement(@NonNull final CardProvider provider, String accessToken,Context context) {

        if (refreshing) {
            return;
        } else {
            refreshing = true;

            // Caching is turned off for this client and the access token is attached; the request
            // runs on the IO scheduler.
            new RestClientBuilderHolder.RestClientBuilder()

                    .httpBuilder(MapSDK.getMamHttpBuilder(context))

                    .enableCache(false)
                    .accessToken(accessToken)
                    .create(MapRestClient.class)
                    .getStartPage()
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {

                        // Only the first ad of a successful, non-empty response is used.
                        if (result.isSuccess() && result.getData() != null && result.getData().size() > 0 ) {
                            AdEntity mAdEntity = result.getData().get(0);
                            // A first ad that is null or has no media writes nothing, so the
                            // previously stored ad remains.
                            if (mAdEntity != null && mAdEntity.getMedias()!=null && mAdEntity.getMedias().size()>0) {
                                AdEntity.MediasBean mediasBean = mAdEntity.getMedias().get(0);
                                // get() blocks the IO thread until the file is downloaded. If the
                                // download fails, the error handler runs and no key is written.
                                GlideApp.with(provider.getContext().getApplicationContext())
                                        .asFile()
                                        .load(mediasBean.getUrl())
                                        .submit().get();
                                McPreferences.Companion.getDefault().putString(adTitleKey, mAdEntity.getTitle());
                                McPreferences.Companion.getDefault().putString(adUrlKey, mediasBean.getUrl());
                                McPreferences.Companion.getDefault().putString(adLinkKey, mediasBean.getLink());
                                McPreferences.Companion.getDefault().putLong(startTimeKey, mAdEntity.getStartTime());
                                McPreferences.Companion.getDefault().putInt(stayDurationKey, mAdEntity.getStayDuration());
                                // A fetched ad is always marked skippable, and its type is stored
                                // as "1".
                                McPreferences.Companion.getDefault().putBoolean(adSkipKey, true);
                                McPreferences.Companion.getDefault().putLong(expiredTimeKey, mAdEntity.getEndTime());
                                McPreferences.Companion.getDefault().putString(typeKey,"1");
                            }
                        } else {
                            // An unsuccessful or empty response clears every key. The getters then
                            // return their defaults and inExpriedTime returns false.
                            McPreferences.Companion.getDefault().putString(adUrlKey, null);
                            McPreferences.Companion.getDefault().putString(adTitleKey, null);
                            McPreferences.Companion.getDefault().putString(adLinkKey, null);
                            McPreferences.Companion.getDefault().putLong(startTimeKey, 0L);
                            McPreferences.Companion.getDefault().putInt(stayDurationKey, 0);
                            McPreferences.Companion.getDefault().putString(typeKey, null);
                            McPreferences.Companion.getDefault().putBoolean(adSkipKey,false);
                            McPreferences.Companion.getDefault().putLong(expiredTimeKey, 0L);
                        }
                    }, throwable -> {
                        // Only the message is logged; the stored ad is left as it was.
                        MLog.e(throwable.getMessage());
                    });
        }
    }

    public static String title() {
        return McPreferences.Companion.getDefault().getString(adTitleKey, null);
    }

    public static String type() {
        return McPreferences.Companion.getDefault().getString(typeKey, null);
    }

    public static String url() {
        return McPreferences.Companion.getDefault().getString(adUrlKey, null);
    }
}
