/*
 * Forwards five static push calls to the PushAspect singleton. The static block builds one AspectJ
 * join-point static part per method; each call wraps its part and its Context into a JoinPoint and
 * hands it to the matching PushAspect method, so all push behaviour lives there. Four methods only
 * notify, while getHuaWeiToken returns whatever aroundGetHuaWeiToken returns.
 */
package com.drarezo.util;

import android.content.Context;

import com.drarezo.base.annotation.McAspect;

import app.aspect.PushAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The actual push handling of these methods is supplied by the advice woven in for {@link McAspect}.
 */
public class PushUtil {
    /**
     * Indexes follow method order: 0 init, 1 register, 2 unregister, 3 destroy, 4 getHuaWeiToken.
     * All are final and set in the static block, so each exists before any method runs.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;
    private static final JoinPoint.StaticPart ajc$tjp_3;
    private static final JoinPoint.StaticPart ajc$tjp_4;

    static {
        // Each signature gives the method name, declaring type, parameter type and name, an empty
        // exception list and the return type, describing the matching method so the aspect can
        // read it from the JoinPoint.
        Factory factory = new Factory("PushUtil.java", PushUtil.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "init", "com.drarezo.util.PushUtil", "android.content.Context", "context", "", "void"), 16);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "register", "com.drarezo.util.PushUtil", "android.content.Context", "context", "", "void"), 20);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "unregister", "com.drarezo.util.PushUtil", "android.content.Context", "context", "", "void"), 24);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "destroy", "com.drarezo.util.PushUtil", "android.content.Context", "context", "", "void"), 28);
        // This is the only signature returning java.lang.String, matching the one method with a
        // result.
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "getHuaWeiToken", "com.drarezo.util.PushUtil", "android.content.Context", "context", "", "java.lang.String"), 37);
    }

    @McAspect
    public static void init(Context context) {
        // woven: PushAspect.afterPushInit runs after the (empty) body
        PushAspect.getInstance().afterPushInit(Factory.makeJP(ajc$tjp_0, null, null, context));
    }

    @McAspect
    public static void register(Context context) {
        // The method is static, so the JoinPoint's this and target are null and the Context is its
        // only argument.
        PushAspect.getInstance().afterPushRegister(Factory.makeJP(ajc$tjp_1, null, null, context));
    }

    @McAspect
    public static void unregister(Context context) {
        PushAspect.getInstance().afterPushUnregister(Factory.makeJP(ajc$tjp_2, null, null, context));
    }

    @McAspect
    public static void destroy(Context context) {

        // Same null this and target pattern. Any teardown is left to afterPushDestroy.
        PushAspect.getInstance().afterPushDestroy(Factory.makeJP(ajc$tjp_3, null, null, context));
    }

    /**
     * 获取华为推送token
     */
    @McAspect
    public static String getHuaWeiToken(Context context) {
        // woven: PushAspect's around advice answers UnifiedPush's token and never proceeds to the
        // original body (which returned null)
        return PushAspect.getInstance().aroundGetHuaWeiToken(Factory.makeJP(ajc$tjp_4, null, null, context));
    }
}
