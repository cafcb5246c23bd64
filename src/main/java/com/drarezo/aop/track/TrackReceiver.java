package com.drarezo.aop.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarezo.location.ILocation;
import com.drarezo.log.MLog;

import app.bridge.LocationCollector;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import app.aspect.ConnectAspect;

/**
 * The continuous-tracking alarm ("com.drarezo.tracking", armed by MainAspect): each time it fires
 * the latest fix of the continuous location is committed. ConnectAspect's around advice on
 * defaultTrackCommit does the commit (it queues the record and uploads the batch when due).
 */
public class TrackReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.drarezo.tracking";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    private static final JoinPoint.StaticPart ajc$tjp_0;

    static {
        Factory factory = new Factory("TrackReceiver.java", TrackReceiver.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "defaultTrackCommit",
                "com.drarezo.aop.track.TrackReceiver", "android.content.Context:com.drarezo.location.ILocation:java.lang.String",
                "context:location:attribute", "", "void"), 46);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        ILocation<?> location = LocationCollector.INSTANCE.getLastAmapLocation();
        MLog.i("tracking alarm, location " + (location == null ? "none" : location.getErrorCode()));
        defaultTrackCommit(context, location, "alarm");
    }

    /** The HTTP calls the commit makes go through the receiver's client. */
    public Call newCall(Request request) {
        return client.newCall(request);
    }

    /** Commits one fix; attribute tells what triggered it. The advice replaces this body. */
    public void defaultTrackCommit(Context context, ILocation<?> location, String attribute) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{context, location, attribute});
        ConnectAspect.getInstance().saveTrackingData((ProceedingJoinPoint) joinPoint);
    }
}
