/*
 * Wraps an activity as an Rx consumer that starts every Intent it receives.
 */
package app.contacts.vcard

import android.content.Intent
import com.drarezo.base.BaseActivity
import io.reactivex.functions.Consumer

class IntentStarter : Consumer<Intent> {

    private var activity: BaseActivity<*>? = null

    constructor(activity: BaseActivity<*>) {
        this.activity = activity
    }


    override fun accept(intent: Intent) {
        activity!!.startActivity(intent)
    }
}
