/*
 * Abstract base for MideaCordovaFragment-hosted fragments that leaves title and float visibility,
 * resume handling, back navigation, identifier and CoordinatorLayout access to each subclass.
 */
package com.drarezo.ccs.fragment

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.branoro.fragment.MideaCordovaFragment

abstract class CcsBaseFragment : MideaCordovaFragment() {
    abstract fun showTitle()

    abstract fun fragmentResume()

    abstract fun hideTitle()

    abstract fun setFrom(noTitle: Boolean)

    abstract fun hideFloat()

    abstract fun showFloat()

    abstract fun goBack()

    abstract fun getIdentifier(): String

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun getCoordinatorLayout(): CoordinatorLayout

}
