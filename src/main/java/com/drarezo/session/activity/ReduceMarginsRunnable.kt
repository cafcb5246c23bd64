/*
 * Reapplies the reduced tab margins, using with on the activity to bring the member extension
 * reduceMarginsInTabs into scope.
 */
package com.drarezo.session.activity

import com.google.android.material.tabs.TabLayout
import com.drarezo.util.SizeUtils
import com.branoro.connect.R

class ReduceMarginsRunnable(private val readStateConsumer: ReadStateConsumer<*>) : Runnable {

    override fun run() {
        with(readStateConsumer.activity) {
            findViewById<TabLayout>(R.id.tab_layout)!!.reduceMarginsInTabs(SizeUtils.dp2px(readStateConsumer.activity, 50f))
        }
    }
}
