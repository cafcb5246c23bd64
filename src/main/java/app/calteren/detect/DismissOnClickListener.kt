/*
 * Runs the supplied action on click, then hides the View held in ref.element by setting it GONE.
 */
package app.calteren.detect

import android.view.View
import kotlin.jvm.internal.Ref

class DismissOnClickListener(private val action: () -> Unit, private val ref: Ref.ObjectRef<*>) :
    View.OnClickListener {

    override fun onClick(v: View) {
        action.invoke()
        (ref.element as View).visibility = View.GONE
    }
}
