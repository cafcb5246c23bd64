/*
 * Holds per-client request settings: an Android context, a signing key and secret, the server
 * type, and four lists of response codes kept one per server type. addTokenCodes appends codes to
 * the list for a given type. getTokenCodes picks the list matching the configured server type,
 * first adding the tokenInvalidErrorCode from the client context's config when it is non-zero.
 * ApiClient reads the context from here to work out its locale.
 */
package com.branoro.iot.msmart.network;

import android.content.Context;

import com.branoro.iot.msmart.MSClientContext;

import java.util.ArrayList;
import java.util.List;

public final class HttpRequestConfig {

    public Context mContext;

    public String mSignSecret;

    public String mSignKey;

    public ApiTypes.RequestType serverType;

    /**
     * Each list collects codes for one server type; getTokenCodes hands out the list object
     * itself, so a caller that modifies the result changes this config.
     */
    public List<Integer> masTokenCodeList = new ArrayList<>();

    public List<Integer> openTokenCodeList = new ArrayList<>();

    public List<Integer> obmTokenCodeList = new ArrayList<>();

    public List<Integer> oemTokenCodeList = new ArrayList<>();

    /**
     * Seeds the MAS list with 40002 and 40001 and the OPEN list with 401; the OEM and OBM lists
     * start empty.
     */
    public HttpRequestConfig() {
        masTokenCodeList.add(40002);
        masTokenCodeList.add(40001);
        openTokenCodeList.add(401);
    }

    /**
     * Returns the sign key stored by setSignKey; no other getter exposes it.
     */
    public final String initialize() {
        return mSignKey;
    }

    public final Context getContext() {
        return mContext;
    }

    public final void setContext(final Context context) {
        this.mContext = context;
    }



    public final void setServerType(ApiTypes.RequestType serverType) {
        this.serverType = serverType;
    }

    /**
     * Appends codes without removing duplicates; a type matching none of the four, including null,
     * changes nothing. The list argument must be non-null whenever the type matches.
     */
    public final void addTokenCodes(ApiTypes.RequestType type, List<Integer> tokenCodeList) {
        if (type == ApiTypes.RequestType.Type_MAS) {
            masTokenCodeList.addAll(tokenCodeList);
        }
        if (type == ApiTypes.RequestType.Type_OPEN) {
            openTokenCodeList.addAll(tokenCodeList);
        }
        if (type == ApiTypes.RequestType.Type_OEM) {
            oemTokenCodeList.addAll(tokenCodeList);
        }
        if (type == ApiTypes.RequestType.Type_OBM) {
            obmTokenCodeList.addAll(tokenCodeList);
        }
    }

    public final void setSignSecret(String signSecret) {
        this.mSignSecret = signSecret;
    }

    public final String getSignSecret() {
        return mSignSecret;
    }

    public final void setSignKey(String signKey) {
        this.mSignKey = signKey;
    }

    /**
     * Returns the list object held by this config, not a copy; an unset or unmatched serverType
     * yields a new empty list instead.
     */
    public final List<Integer> getTokenCodes() {
        if (serverType == ApiTypes.RequestType.Type_MAS) {
            // Reads the code from the client context's config on each call; a value of zero is
            // skipped.
            if (MSClientContext.getInstance().getConfig().tokenInvalidErrorCode != 0) {
                masTokenCodeList.add(MSClientContext.getInstance().getConfig().tokenInvalidErrorCode);
            }
            return masTokenCodeList;
        }
        if (serverType == ApiTypes.RequestType.Type_OPEN) {
            if (MSClientContext.getInstance().getConfig().tokenInvalidErrorCode != 0) {
                openTokenCodeList.add(MSClientContext.getInstance().getConfig().tokenInvalidErrorCode);
            }
            return openTokenCodeList;
        }
        if (serverType == ApiTypes.RequestType.Type_OEM) {
            if (MSClientContext.getInstance().getConfig().tokenInvalidErrorCode != 0) {
                oemTokenCodeList.add(MSClientContext.getInstance().getConfig().tokenInvalidErrorCode);
            }
            return oemTokenCodeList;
        }
        if (serverType == ApiTypes.RequestType.Type_OBM) {
            if (MSClientContext.getInstance().getConfig().tokenInvalidErrorCode != 0) {
                obmTokenCodeList.add(MSClientContext.getInstance().getConfig().tokenInvalidErrorCode);
            }
            return obmTokenCodeList;
        }
        return new ArrayList<>();
    }

    @Override
    public final String toString() {
        return "MideaHttpRequestConfig{" +
                "mContext=" + mContext +
                ", mSignSecret='" + mSignSecret + '\'' +
                ", mSignKey='" + mSignKey + '\'' +
                ", serverType=" + serverType +
                ", masTokenCodeList=" + masTokenCodeList +
                ", openTokenCodeList=" + openTokenCodeList +
                ", obmTokenCodeList=" + obmTokenCodeList +
                ", oemTokenCodeList=" + oemTokenCodeList +
                '}';
    }
}
