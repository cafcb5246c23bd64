package app.filedownloader.connection.client;

import app.core.filedownloader.config.OkHttpDownloadConnection;

import okhttp3.OkHttpClient;

/**
 * The file downloader's connections, made by the OkHttp client the app configured (ConnectAspect
 * limits it to HTTP/1.1 with retries): the name ConnectAspect uses for OkHttpDownloadConnection's creator.
 */
public class DownloadClientConfig extends OkHttpDownloadConnection.DownloadClientConfig {

    public DownloadClientConfig(OkHttpClient.Builder builder) {
        super(builder);
    }
}
