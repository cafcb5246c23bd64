/*
 * AspectJ around-closure that, when run, calls McLaunchActivity.fromPush_aroundBody0 with the
 * activity from state slot 0 and the JoinPoint from slot 1, and returns the boolean result boxed.
 */
package h.f0.push.aspect

import com.drarezo.start.activity.McLaunchActivity
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.aspectj.runtime.internal.Conversions
import org.json.JSONException

public open class FromPushAroundClosure(args: Array<Any>) : AroundClosure(args) {

    @Throws(JSONException::class)
    override fun run(args: Array<out Any>): Any? {
        val state = this.state
        return Conversions.booleanObject(McLaunchActivity.fromPush_aroundBody0(state[0] as McLaunchActivity, state[1] as JoinPoint))
    }
}
