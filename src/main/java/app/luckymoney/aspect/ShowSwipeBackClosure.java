/*
 * AspectJ around-closure that takes the activity from state[0] and the join point from state[1].
 * It runs ShowActivity's isSupportSwipeBack_aroundBody0 with them and boxes the boolean result for
 * the advice chain.
 */
package app.luckymoney.aspect;

import com.branoro.luckymoney.activity.ShowActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ShowSwipeBackClosure extends AroundClosure {

    public ShowSwipeBackClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(ShowActivity.isSupportSwipeBack_aroundBody0((ShowActivity) state[0], (JoinPoint) state[1]));
    }
}
