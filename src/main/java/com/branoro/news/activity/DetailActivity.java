package com.branoro.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;

import org.json.JSONObject;

import app.news.util.LocaleUtils;
import app.news.util.NewsConstants;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Detail page of one news item or notice. The news lists open it with "fdID" (the item's id),
 * "flag" ("0" news, "1" notice), "imgurl" (cover), "commentId" and "langType"; a chat share card
 * opens it with "identifier" (the widget) and "extra", a JSON object carrying the same keys.
 * The page is fetched from the cms details service and shown as title, time, cover and HTML body.
 */
public class DetailActivity extends AppCompatActivity {

    public String fdId;
    public String flag;
    public String imgUrl;
    public String commentId;
    public String langType;

    public TextView titleView;
    public TextView timeView;
    public ImageView coverView;
    public WebView webView;
    public ProgressBar progressBar;
    public TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_detail);
        titleView = findViewById(R.id.news_detail_title);
        timeView = findViewById(R.id.news_detail_time);
        coverView = findViewById(R.id.news_detail_cover);
        webView = findViewById(R.id.news_detail_web);
        progressBar = findViewById(R.id.news_detail_progress);
        emptyView = findViewById(R.id.news_detail_empty);
        findViewById(R.id.news_detail_back).setOnClickListener(v -> finish());
        readIntent(getIntent());
        if (!TextUtils.isEmpty(imgUrl)) {
            coverView.setVisibility(View.VISIBLE);
            Glide.with(this).load(imgUrl).into(coverView);
        }
        load();
    }

    void readIntent(Intent intent) {
        fdId = intent.getStringExtra("fdID");
        flag = intent.getStringExtra("flag");
        imgUrl = intent.getStringExtra("imgurl");
        commentId = intent.getStringExtra("commentId");
        langType = intent.getStringExtra("langType");
        String extra = intent.getStringExtra("extra");
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject json = new JSONObject(extra);
                fdId = json.optString("fdID", fdId);
                flag = json.optString("flag", flag);
                imgUrl = json.optString("imgurl", imgUrl);
                commentId = json.optString("commentId", commentId);
                langType = json.optString("langType", langType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(flag)) {
            flag = NewsConstants.FLAG_NO;
        }
        if (TextUtils.isEmpty(langType)) {
            langType = LocaleUtils.getLocaleTag();
        }
    }

    /** Notices (flag "1") come from the portal service, news from the cms one. */
    HttpUrl detailUrl() {
        HttpUrl base = HttpUrl.parse(URL.serverUrl(NewsConstants.PATH_DETAILS, URL.ROOT_URL + NewsConstants.PATH_DETAILS));
        boolean notice = NewsConstants.FLAG_YES.equals(flag);
        return base.newBuilder()
                .addQueryParameter("method", notice ? NewsConstants.API_NOTICE_DETAILS : NewsConstants.API_NEWS_DETAILS)
                .addQueryParameter("service", notice ? NewsConstants.SERVICE_SYS_PORTAL : NewsConstants.SERVICE_KM_CUL_PORTAL)
                .addQueryParameter("fdId", fdId)
                .addQueryParameter("langType", langType)
                .build();
    }

    void load() {
        if (TextUtils.isEmpty(fdId)) {
            showError(getString(R.string.news_detail_not_found));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        final HttpUrl url;
        try {
            url = detailUrl();
        } catch (Exception e) {
            showError(getString(R.string.news_detail_not_found));
            return;
        }
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                String body = response.body() != null ? response.body().string() : "";
                JSONObject json = new JSONObject(body);
                if (!response.isSuccessful() || json.optJSONObject("data") == null) {
                    String msg = json.optString("msg", getString(R.string.news_detail_not_found));
                    runOnUiThread(() -> showError(msg));
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                runOnUiThread(() -> show(data));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> showError(getString(R.string.news_detail_not_found)));
            }
        }, "news-detail").start();
    }

    void show(JSONObject data) {
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        titleView.setText(data.optString("fdSubject"));
        timeView.setText(data.optString("fdCreateTime"));
        webView.loadDataWithBaseURL(null, data.optString("fdContent"), NewsConstants.MIME_HTML,
                NewsConstants.ENCODING_UTF8, null);
    }

    void showError(String msg) {
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(msg);
    }
}
