/*
 * Placeholder document view for a file that cannot be previewed. It shows the name with a disabled
 * button until open is called. open then reports the load as finished, picks an icon from the
 * extension, and enables the button, which launches the "<package>.FileEntryActivity" action with
 * the path, name and useForeign. Every open overload ends in open(File) and ignores password and
 * ext, and name and ext are read back from the arguments in onCreate.
 */
package com.drarezo.session.viewer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.drarezo.util.FileUtils
import com.drarezo.viewer.DocumentFragment
import com.drarezo.widget.McButton
import com.branoro.connect.R
import com.branoro.utils.FileUtil
import java.io.File

/**
 * 无法预览的文件，由用户手动选择是否在第三方应用中打开
 */

class UnsupportedFileFragment() : DocumentFragment() {

    /**
     * Stays empty when the arguments carry no name.
     */
    private var name: String = ""
    private var ext : String? = null

    // The name and extension travel in the arguments, so a fragment the system restores through
    // the no-argument constructor shows the same file.
    constructor(name: String, ext : String?) : this() {
        arguments = bundleOf("name" to name, "ext" to ext)
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        name = arguments?.getString("name") ?: ""
        ext = arguments?.getString("ext")
    }

    public override fun onCreatedDocumentView(container : ViewGroup) : View {
        val view = layoutInflater.inflate(R.layout.p_session_fragment_unsupported_file, container, false)
        val textView = view.findViewById<TextView>(R.id.name)
        // The button stays disabled until open supplies a file to hand on.
        textView!!.text = name
        (view.findViewById<McButton>(R.id.button))!!.isEnabled = false
        return view
    }

    public override fun getExtIntent() : Intent? {
        // Returns null, so this fragment offers no external intent of its own.
        return null
    }

    override fun open(file: File) {
        // Reports the load at once with 0, since nothing is rendered here.
        if(null != mDocumentLoadListener) mDocumentLoadListener!!.onDocumentLoaded(0)
        // An extension given to the constructor wins; only a null or empty one falls back to the
        // file's own.
        if (ext.isNullOrEmpty()) {
            ext = FileUtils.getFileExtension(file)
        }
        // view is null before the view is created or after it is destroyed, and then every update
        // below is skipped.
        val contentView = view
        contentView?.findViewById<ImageView>(R.id.icon)?.setImageResource(FileUtil.getFileIcon(ext))
        contentView?.findViewById<TextView>(R.id.name)?.text = name
        contentView?.findViewById<McButton>(R.id.button)?.isEnabled = true
        contentView?.findViewById<McButton>(R.id.button)?.setOnClickListener {
            val context = it.context
            // The action string is built from the running app's package name.
            val intent = Intent("${context.packageName}.FileEntryActivity")
            intent.putExtra("path", file.path)
            intent.putExtra("name", name)
            intent.putExtra("useForeign",true)//是否来自第三方文件 主动触发
            startActivity(intent)
        }
    }

    override fun open(path : String) {
        open(File(path))
    }

    public override fun open(file : File, password : String?) {
        open(file)
    }

    public override fun open(path : String, password : String?) {
        open(path)
    }

    /**
     * The ext argument is ignored; only the constructor value or the file's extension picks the
     * icon.
     */
    public override fun open(file : File, password : String?, ext : String?) {
        open(file)
    }

    public override fun open(path : String, password : String?, ext : String?) {
        open(path)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

}
