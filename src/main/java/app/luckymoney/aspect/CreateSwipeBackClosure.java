/*
 * AspectJ around-closure that takes the activity from state[0] and the join point from state[1].
 * It runs CreateActivity's isSupportSwipeBack_aroundBody0 with them and boxes the boolean result
 * for the advice chain.
 */
package app.luckymoney.aspect;

import com.branoro.luckymoney.activity.CreateActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CreateSwipeBackClosure extends AroundClosure {

    public CreateSwipeBackClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.booleanObject(CreateActivity.isSupportSwipeBack_aroundBody0((CreateActivity) state[0], (JoinPoint) state[1]));
    }
}
