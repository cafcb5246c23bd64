/*
 * Builds clickable link views from server data and places each one in one of three LinearLayouts,
 * chosen by the link's position. loadHrefs first draws the list cached from the last successful
 * fetch. It then requests a fresh list with a language header, sorts it by seq, caches it as JSON
 * and draws it again. Both paths end in showHrefs, which clears the containers, adds one view per
 * link and mirrors a lone side link with a blank view of the same size. setContainers must run
 * before any loading, because showHrefs touches every container.
 */
package com.drarezo.start.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.LocaleHelper;
import com.branoro.utils.ScreenUtils;
import com.drarezo.util.SizeUtils;
import com.branoro.bean.ConfigBean;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.utils.RangersAppLogUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.rest.client.RestClientBuilderHolder;

import app.chat.util.WebUrlOpener;

import shortcut.LoginHrefBeanTypeToken;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@NBSInstrumented
public class LoginHrefBean {
    public Context context;
    public int itemWidth;
    /**
     * Slot 0 is the centre container, slot 1 the start-aligned one and slot 2 the end-aligned one.
     * A link's position indexes straight into this array.
     */
    public LinearLayout[] containers = new LinearLayout[3];

    public LoginHrefBean(Context context) {
        this.context = context;
        // Sets the width cap for a side link's label: a third of the screen after 50dp of margins.
        // For example, a 1080px screen at density 3 gives (1080 - 150) / 3 = 310px.
        itemWidth = (ScreenUtils.getScreenWidth(context) - SizeUtils.dp2px(context, 50.0f)) / 3;
    }

