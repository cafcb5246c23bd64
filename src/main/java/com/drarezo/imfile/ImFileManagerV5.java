package com.drarezo.imfile;

import app.im.file.db.FileInfo;

import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.imfile.api.listenter.IDownloadListener;
import com.drarezo.imfile.api.listenter.IUploadListener;
import com.drarezo.imfile.api.logger.FileLog;
import com.drarezo.imfile.api.model.Bucket;
import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.From;
import com.drarezo.imfile.api.request.IMFileRequest;
import com.drarezo.util.RxBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Version 5 file transfer over the file server's HTTP front (FileSDK.HTTP_HOST):
 * {@code POST /file/upload?bucket=&name=} stores the bytes and answers the file key,
 * {@code GET /file/download?bucket=&key=} returns them. Transfers run on the io scheduler and
 * report to their listener; running ones can be cancelled by tag.
 */
public class ImFileManagerV5 {
    private final OkHttpClient client = new OkHttpClient();
    private final Map<Object, Disposable> running = new ConcurrentHashMap<>();

    public UploadBuilder uploadV5(From from, String filePath, Object tag) {
        return new UploadBuilder(new IMFileRequest(from, filePath, tag));
    }

    /** Uploads the cover image first, then the video. */
    public VideoUploadBuilder uploadVideoV5(From from, File video, File cover, Object tag) {
        return new VideoUploadBuilder(new IMFileRequest(from, cover.getPath(), tag), new IMFileRequest(from, video.getPath(), tag));
    }

    public DownloadBuilder downloadV5(From from, String fileKey, Object tag) {
        return new DownloadBuilder(new IMFileRequest(from, fileKey, tag), null);
    }

    /** fileName may be null: the file is then saved under its key. */
    public DownloadBuilder downloadV5(From from, String fileKey, String fileName, Object tag) {
        return new DownloadBuilder(new IMFileRequest(from, fileKey, tag), fileName);
    }

