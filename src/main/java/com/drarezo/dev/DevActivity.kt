package com.drarezo.dev

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.drarezo.base.BaseActivity

/**
 * The developer mode screen: the actions DeveloperBean builds, one row each; a tap runs it.
 */
class DevActivity : BaseActivity<Any>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actions = DeveloperBean.buildDeveloperModeActions(this)
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, actions.map { it.name })
        list.setOnItemClickListener { _, _, position, _ -> actions[position].run() }
        setContentView(list)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DevActivity::class.java))
        }
    }
}