    private void addHrefView(LoginHref href) {
        View view = View.inflate(context, R.layout.p_start_login_href_item, null);
        ImageView ivIcon = (ImageView) view.findViewById(butterknife.R.id.icon);
        TextView tvName = (TextView) view.findViewById(R.id.tv_href_name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Position picks the alignment, and the side slots also cap the label at itemWidth so a
        // long name ellipsizes. Any position other than 0, 1 or 2 returns before the view is
        // attached, which also keeps the array index at the end of this method in range.
        switch (href.getPosition()) {
            case 0:
                params.gravity = Gravity.CENTER_HORIZONTAL;
                tvName.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 1:
                params.gravity = Gravity.START;
                tvName.setGravity(Gravity.START);
                tvName.setMaxWidth(itemWidth);
                break;
            case 2:
                params.gravity = Gravity.END;
                tvName.setGravity(Gravity.END);
                tvName.setMaxWidth(itemWidth);
                break;
            default:
                return;
        }
        view.setLayoutParams(params);
        tvName.setText(href.getHrefName());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        if (!TextUtils.isEmpty(href.getIcon())) {
            GlideApp.with(context).load(href.getIcon()).into(ivIcon);
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        if (tvName.getVisibility() == View.VISIBLE) {
            view.setOnClickListener(v -> {
                onHrefClicked(href);
            });
        }
        containers[href.getPosition()].addView(view);
    }

    /**
     * Stores the list as JSON under the cache key and returns it unchanged, so it can sit as a map
     * step between the fetch and the display.
     */
    public static List<LoginHref> cacheHrefs(List<LoginHref> list) throws Exception {
        ConfigBean.getInstance().config("sys_login_href_cache", new Gson().toJson(list));
        return list;
    }

    /**
     * Reads on an io thread and draws on the main thread. An empty or absent cache entry is
     * filtered out, so nothing is drawn. Parse errors are only logged.
     */
    private void loadCachedHrefs() {
        Single.just("sys_login_href_cache")
                .map(key -> ConfigBean.getInstance().get(key, ""))
                .filter(result -> !TextUtils.isEmpty(result))
                .map(json -> {
                    Type type = new LoginHrefBeanTypeToken(this).getType();
                    return (List<LoginHref>) new Gson().fromJson(json, type);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showHrefs, MLog::e);
    }

    public static void setHrefs(LoginHrefBean bean, List hrefBeans) {
        bean.showHrefs(hrefBeans);
    }

    /**
     * Clearing first makes every call a full redraw, so the cached list and the fresh one never
     * stack up. A null list leaves all three containers empty.
     */
    private void showHrefs(List<LoginHref> hrefs) {
        for (int i = 0; i < containers.length; i++) {
            containers[i].removeAllViews();
        }
        if (hrefs == null) {
            return;
        }
        for (LoginHref href : hrefs) {
            addHrefView(href);
        }

        int count2 = containers[1].getChildCount(), count1 = containers[0].getChildCount(), count3 = containers[2].getChildCount();
        // Acts only when the centre has links and exactly one side does. A blank view the size of
        // that side's first link then goes into the empty side. For example, a 200x48 start link
        // yields a 200x48 filler at the end. With both sides filled, or neither, nothing is added.
        if (count1 > 0 && ((count2 > 0 && count3 <= 0) || (count2 <= 0 && count3 > 0))) {
            if (count2 > 0 && count3 <= 0) {
                View view = containers[1].getChildAt(0);
                // getWidth and getHeight are 0 until layout has run, so the link is measured
                // here and the filler takes its measured size.
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(spec, spec);
                containers[2].addView(new View(context), new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
            } else if (count2 <= 0 && count3 > 0) {
                View view = containers[2].getChildAt(0);
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(spec, spec);
                containers[1].addView(new View(context), new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
            }
        }
    }

    /**
     * The url field wins, and hrefContent is opened only when url is empty. Clicks on positions 1
     * and 2 are reported separately; position 0 clicks are not reported.
     */
    private void onHrefClicked(LoginHref href) {
        if(!TextUtils.isEmpty(href.getUrl())) {
            WebUrlOpener.openUrl(href.getUrl(),context,false, href.getHrefName());
        }else {
            WebUrlOpener.openUrl(href.getHrefContent(),context,false, href.getHrefName());
        }
        if (href.getPosition() == 1) {
            RangersAppLogUtil.forgetPwdReport();
        } else if (href.getPosition() == 2) {
            RangersAppLogUtil.loginGuideReport();
        }
    }

    /**
     * Argument order differs from slot order: alignParent becomes slot 1, first becomes slot 0 and
     * last becomes slot 2. Returns this for chaining.
     */
    public LoginHrefBean setContainers(LinearLayout alignParent, LinearLayout first, LinearLayout last) {
        containers[1] = alignParent;
        containers[0] = first;
        containers[2] = last;
        return this;
    }

    public void loadHrefs() {
        loadCachedHrefs();
        OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder();
        builder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(chain -> {
                    Request req = chain.request();
                    String language = LocaleHelper.getLanguage(context);
                    // Maps the app language to the header value by suffix. "ja" gives ja_JP and
                    // "zh" gives zh_CN; anything else, such as "en" or "fr", falls back to en_US.
                    language = language.endsWith("ja") ? "ja_JP" : language.endsWith("zh") ? "zh_CN" : "en_US";
                    return chain.proceed(req.newBuilder()
                            .addHeader("lang", language).build());

                });
        RestClientBuilderHolder.RestClientBuilder builder2 = new RestClientBuilderHolder.RestClientBuilder();
        builder2.client(builder);
        builder2.baseUrl(MamSdk.mamApi());
        MapRestClient client = builder2.create(MapRestClient.class);
        client.getLoginHref(MucSdk.appKey())
                .filter(Result::isSuccess)
                .map(r -> {
                    // Sorts in place by ascending seq, so a link with seq 1 is added before one
                    // with seq 3 and comes first in its container.
                    Collections.sort(r.getData(), (h1, h2) -> h1.getSeq() - h2.getSeq());
                    return r.getData();
                })
                .map(LoginHrefBean::cacheHrefs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<LoginHref>>(context) {
                    @Override
                    public void onSuccess(List<LoginHref> hrefs) {
                        LoginHrefBean.setHrefs(LoginHrefBean.this, hrefs);
                    }

                    // Failures are neither shown nor reported, so the links drawn from the cache
                    // stay on screen.
                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }
}
