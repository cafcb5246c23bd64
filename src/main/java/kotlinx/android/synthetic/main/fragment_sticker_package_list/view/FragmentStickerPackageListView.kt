@file:Suppress("UsePropertyAccessSyntax")

package kotlinx.android.synthetic.main.fragment_sticker_package_list.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.sticker.R
import com.drarezo.widget.McEmptyLayout

// The view accessors Kotlin Android Extensions gives for fragment_sticker_package_list.xml.

inline val View.list: RecyclerView
    get() = findViewById(R.id.list)

inline val View.empty_layout: McEmptyLayout
    get() = findViewById(R.id.empty_layout)
