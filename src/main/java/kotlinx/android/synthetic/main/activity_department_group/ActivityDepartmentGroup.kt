@file:Suppress("UsePropertyAccessSyntax")

package kotlinx.android.synthetic.main.activity_department_group

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.R

// The view accessors Kotlin Android Extensions gives for activity_department_group.xml.

inline val Activity.mRecyclerView: RecyclerView
    get() = findViewById(R.id.mRecyclerView)
