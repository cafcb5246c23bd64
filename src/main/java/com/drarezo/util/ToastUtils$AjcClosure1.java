package com.drarezo.util;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure of ToastUtils.showByMainThread(Context, CharSequence, int): runs the
 * original body with the state's arguments.
 */
public class ToastUtils$AjcClosure1 extends AroundClosure {
    public ToastUtils$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ToastUtils.showByMainThread_aroundBody0((Context) state[0], (CharSequence) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
