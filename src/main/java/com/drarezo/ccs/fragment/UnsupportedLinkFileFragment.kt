/*
 * Shows a placeholder for a document that cannot be viewed in place: its name, an icon chosen from
 * its extension, and a button that hands the file to a FileEntryActivity action in the app's own
 * package. newInstance stores name, extension and whether that hand-off is allowed as arguments,
 * and onCreate reads them. onCreatedDocumentView builds the view with the button disabled. Every
 * open overload ends in open(File), which sets the icon and then either enables the button or
 * leaves it disabled and relabels it.
 */
package com.drarezo.ccs.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.drarezo.util.FileUtils
import com.drarezo.viewer.DocumentFragment
import com.drarezo.widget.McButton
import com.branoro.connect.R
import com.branoro.utils.FileUtil
import java.io.File

class UnsupportedLinkFileFragment : DocumentFragment() {

    var name: String? = null
    var ext: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        name = arguments?.getString(ARG_NAME)
        ext = arguments?.getString(ARG_EXT)
    }

    override fun onCreatedDocumentView(container: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.p_session_fragment_unsupported_file, container, false)
        val tv: TextView = view.findViewById(R.id.name)
        tv.text = name
        val button: Button = view.findViewById<McButton>(R.id.button)
        button.isEnabled = false
        return view
    }

    override fun open(path: String) {
        open(File(path))
    }

    override fun open(file: File) {
        // Reports the document as loaded straight away with 0, because no content is rendered
        // here.
        mDocumentLoadListener?.onDocumentLoaded(0)
        // An extension from the arguments or from an open overload takes precedence; the file's
        // own extension is used only when ext is null or empty.
        if (ext.isNullOrEmpty()) {
            ext = FileUtils.getFileExtension(file)
        }
        // If open runs while the fragment has no view, these null-safe calls do nothing and the
        // updates are lost.
        view?.findViewById<ImageView>(R.id.icon)?.setImageResource(FileUtil.getFileIcon(ext))
        view?.findViewById<TextView>(R.id.name)?.text = name
        view?.findViewById<McButton>(R.id.button)?.setOnClickListener {
            val packageName = it.context.packageName
            val intent = Intent(packageName + ".FileEntryActivity")
            intent.putExtra("path", file.path)
            intent.putExtra("name", name)
            //这里禁用端内查看
            intent.putExtra("useForeign", true)
            startActivity(intent)
        }
        // The click listener is set either way, but the button only responds when enableForeign
        // was true; otherwise it stays disabled with the unsupported-document label.
        if (arguments?.getBoolean(ARG_ENABLE_FOREIGN) == true) {
            view?.findViewById<McButton>(R.id.button)?.isEnabled = true
        } else {
            view?.findViewById<McButton>(R.id.button)?.isEnabled = false
            view?.findViewById<McButton>(R.id.button)?.setText(R.string.p_session_unsupported_document)
        }
    }

    override fun open(path: String, password: String?) {
        open(path)
    }

    override fun open(file: File, password: String?) {
        open(file)
    }

    /**
     * Sets ext before delegating, so the fallback in open(File) keeps this extension unless it is
     * null or empty.
     */
    override fun open(path: String, password: String?, ext: String?) {
        this.ext = ext
        open(path)
    }

    override fun open(file: File, password: String?, ext: String?) {
        this.ext = ext
        open(file)
    }

    override fun getExtIntent(): Intent? {
        return null
    }

    companion object {
        const val ARG_NAME = "name"
        const val ARG_EXT = "ext"
        const val ARG_ENABLE_FOREIGN = "enableForeign"

        @JvmStatic
        fun newInstance(name: String, ext: String?, enableForeign: Boolean) = UnsupportedLinkFileFragment().apply {
            arguments = bundleOf(
                    ARG_NAME to name,
                    ARG_EXT to ext,
                    ARG_ENABLE_FOREIGN to enableForeign
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
