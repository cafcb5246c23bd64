/*
 * Wraps an android.net.Uri so its query parameters can be read, added, replaced and removed, and
 * its host or port swapped, changing mUri in place. When the URL has a non-empty fragment, the
 * fragment's encoded text is parsed by a nested URLParser flagged as a fragment. Parameter reads
 * merge the outer query with that nested parser, and edits go to it or to both. toString and
 * toStringWithOutEncode copy the nested parser's text back into mUri's fragment before rendering.
 * The update methods depend on removeParams leaving mUriBuilder holding the rebuilt query.
 */
package com.drarezo.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class URLParser {
    /**
     * Set only when the parsed URL had a non-empty fragment; the fragment's parameters live and
     * are edited here until toString copies them back.
     */
    public URLParser mFragmentParser;
    public Uri mUri;
    public Uri.Builder mUriBuilder;
    /**
     * When true, getQueryParameters uses the hand split instead of Uri's own query parsing.
     */
    public boolean isFragment = false;

    public URLParser(@NonNull String url) {
        super();
        this.mUri = Uri.parse(url);
        if (!TextUtils.isEmpty(mUri.getFragment())) {
            // The two-argument constructor runs this one first, so the nested parser's isFragment
            // becomes true only after its own parse; a fragment containing another '#' nests
            // again.
            mFragmentParser = new URLParser(mUri.getEncodedFragment(), true);
        }
    }

    public URLParser(@NonNull String url, boolean isFragment) {
        this(url);
        this.isFragment = isFragment;
    }

    public void addParam(@NonNull String key, @NonNull String value) {
        addParams(key, Collections.singletonList(value));
    }

    public void addParams(@NonNull String key, @NonNull List<String> value) {

        if (mFragmentParser != null) {
            mFragmentParser.addParams(key, value);
        } else {
            mUriBuilder = mUri.buildUpon();
            for (String item : value) {
                mUriBuilder.appendQueryParameter(key, item);
            }
            mUri = mUriBuilder.build();
        }
    }

    public String getCharset() {
        return StandardCharsets.UTF_8.toString();
    }

    public String getHost() {
        return mUri.getHost();
    }

    public String getParam(String key) {
        return getRawParam(key);
    }


    public List<String> getParams(String key) {
        List<String> params = getQueryParameters(key);
        if (mFragmentParser != null) {
            // The fragment's getRawParams calls back into getParams one level down, so the
            // recursion ends at the first level without a fragment.
            params.addAll(mFragmentParser.getRawParams(key));
        }
        return params;
    }

    private List<String> getQueryParameters(@NonNull String key) {
        List<String> rawParams = new ArrayList<>();
        if (mUri.isHierarchical() && !isFragment) {//解析query字符串
            rawParams.addAll(mUri.getQueryParameters(key));
        } else {//有一些uri只包含fragment
            // The hand split takes the text after the first '?', splits it on '&', keeps
            // everything after the first '=' and decodes each value. For example, "x?a=1&b=2"
            // with key "a" gives "1".
            String uriStr = mUri.toString();
            // This check looks at the whole string, so a key seen only in the path still enters
            // the loop, where the startsWith test filters it out.
            if (uriStr.contains(key + "=") && uriStr.contains("?")) {
                uriStr = uriStr.substring(uriStr.indexOf("?") + 1);
                for (String pair : uriStr.split("&")) {
                    if (pair.startsWith(key + "=")) {
                        // Only the first '=' splits, so for key "a" the pair "a=b=c" gives "b=c".
                        int index = pair.indexOf("=");
                        if (index > -1) {
                            rawParams.add(Uri.decode(pair.substring(index + 1)));
                        }
                    }
                }
            }
        }
        return rawParams;
    }

    public String getPath() {
        return mUri.getPath();
    }

    public Integer getPort() {
        // Uri reports -1 when the URL has no port.
        return mUri.getPort();
    }

    /** Replaces the host, keeping the user info and port. */
    public void setHost(String host) throws MalformedURLException {
        setAuthority(host, getPort());
    }

    /** Replaces the port; 0 or less leaves the URL without one. */
    public void setPort(int port) throws MalformedURLException {
        setAuthority(getHost(), port);
    }

    private void setAuthority(String host, int port) throws MalformedURLException {
        // A URL without a scheme cannot be rebuilt this way, so it fails here before anything
        // changes.
        if (TextUtils.isEmpty(mUri.getScheme())) {
            throw new MalformedURLException("no protocol: " + mUri);
        }
        StringBuilder authority = new StringBuilder();
        if (!TextUtils.isEmpty(mUri.getEncodedUserInfo())) {
            authority.append(mUri.getEncodedUserInfo()).append('@');
        }
        if (host != null) {
            authority.append(host);
        }
        if (port > 0) {
            authority.append(':').append(port);
        }
        mUri = mUri.buildUpon().encodedAuthority(authority.toString()).build();
    }

    public String getProtocol() {
        return mUri.getScheme();
    }

    public String getQuery() {
        return mUri.getQuery();
    }

    public String getRawParam(String key) {
        List<String> rawParams = getRawParams(key);
        // Outer query values come before fragment values, so the first one wins; a key with no
        // values gives null.
        if (rawParams == null || rawParams.isEmpty()) {
            return null;
        } else {
            return rawParams.get(0);
        }
    }

    public List<String> getRawParams(@NonNull String key) {
        List<String> params = getQueryParameters(key);
        if (mFragmentParser != null) {
            List<String> fragParams = mFragmentParser.getParams(key);
            params.addAll(fragParams);
        }
        return Collections.unmodifiableList(params);
    }

    public Map<String, String> getSimple() {
        Map<String, String> map = new HashMap<>();

        for (String name : mUri.getQueryParameterNames()) {
            if (!map.containsKey(name)) {
                map.put(name, mUri.getQueryParameter(name));
            }
        }

        if (mFragmentParser != null) {
            // putAll lets a fragment value replace an outer value with the same name.
            map.putAll(mFragmentParser.getSimple());
        }

        return map;
    }

    public String getUserInfo() {
        return mUri.getUserInfo();
    }

    public void removeParams(@NonNull String key) {
        mUriBuilder = mUri.buildUpon();
        Set<String> queryKeys = mUri.getQueryParameterNames();
        // The query is rebuilt from its distinct names, keeping every value of each name that
        // is kept.
        mUriBuilder.clearQuery();

        for (String queryKey : queryKeys) {
            if (!queryKey.equals(key)) {
                for (String val : mUri.getQueryParameters(queryKey)) {
                    mUriBuilder.appendQueryParameter(queryKey, val);
                }
            }
        }
        // mUriBuilder is left holding the rebuilt query, which updateParams then appends to.
        // Removal also reaches the fragment below.
        mUri = mUriBuilder.build();
        if (mFragmentParser != null) {
            mFragmentParser.removeParams(key);
        }
    }

    @Override
    @NonNull
    public String toString() {
        if (mFragmentParser != null) {
            // Rendering rewrites mUri itself, so the fragment edits are kept after this call.
            mUri = mUri.buildUpon().encodedFragment(mFragmentParser.toString()).build();
        }
        return mUri.toString();
    }

    public String toStringWithOutEncode() {
        if (mFragmentParser != null) {
            mUri = mUri.buildUpon().encodedFragment(mFragmentParser.toStringWithOutEncode()).build();
        }
        // The whole string is decoded, fragment included.
        return Uri.decode(mUri.toString());
    }

    public void updateParams(@NonNull String key, String... value) {
        // The fragment is edited only when the outer query is empty; otherwise the new values go
        // into the outer query.
        if (TextUtils.isEmpty(mUri.getQuery())) {
            if (mFragmentParser != null) {
                mFragmentParser.removeParams(key);
                mFragmentParser.updateParams(key, value);
                return;
            }
        }
        removeParams(key);
        // Each value is appended encoded: updateParams("a","1","2") on "?a=0&b=3" gives
        // "?b=3&a=1&a=2".
        for (String valueStr : value) {
            mUriBuilder.appendQueryParameter(key, valueStr);
        }
        mUri = mUriBuilder.build();
    }

    public void updateParamsWithOutEncode(@NonNull String key, String... value) {
        if (TextUtils.isEmpty(mUri.getQuery())) {
            if (mFragmentParser != null) {
                mFragmentParser.removeParams(key);
                mFragmentParser.updateParamsWithOutEncode(key, value);
                return;
            }
        }
        removeParams(key);
        String queryStr = mUri.getQuery();
        StringBuilder query = new StringBuilder();
        if (!TextUtils.isEmpty(queryStr)) {
            query.append(queryStr);
        }
        for (String valueStr : value) {
            String param = key + "=" + valueStr;
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(param);
        }
        mUriBuilder.clearQuery();
        mUriBuilder.encodedQuery(query.toString());
        mUri = mUriBuilder.build();
    }
}
