/*
 * Makes sure an OrganizationUser carries an app key. wrap leaves an existing key alone. Otherwise
 * it maps the user's source id through the converter held in OrgDaoScope, and falls back to the
 * application's base app key when that gives null or empty.
 */
package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.branoro.IOrgContext;
import com.branoro.api.SourceIdToAppKeyConverter;
import com.branoro.model.OrganizationUser;

import internal.org.OrgDaoScope;

public class SourceIdToAppKeyHelper {


    public static void wrap(Context context, OrganizationUser user) {
        if (TextUtils.isEmpty(user.getAppkey())) {
            String appKey = toAppkey(user.getSourceId());
            if (TextUtils.isEmpty(appKey)) {
                // The application context must implement IOrgContext, or this cast throws
                // ClassCastException.
                IOrgContext orgContext = (IOrgContext)context.getApplicationContext();
                appKey = orgContext.getBaseAppKey();
            }
            user.setAppkey(appKey);
        }
    }


    public static void updateDB() {

    }


    @Nullable
    public static String toAppkey(String sourceId) {
        SourceIdToAppKeyConverter converter = OrgDaoScope.sourceIdToAppKeyConverter;
        // Null when no converter is registered or sourceId is null; wrap treats a null or empty
        // converter result the same way.
        if (converter != null && sourceId != null) {
            return converter.toAppKey(sourceId);

        }
        return null;
    }
}
