package com.branoro.web.impl;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.web.IAttachment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Service side of IAttachment: a web page's attachment is downloaded by the system DownloadManager
 * into the public Downloads folder; the web screen's ACTION_DOWNLOAD_COMPLETE receiver asks whether
 * the finished id is one of these downloads and, if so, has it opened here.
 */
public class IAttachmentImpl extends IAttachment.Stub {

    /** Ids of the downloads started through this interface, shared by every binder WebService creates. */
    private static final Set<Long> DOWNLOAD_IDS = Collections.synchronizedSet(new HashSet<Long>());

    private static Context context() {
        return CommonApplication.getAppContext();
    }

    @Override
    public void downloadFile(String url, String cookie, String contentDisposition) {
        enqueue(url, cookie, contentDisposition);
    }

    @Override
    public void downloadFile1(String url) {
        enqueue(url, null, null);
    }

    @Override
    public boolean isValidDownloadId(long id) {
        return DOWNLOAD_IDS.contains(id);
    }

    @Override
    public void queryDownloadStatus(long id) {
        DownloadManager manager = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                DOWNLOAD_IDS.remove(id);
                Uri uri = manager.getUriForDownloadedFile(id);
                String mime = manager.getMimeTypeForDownloadedFile(id);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mime);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShort(context(), context().getString(R.string.can_not_open_file));
                }
            } else if (status == DownloadManager.STATUS_FAILED) {
                DOWNLOAD_IDS.remove(id);
                MLog.e("attachment download " + id + " failed, reason "
                        + cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)));
            }
        }
    }

    private void enqueue(String url, String cookie, String contentDisposition) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        String fileName = URLUtil.guessFileName(url, contentDisposition, mime);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (!TextUtils.isEmpty(cookie)) {
            request.addRequestHeader("Cookie", cookie);
        }
        if (mime != null) {
            request.setMimeType(mime);
        }
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        DOWNLOAD_IDS.add(manager.enqueue(request));
    }
}
