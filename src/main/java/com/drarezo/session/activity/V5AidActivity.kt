/*
 * Hosts an aid session list chosen by an integer type from the launching intent. Type 1 shows
 * V5SessionTeamFragment and type 2 shows V5SessionFragment, and each receives the type under
 * "aid_type". onCreate reads the extra before afterView builds the fragment. The type is saved and
 * restored across recreation under the same key. An AidSessionRemoveEvent carrying the same type
 * closes the activity.
 */
package com.drarezo.session.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.drarezo.session.fragment.V5SessionFragment
import com.drarezo.session.fragment.V5SessionTeamFragment
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.events.AidSessionRemoveEvent
import com.branoro.utils.FragmentUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class V5AidActivity : McBaseActivity() {

    private var aidType: Int? = null

    private fun afterView() {
        // Any other type, including the default 0 for a missing extra, leaves the container empty
        // and the title unchanged.
        val fragment: Fragment? = when (aidType) {
            // 群助手
            1 -> {
                setToolbarTitle(R.string.session_group_aid)
                V5SessionTeamFragment()
            }
            // 服务号助手
            2 -> {
                setToolbarTitle(R.string.session_sn_aid)
                V5SessionFragment()
            }
            else -> {
                null
            }
        }
        if (fragment != null) {
            val bundle = Bundle()
            // aidType is non-null here because only types 1 and 2 produce a fragment.
            bundle.putInt("aid_type", aidType!!)
            fragment.arguments = bundle
            FragmentUtil.replaceFragment(supportFragmentManager, fragment, R.id.container_session)
        }
    }

    private fun fillExtras() {
        if (intent != null) {
            aidType = intent.getIntExtra(EXTRA_TYPE, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aid)
        ButterKnife.bind(this)
        // fillExtras must run before afterView, which branches on aidType.
        fillExtras()
        afterView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AidSessionRemoveEvent) {
        val aidType = event.aidType
        // aidType stays null only when there was no intent, and then no event closes the screen.
        if (this.aidType != null && aidType == this.aidType) {
            finish()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // This runs after onCreate has already built the fragment from the intent extra. The
        // restored value therefore affects only later events and the next save.
        aidType = savedInstanceState.getInt(EXTRA_TYPE, 0)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(EXTRA_TYPE, aidType!!)
        super.onSaveInstanceState(outState)
    }

    companion object {

        const val EXTRA_TYPE = "type"
    }
}
