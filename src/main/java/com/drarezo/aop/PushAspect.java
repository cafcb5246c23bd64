/*
 * Supplies PushUtil's behaviour by advising its methods and forwarding them to UnifiedPush. init
 * builds a PushConfig holding the push API URL, credentials, message channel and vendor keys, and
 * hands it to UnifiedPush with the context. register binds the current user id and locale.
 * unregister and the token lookup forward directly. Advice that needs a Context takes it from the
 * first argument of the advised call.
 */
package com.drarezo.aop;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.notification.V5NotificationHelper;
import com.drarezo.push.core.PushConfig;
import com.drarezo.push.core.UnifiedPush;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.LocaleHelper;
import com.branoro.connect.BuildConfig;

import java.util.Locale;

import okhttp3.OkHttpClient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class PushAspect {
public static PushAspect perSingletonInstance = null;
	private static Throwable initFailureCause;
	private static void postClinit() {
		perSingletonInstance = new PushAspect();
	}

	public static PushAspect aspectOf() {
		if (perSingletonInstance == null) {
			throw new NoAspectBoundException("com.drarezo.aop.PushAspect", initFailureCause);
		}
		return perSingletonInstance;
	}

	public static boolean hasAspect() {
		return perSingletonInstance != null;
	}

	static {
		try {
			postClinit();
		} catch(Throwable e) {
			initFailureCause = e;
		}
	}

	@After("execution(* com.drarezo.util.PushUtil.init(..))")
	public void init(JoinPoint joinPoint) {
		// Treats the first argument of PushUtil.init as a Context.
		Context context=(Context)joinPoint.getArgs()[0];
		// The OkHttp builder carries a Stetho network interceptor for push traffic; numeric ids
		// from BuildConfig become strings by concatenating an empty string.
		PushConfig pushConfig=new PushConfig.Builder().setUrl(BuildConfigHelper.pushApi())
				.setSecret("YOUR_PUSH_SECRET")
				.setAppKey("YOUR_PUSH_APP_KEY")
				.setOkHttpClientBuilder(new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor()))
				.setChannelId(V5NotificationHelper.getMsgChannelId(context))
				.setXiaomiAppId(BuildConfig.PUSH_XIAOMI_APPID + "")
				.setXiaomiAppKey(BuildConfig.PUSH_XIAOMI_APPKEY + "")
				.setOppoAppKey("YOUR_OPPO_APP_KEY")
				.setOppoAppSecret("YOUR_OPPO_APP_SECRET").build();
		UnifiedPush.getInstance().initContext(context,pushConfig);
	}

	@After("execution(* com.drarezo.util.PushUtil.register(..))")
	public void register(JoinPoint joinPoint) {
		Context context=(Context)joinPoint.getArgs()[0];
		Locale locale = LocaleHelper.getLocale(context);
		// Registers under the current MUC uid, using the locale's toString form such as "en_US";
		// the second argument is passed as null.
		UnifiedPush.getInstance().register(MucSdk.uid(),null, locale.toString());
	}

	@After("execution(* com.drarezo.util.PushUtil.unregister(..))")
	public void unregister(JoinPoint joinPoint) {
		UnifiedPush.getInstance().unRegister();
	}

	@Around("execution(* com.drarezo.util.PushUtil.getHuaWeiToken(..))")
	public String getHuaWeiToken(JoinPoint joinPoint) {
		// This Around advice never calls proceed, so PushUtil.getHuaWeiToken's own body is skipped
		// and its result is replaced by UnifiedPush's token.
		return UnifiedPush.getInstance().getToken();
	}

	@After("execution(* com.drarezo.util.PushUtil.destroy(..))")
	public void destroy(JoinPoint joinPoint) {
	}

}
