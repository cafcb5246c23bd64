/*
 * Hosts a code-scanning fragment in fl_zxing_container. Callers open it with intent or start,
 * which put an int "mode" extra. onCreate chooses the fragment: a nonzero EXTRA_CONFIG_RES extra
 * names a string resource holding a Fragment class name, which is instantiated reflectively;
 * otherwise CodeUtils builds the default one. The chosen fragment gets the intent extras as
 * arguments and a CodeUtils analyze callback before it is installed. isSupportSwipeBack runs
 * through an AspectJ join point whose advice returns false. Lifecycle and input hooks forward to
 * NBS instrumentation.
 */
package com.drarezo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.drarezo.base.BaseActivity;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.activity.CodeUtils;
import com.branoro.brcode.activity.ScanFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.aspect.ConnectAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

@NBSInstrumented
public class CssCaptureActivity extends BaseActivity {
    /**
     * Static join-point descriptor for isSupportSwipeBack. It stays null until ajc$preClinit runs
     * in the static initializer.
     */
    public static JoinPoint.StaticPart ajc$tjp_0 = null;
    public static String EXTRA_CONFIG_RES;
    /**
     * Uses CaptureActivity's simple name, not this class's, so log lines from this screen appear
     * under "CaptureActivity".
     */
    public static final String TAG = CaptureActivity.class.getSimpleName();

    static {
        // Must run when the class loads, so ajc$tjp_0 is set before any isSupportSwipeBack call
        // builds a join point from it.
        ajc$preClinit();
        EXTRA_CONFIG_RES = "EXTRA_CONFIG_RES";
    }

    public static void ajc$preClinit() {
        Factory factory = new Factory("CssCaptureActivity.java", CssCaptureActivity.class);
        // The signature strings name isSupportSwipeBack on this class, with no parameters and a
        // boolean return. Keep them in step if that method is renamed or moved.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isSupportSwipeBack", "com.drarezo.activity.CssCaptureActivity", "", "", "", "boolean"), 46);
    }

    public static Intent intent(Context context, int mode) {
        // The intent targets this class, so start() opens this screen.
        Intent intent = new Intent(context, CssCaptureActivity.class);
        // Because onCreate passes all extras to the fragment as arguments, "mode" reaches the scan
        // fragment. The extras are then non-empty but lack EXTRA_CONFIG_RES, so getInt returns 0
        // and the default fragment is used.
        intent.putExtra("mode", mode);
        return intent;
    }

    public static void start(Context context, int mode) {
        context.startActivity(intent(context, mode));
    }

    public Fragment getScanFragmentByResId(@NonNull Context context, @StringRes int classNameResId) {
        String string = context.getString(classNameResId);
        try {
            // The resource string must be a fully qualified class name with a public no-argument
            // constructor. A missing class, a missing constructor or a non-Fragment class all end
            // in the catch block, which returns null.
            return (Fragment) Class.forName(string).getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "Get ScanFragment error", e);
            return null;
        }
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.wrap.R.string.scan_title;
    }

    @Override
    public int getToolbarId() {
        return com.branoro.wrap.R.id.toolbar;
    }

    @Override
    public boolean isSupportSwipeBack() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        return isSupportSwipeBack_aroundBody1$advice(this, joinPoint, ConnectAspect.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * The plain method body, passed as the proceed target. The advice below returns false without
     * calling it.
     */
    public static final boolean isSupportSwipeBack_aroundBody0(CssCaptureActivity activity, JoinPoint joinPoint) {
        return false;
    }

    // Woven around-advice: swipe back stays disabled for this screen.
    public static final boolean isSupportSwipeBack_aroundBody1$advice(CssCaptureActivity activity, JoinPoint joinPoint,
            ConnectAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(bundle);
        // The layout must provide fl_zxing_container and the toolbar id returned by getToolbarId.
        setContentView(com.branoro.wrap.R.layout.camera);
        TextView navigationButton = getNavigationButton();
        if (navigationButton != null) {
            // Clearing all four compound drawables removes the icon, leaving only the text label.
            navigationButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // This sets 17dp, with the icon replaced by a text "cancel" label.
            navigationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
            navigationButton.setText(android.R.string.cancel);
        }
        // A light status bar makes the system draw dark icons over this screen's background.
        setWindowLightStatusBar(true);
        Fragment fragment = null;
        Bundle extras = getIntent().getExtras();
        // Trace: with no extras at all, the default fragment is used. With start(ctx, 1), the
        // extras hold only mode=1, so configRes is 0 and the default fragment is also used.
        if (extras == null || extras.isEmpty()) {
            fragment = CodeUtils.createScanFragment(this);
        } else {
            int configRes = extras.getInt(EXTRA_CONFIG_RES, 0);
            if (configRes != 0) {
                // May return null if reflection fails. In that case nothing is installed and the
                // container stays empty.
                fragment = getScanFragmentByResId(this, configRes);
            } else {
                fragment = CodeUtils.createScanFragment(this);
            }
        }
        if (fragment != null) {
            // Arguments must be set before the commit. The next line casts to ScanFragment, so a
            // class named through EXTRA_CONFIG_RES must extend ScanFragment, or onCreate throws.
            fragment.setArguments(getIntent().getExtras());
            ((ScanFragment) fragment).setAnalyzeCallback(CodeUtils.createAnalyzeCallback(this));
            // replace removes whatever is already in the container, including a fragment restored
            // after the activity is recreated.
            getSupportFragmentManager().beginTransaction().replace(com.branoro.wrap.R.id.fl_zxing_container, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }
}
