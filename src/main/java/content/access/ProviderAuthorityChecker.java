/*
 * Answers whether a content authority belongs to one of this app's own providers that has not set
 * the ALLOW_INTERNAL_ACCESS_KEY meta-data to true. The authority set is built from the package's
 * provider list on the first isAuthorityAllowed call. It is then cached for the object's lifetime,
 * and synchronization keeps that first build to one thread.
 */
package content.access;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ProviderAuthorityChecker {
    public static final String ALLOW_INTERNAL_ACCESS_KEY =
            "de.cketti.safecontentresolver.ALLOW_INTERNAL_ACCESS";
    public final Context context;
    public Set<String> authorities;


    public ProviderAuthorityChecker(Context context) {
        this.context = context;
    }

    private Set<String> loadAuthorities() {
        ProviderInfo[] providers = getProviders(context);
        Set<String> authorities = new HashSet<>(providers.length);
        for (ProviderInfo provider : providers) {
            if (!allowsInternalAccess(provider)) {
                // A provider can declare several authorities joined by semicolons, so
                // "a.one;a.two" adds both names.
                Collections.addAll(authorities, provider.authority.split(";"));
            }
        }
        return authorities;
    }

    private ProviderInfo[] getProviders(Context context) {
        try {
            int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), flags);

            ProviderInfo[] providers = packageInfo.providers;
            if (providers != null) {
                return providers;
            } else {
                // A package with no providers yields an empty array, so the set is empty and every
                // lookup returns false.
                return new ProviderInfo[0];
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean allowsInternalAccess(ProviderInfo provider) {
        Bundle metaData = provider.metaData;
        return (metaData != null && metaData.getBoolean(ALLOW_INTERNAL_ACCESS_KEY, false));
    }

    public synchronized boolean isAuthorityAllowed(String authority) {
        if (authorities == null) {
            authorities = loadAuthorities();
        }
        return authorities.contains(authority);
    }
}
