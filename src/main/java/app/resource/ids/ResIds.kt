package app.resource.ids

import androidx.annotation.IdRes
import com.branoro.connect.R

/**
 * Holds the action_open_window id for Java callers as a static field.
 */
object ResIds {
  @IdRes
  @JvmField
  val resourceId = R.id.action_open_window
}
