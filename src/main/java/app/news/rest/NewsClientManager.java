/*
 * Process-wide holder that lazily builds and caches the news module's two REST clients.
 * getInstance creates the single instance on the first call and keeps the application context, so
 * resources can be read without holding an activity; later calls ignore their context argument.
 * Each getter builds its client once with a fresh OkHttp builder and returns the cached one
 * afterwards.
 */
package app.news.rest;

import android.content.Context;

import com.drarezo.http.core.OkHttpClientFactory;
import com.branoro.news.R;
import com.branoro.news.rest.NewsFileRestClient;
import com.branoro.news.rest.NewsRestClient;

import app.config.rest.client.RestClientBuilderHolder.RestClientBuilder;
import okhttp3.OkHttpClient;

public class NewsClientManager {

    public static NewsClientManager instance;

    public Context context;

    public NewsRestClient restClient;

    public NewsFileRestClient fileRestClient;

    public NewsClientManager(Context context) {
        this.context = context;
    }

    public static NewsClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new NewsClientManager(context.getApplicationContext());
        }
        return instance;
    }

    public NewsRestClient getRestClient() {
        if (restClient == null) {
            OkHttpClient.Builder okBuilder = OkHttpClientFactory.createClientBuilder();
            // The main client's base URL joins the shared server URL with the base_url string
            // resource, while the file client below uses its resource URL as is.
            restClient = new RestClientBuilder()
                    .client(okBuilder)
                    .baseUrl(com.branoro.common.sdk.util.URL.serverUrl("", context.getString(R.string.base_url)))
                    .create(NewsRestClient.class);
        }
        return restClient;
    }

    public NewsFileRestClient getFileRestClient() {
        if (fileRestClient == null) {
            OkHttpClient.Builder okBuilder = OkHttpClientFactory.createClientBuilder();
            fileRestClient = new RestClientBuilder()
                    .client(okBuilder)
                    .baseUrl(context.getString(R.string.news_file_trans_url))
                    .create(NewsFileRestClient.class);
        }
        return fileRestClient;
    }

}
