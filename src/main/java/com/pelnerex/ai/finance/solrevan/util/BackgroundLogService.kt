/*
 * Runs as queued background work that writes the "content" extra to a timestamped text file under
 * the storage base path. It uploads that file as "point_info", with a second map whose "key" entry
 * is the MD5 of the package name, then deletes the local file; any exception is printed and
 * dropped.
 */
package com.pelnerex.ai.finance.solrevan.util

import android.content.Intent

import androidx.core.app.JobIntentService

import java.io.File

import solrevan.sdk.core.detect.liveness.storage.SolreVanStorage
import remote.service.http.client.request.core.NetworkDispatcher

import q.a.a.a.a.util.Md5Kt

class BackgroundLogService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        try {
            val content = intent.getStringExtra("content")
            // The key depends only on the package name, so it is identical for every upload from
            // the same app.
            val md5 = Md5Kt.md5(applicationContext.packageName)

            val file = File(SolreVanStorage.basePath, "point${System.currentTimeMillis()}.txt")
            if (content != null) {
                // Creates the storage folder on first use so writeText does not fail on a missing
                // directory.
                if (file.parentFile?.exists() == false) {
                    file.parentFile?.mkdirs()
                }
                file.writeText(content)
            }
            NetworkDispatcher.send(
                NetworkDispatcher.url,
                mapOf("point_info" to file),
                mapOf("key" to md5),
                null,
                null,
                false
            )

            // Reached only if send returns without throwing; an exception skips this delete and
            // leaves the file on disk.
            file.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
