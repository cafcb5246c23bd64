/*
 * When the around advice proceeds, runs releaseModuleBean_aroundBody0 with the join point kept in
 * state[0], returning null because that body is void.
 */
package com.branoro.map.sdk;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MapSDK$AjcClosure1 extends AroundClosure {
	public MapSDK$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		MapSDK.releaseModuleBean_aroundBody0((JoinPoint)state[0]);
return null;
	}
}
