package kotlinx.android.synthetic.main.p_session_activity_pdf_pager

import android.app.Activity
import android.widget.TextView
import com.branoro.connect.R
import com.drarezo.session.viewer.PdfRecyclerView

// The view accessors Kotlin Android Extensions gives an Activity for p_session_activity_pdf_pager.xml.

inline val Activity.recycle_view: PdfRecyclerView
    get() = findViewById(R.id.recycle_view)

inline val Activity.document_title: TextView
    get() = findViewById(R.id.document_title)
