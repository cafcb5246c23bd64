/*
 * Shows a document inside a fragment through the TBS reader engine, and moves file copies onto a
 * background thread. Every open overload leads into open(File, String?, String?). When a file's
 * name lacks its extension, that method copies the file into the cache on CopyFileJob, then
 * reopens the copy on the main thread. ReaderContainer wraps the reader core as a full-size view.
 * It exists only after onCreatedDocumentView, so open must come after that, and onDestroyView
 * stops the copy thread and releases the reader.
 */
package com.drarezo.viewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout

import com.drarezo.util.FileProvider7
import com.drarezo.util.FileUtils
import com.tencent.tbs.reader.ITbsReader
import com.tencent.tbs.reader.ReaderEngine
import com.tencent.tbs.reader.TbsFileInterfaceImpl

import java.io.File

class TbsFileReaderFragment : DocumentFragment() {

    /**
     * Assigned in onCreatedDocumentView; open and onDestroyView read it, so neither may run before
     * the view is created.
     */
    private lateinit var mReaderContainer: ReaderContainer
    /**
     * Background thread for cache copies, started in onCreate and quit in onDestroyView.
     */
    private val mCopyFileJob = CopyFileJob()
    /**
     * File currently shown; set only once its name carries the extension, and read by the menu and
     * the external view intent.
     */
    private var mCurrentFile: File? = null

    /**
     * Builds an ACTION_VIEW intent for mCurrentFile with a provider URI and a MIME type taken from
     * its extension (pdf maps to application/pdf), and grants the receiving app read access to
     * that URI.
     */
    override fun getExtIntent(): Intent? {
        val intent = Intent("android.intent.action.VIEW")
        intent.addCategory("android.intent.category.DEFAULT")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uriForFile = FileProvider7.getUriForFile(context, mCurrentFile)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(mCurrentFile))
        intent.setDataAndType(uriForFile, type)
        return intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Guards against starting the same thread twice, which Thread.start rejects with an
        // exception.
        if (!mCopyFileJob.isAlive) {
            mCopyFileJob.start()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Options stay hidden until a file has been opened.
        if (mCurrentFile != null) {
            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onCreatedDocumentView(container: ViewGroup): View {
        mReaderContainer = ReaderContainer(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return mReaderContainer
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCopyFileJob.quit()
        mReaderContainer.destroy()
    }

    override fun open(file: File) = open(file, null)

    override fun open(path: String) = open(path, null)

    override fun open(file: File, password: String?) = open(file, password, null)

    override fun open(path: String, password: String?) = open(path, password, null)

    override fun open(file: File, password: String?, ext: String?) {
        // Returns early when the fragment is detached, since the copy path needs its context.
        if (!isAdded) return
        val fileExt = ext ?: FileUtils.getFileExtension(file)

        val name = file.name
        // Example: a file named report with ext pdf fails this check and is copied to
        // cacheDir/report.pdf, whose name passes the check on the reentrant call.
        if (!name.endsWith(".$fileExt")) {
            // The reader needs the extension in the file name, so open a renamed copy from the cache
            val desFile = File(context!!.cacheDir, "${file.name}.$fileExt")

            showLoading()

            // The callback runs on the main thread after the copy; a newer execute drops this copy
            // if it has not started yet.
            mCopyFileJob.execute(file, desFile) {
                hideLoading()
                open(desFile, password, ext)
            }
            return
        }
        mCurrentFile = file
        // Support is checked for reader type 1, the same type the reader was created with.
        if (mReaderContainer.isSupportExt(fileExt)) {
            mReaderContainer.openFile(file, fileExt)
        } else {
            mDocumentLoadListener.onError(file, "Not support file", FileNotSupportException(fileExt))
        }
        mDocumentLoadListener?.onDocumentLoaded(0)
    }

    override fun open(path: String, password: String?, ext: String?) {
        open(File(path), password, ext)
    }

    private inner class CopyFileJob : HandlerThread("CopyFileJob") {

        /**
         * Posts completion callbacks back to the UI thread.
         */
        private var mainHandler = Handler(Looper.getMainLooper())
        /**
         * Null until the looper is ready; a job passed to execute before then waits in mRunnable
         * for onLooperPrepared to post.
         */
        private var mHandler: Handler? = null
        private var mRunnable: Runnable? = null

        /**
         * Removes only a job still queued; a copy already running is not interrupted.
         */
        fun cancel() {
            mRunnable?.let {
                mHandler?.removeCallbacks(it)
            }
        }

        fun execute(src: File, des: File, callback: () -> Unit) {
            cancel()
            // The job clears mRunnable after finishing, so a later cancel has nothing to remove.
            mRunnable = Runnable {
                FileUtils.copyFile(src, des) { false }
                mainHandler.post { callback() }
                mRunnable = null
            }
            mHandler?.post(mRunnable!!)
        }

        /**
         * Creates the worker handler once this thread's looper exists and posts any job queued
         * before that.
         */
        override fun onLooperPrepared() {
            Handler(looper).let {
                mHandler = it
                mRunnable?.let { r ->
                    it.post(r)
                }
            }
        }
    }

    private inner class ReaderContainer(context: Context) : FrameLayout(context) {

        /**
         * Created on first use, so tbsReader, declared below, is already set; init runs once with
         * the view's context.
         */
        private val readerCore: ITbsReader.IReaderCore by lazy {
            tbsReader.readerCore.apply {
                init(context)
            }
        }

        /**
         * The action callback only logs what the reader reports.
         */
        private val tbsReader: ITbsReader = ReaderEngine.getInstance().createTbsReader(context, 1) { actionType, args, result ->
            Log.i("ReaderEngine", "actionType=$actionType, args=$args, result=$result")
        }

        fun destroy() {
            readerCore.destroy()
            tbsReader.destroy()
        }

        fun isSupportExt(ext: String?): Boolean {
            return ReaderEngine.getInstance().isSupportExt(1, ext)
        }

        /**
         * Keeps the reader's layout in step with this view's size.
         */
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            readerCore.onSizeChanged(w, h)
        }

        /**
         * Opens the file as a view-only reader window with the reader's own top bar hidden, drawn
         * into the fragment's container view.
         */
        fun openFile(file: File, ext: String?) {
            readerCore.openFile(
                context, Bundle().apply {
                    putInt("windowType", TbsFileInterfaceImpl.FILE_READER_WINDOW_TYPE_VIEW)
                    putString("fileExt", ext)
                    putString("filePath", file.path)
                    putBoolean("file_reader_top_bar_hide", true)
                }, mReaderContainer, null
            )
        }

    }
}