    /**
     * Copies files on the file server: srcKeys[i] of buckets[i] to desKeys[i] in the same bucket.
     * Runs on the io scheduler; a failed copy is logged.
     */
    public void copy(java.util.List<Integer> buckets, java.util.List<String> srcKeys, java.util.List<String> desKeys) {
        Observable.fromCallable(() -> {
            for (int i = 0; i < srcKeys.size() && i < desKeys.size() && i < buckets.size(); i++) {
                HttpUrl u = url("file/copy").addQueryParameter("bucket", String.valueOf(buckets.get(i)))
                        .addQueryParameter("src", srcKeys.get(i)).addQueryParameter("dest", desKeys.get(i)).build();
                Request http = new Request.Builder().url(u).post(RequestBody.create(null, new byte[0])).build();
                try (Response response = client.newCall(http).execute()) {
                    if (!response.isSuccessful()) {
                        FileLog.e("copy " + srcKeys.get(i) + " failed: HTTP " + response.code());
                    }
                }
            }
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(done -> {
        }, error -> FileLog.e(error));
    }

    public void cancelByTag(Object tag) {
        Disposable d = running.remove(tag);
        if (d != null) {
            d.dispose();
        }
    }

    public void cancelAll() {
        for (Object tag : new java.util.ArrayList<>(running.keySet())) {
            cancelByTag(tag);
        }
    }

    private static String tagText(IMFileRequest request) {
        return String.valueOf(request.getTag());
    }

    private HttpUrl.Builder url(String path) {
        HttpUrl base = HttpUrl.get(FileSDK.HTTP_HOST);
        return base.newBuilder().addPathSegments(path);
    }

    private String bucketOf(IMFileRequest request) {
        if (request.getBucketId() != null) {
            return request.getBucketId();
        }
        return FileSDK.getBucket(request.getFrom()).getId();
    }

    IMFileTask upload(IMFileRequest request) throws IOException {
        File file = new File(request.getPath());
        String bucket = bucketOf(request);
        HttpUrl.Builder u = url("file/upload").addQueryParameter("name", file.getName());
        if (bucket != null) {
            u.addQueryParameter("bucket", bucket);
        }
        Request http = new Request.Builder().url(u.build())
                .post(RequestBody.create(MediaType.get("application/octet-stream"), file)).build();
        try (Response response = client.newCall(http).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
            JsonObject json = new JsonParser().parse(body.string()).getAsJsonObject();
            JsonObject data = json.getAsJsonObject("data");
            String fileKey = data.get("fileKey").getAsString();
            request.setId(fileKey);
            FileInfo info = new FileInfo(fileKey, file.getPath(), file.getName(), file.length());
            if (FileSDK.getStore() != null) {
                try {
                    FileSDK.getStore().saveFileInfo(info);
                } catch (Exception e) {
                    FileLog.e("save file info", e);
                }
            }
            return new IMFileTask(fileKey, fileKey, bucket, file.getPath(), file.getName(), file.length());
        }
    }

    IMFileTask download(IMFileRequest request, String fileName) throws IOException {
        String bucket = bucketOf(request);
        HttpUrl.Builder u = url("file/download").addQueryParameter("key", request.getPath());
        if (bucket != null) {
            u.addQueryParameter("bucket", bucket);
        }
        Request http = new Request.Builder().url(u.build()).get().build();
        try (Response response = client.newCall(http).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: HTTP " + response.code());
            }
            String name = new File(fileName != null ? fileName : request.getPath()).getName();
            File dir = new File(FileSDK.getOption().downloadDir);
            dir.mkdirs();
            File out = new File(dir, name);
            try (InputStream in = body.byteStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            }
            if (FileSDK.getStore() != null) {
                try {
                    FileSDK.getStore().saveFileInfo(new FileInfo(request.getPath(), out.getPath(), name, out.length()));
                } catch (Exception e) {
                    FileLog.e("save file info", e);
                }
            }
            return new IMFileTask(request.getPath(), request.getPath(), bucket, out.getPath(), name, out.length());
        }
    }

    public class UploadBuilder {
        private final IMFileRequest request;
        private IUploadListener listener;

        UploadBuilder(IMFileRequest request) {
            this.request = request;
        }

        /** The second argument (a progress filter of the older API) is not used. */
        public UploadBuilder listener(IUploadListener listener, Object unused) {
            this.listener = listener;
            return this;
        }

        public UploadBuilder bucket(Bucket bucket) {
            request.setBucketId(bucket == null ? null : bucket.getId());
            return this;
        }

        /** The upload as events: DONE with the stored file (request id = its file key), or ERROR. */
        public Observable<IMFileEvent> get() {
            return Observable.fromCallable(() -> upload(request))
                    .subscribeOn(Schedulers.io())
                    .map(task -> new IMFileEvent(IMFileEvent.STATE.DONE, request, task, task.getSize(), task.getSize(), null))
                    .onErrorReturn(e -> new IMFileEvent(IMFileEvent.STATE.ERROR, request, null, 0, 0, e));
        }

        public void start() {
            final String tag = tagText(request);
            if (listener != null) {
                listener.onStart(tag, request);
            }
            Disposable d = Observable.fromCallable(() -> upload(request))
                    .subscribeOn(Schedulers.io())
                    .observeOn(FileSDK.getOption().getListenerScheduler())
                    .doOnDispose(() -> {
                        if (listener != null) {
                            listener.onCancel(tag, request);
                        }
                    })
                    .subscribe(task -> {
                        running.remove(request.getTag());
                        if (listener != null) {
                            File file = new File(request.getPath());
                            listener.onProcess(tag, request, file.length(), file.length());
                            listener.onSuccess(tag, request, task);
                        }
                    }, error -> {
                        running.remove(request.getTag());
                        if (listener != null) {
                            listener.onError(tag, request, error);
                        }
                    });
            if (request.getTag() != null && !d.isDisposed()) {
                running.put(request.getTag(), d);
            }
        }
    }

    public class VideoUploadBuilder {
        private final IMFileRequest cover;
        private final IMFileRequest video;
        private com.drarezo.im.api.listener.UploadVideoListener listener;

        VideoUploadBuilder(IMFileRequest cover, IMFileRequest video) {
            this.cover = cover;
            this.video = video;
        }

        public VideoUploadBuilder listener(com.drarezo.im.api.listener.UploadVideoListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            final String tag = tagText(video);
            if (listener != null) {
                listener.onStart(true, tag, cover);
            }
            Disposable d = Observable.fromCallable(() -> {
                IMFileTask first = upload(cover);
                return new IMFileTask[]{first, upload(video)};
            }).subscribeOn(Schedulers.io())
                    .observeOn(FileSDK.getOption().getListenerScheduler())
                    .subscribe(tasks -> {
                        running.remove(video.getTag());
                        if (listener != null) {
                            listener.onSuccess(true, tag, cover, tasks[0]);
                            listener.onSuccess(false, tag, video, tasks[1]);
                            listener.onDone(video, tasks[0], tasks[1]);
                        }
                    }, error -> {
                        running.remove(video.getTag());
                        if (listener != null) {
                            listener.onError(false, tag, video, error);
                        }
                    });
            if (video.getTag() != null && !d.isDisposed()) {
                running.put(video.getTag(), d);
            }
        }
    }

    public class DownloadBuilder {
        private final IMFileRequest request;
        private IDownloadListener listener;
        private String fileName;
        private int thum;

        DownloadBuilder(IMFileRequest request, String fileName) {
            this.request = request;
            this.fileName = fileName;
        }

        public DownloadBuilder bucket(Bucket bucket) {
            request.setBucketId(bucket == null ? null : bucket.getId());
            return this;
        }

        public DownloadBuilder listener(IDownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadBuilder fileName(String fileName) {
            this.fileName = fileName;
            request.setFileName(fileName);
            return this;
        }

        /** Thumbnail level (ThumLevel); stored on the builder only, the download request does not get it. */
        public DownloadBuilder thum(int level) {
            this.thum = level;
            return this;
        }

        public DownloadBuilder tag(Object tag) {
            return this;
        }

        /** The download as events: DONE with the saved file, or ERROR. */
        public Observable<IMFileEvent> get() {
            return Observable.fromCallable(() -> download(request, fileName))
                    .subscribeOn(Schedulers.io())
                    .map(task -> new IMFileEvent(IMFileEvent.STATE.DONE, request, task, task.getSize(), task.getSize(), null))
                    .onErrorReturn(e -> new IMFileEvent(IMFileEvent.STATE.ERROR, request, null, 0, 0, e));
        }

        /** Runs the download; its listener and RxBus (IMFileEvent: START, PROCESS, DONE or ERROR) hear how it goes. */
        public void start() {
            final String tag = tagText(request);
            if (listener != null) {
                listener.onStart(tag, request);
            }
            RxBus.Companion.getDefault().post(new IMFileEvent(IMFileEvent.STATE.START, request, null, 0, 0, null));
            Disposable d = Observable.fromCallable(() -> download(request, fileName))
                    .subscribeOn(Schedulers.io())
                    .observeOn(FileSDK.getOption().getListenerScheduler())
                    .subscribe(task -> {
                        running.remove(request.getTag());
                        if (listener != null && !listener.isCancel()) {
                            listener.onProcess(tag, request, task.getSize(), task.getSize());
                            listener.onSuccess(tag, request, task);
                        }
                        RxBus.Companion.getDefault().post(new IMFileEvent(IMFileEvent.STATE.PROCESS, request, task, task.getSize(), task.getSize(), null));
                        RxBus.Companion.getDefault().post(new IMFileEvent(IMFileEvent.STATE.DONE, request, task, task.getSize(), task.getSize(), null));
                    }, error -> {
                        running.remove(request.getTag());
                        if (listener != null) {
                            listener.onError(tag, request, error);
                        }
                        RxBus.Companion.getDefault().post(new IMFileEvent(IMFileEvent.STATE.ERROR, request, null, 0, 0, error));
                    });
            if (request.getTag() != null && !d.isDisposed()) {
                running.put(request.getTag(), d);
            }
        }
    }
}
