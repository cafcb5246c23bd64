package kotlinx.android.synthetic.main.p_favorites_activity_photo_preview

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import com.branoro.connect.R
import com.drarezo.session.widget.biv.view.BigImageView

// The view accessors Kotlin Android Extensions gives an Activity for p_favorites_activity_photo_preview.xml.

inline val Activity.image_view: BigImageView
    get() = findViewById(R.id.image_view)

inline val Activity.more_btn: ImageView
    get() = findViewById(R.id.more_btn)

inline val Activity.progress_bar: ProgressBar
    get() = findViewById(R.id.progress_bar)
