/*
 * Shows a full-screen pager of guide images and then routes the user on. onCreate reads the
 * caller's "from" extra and loads drawables named g1, g2 and so on until a name is missing or nine
 * have loaded. If none load, it routes at once; otherwise afterViews builds the pager, indicator
 * and buttons. handleRoute, reached from onCreate, the last-page button or skip, opens login or
 * the main screen only when started from the splash screen, and finishes the activity on every
 * path.
 */
package com.drarezo.start.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.LifecycleActivity;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.bean.PwCompat4Aspect;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.type.MainFromType;
import com.branoro.wrap.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.rd.PageIndicatorView;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class GuidePageActivity extends LifecycleActivity {
    /**
     * Filled in onCreate; stays null if loading throws before toArray, which onCreate treats the
     * same as having no guides.
     */
    public Drawable[] guides;
    @BindView(com.branoro.connect.R.id.view_pager)
    public ViewPager view_pager;
    @BindView(R.id.back_tv)
    public TextView back_tv;
    @BindView(com.branoro.connect.R.id.guide_button)
    public Button guide_button;
    @BindView(com.branoro.connect.R.id.guide_skip)
    public TextView guide_skip;
    /**
     * True only when the extra equals "splash" exactly; a missing extra gives false.
     */
    public boolean isFromSplash = false;
    public static final String FROM_EXTRA = "from";
    public String from;

    @BindView(com.branoro.connect.R.id.pageIndicatorView)
    public PageIndicatorView pageIndicatorView;

    /**
     * withFrom puts its value under FROM_EXTRA, which onCreate reads.
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Builds the explicit intent once in the constructor. withFrom returns the same builder so
     * calls can chain, start launches from the stored context, and getIntent hands the intent to
     * callers that launch it themselves.
     */
    public static class IntentBuilder {
        public Context context;
        public Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, GuidePageActivity.class);
        }

        public IntentBuilder withFrom(String from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }

        public void start() {
            context.startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_guide_page);
        // Binding must follow setContentView, since the binding searches the window's decor view
        // for each view.
        ButterKnife.bind(this);
        from = getIntent().getStringExtra(FROM_EXTRA);
        // The back link only finishes this screen and does not route anywhere.
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        try {
            List<Drawable> list = new ArrayList<>();
            // Names run from g1 to g9, and the loop stops at the first missing one: with g1 to g3
            // present and g4 absent, three pages load, and a g5 after that gap is never reached.
            int index = 1;
            while (index < 10) {
                String name = "g" + index;
                int resId = getResources().getIdentifier(name, "drawable", getPackageName());
                if (resId == 0) {
                    break;
                }

                list.add(getResources().getDrawable(resId));
                index++;
            }

            guides = list.toArray(new Drawable[list.size()]);

        } catch (Exception e) {
            MLog.e(e);
        } finally {
            isFromSplash = TextUtils.equals(from, "splash");
            if (guides == null || guides.length <= 0) {
                // With no guides, handleRoute finishes the activity while it is still in onCreate.
                handleRoute();
            } else {
                afterViews();
            }
            NBSAppInstrumentation.activityCreateEndIns();
        }
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Outside the splash flow this only closes the screen. From splash, it opens login when MucSdk
     * reports that no login is possible. Otherwise it starts auto-login on an IO thread and then
     * opens the main screen. finish is called on every path, so each press of skip or the
     * last-page button ends the activity.
     */
    @PwCompat4Aspect.AutoLoginAspect
    private void handleRoute() {
        if (isFromSplash) {
            if (!MucSdk.canLogin()) {
                gotoLogin();
            } else {
                MLog.i("autoLogin GuidePageActivity------------");
                // The login result is not awaited; the main page opens right away
                MucSdk.getInstance().autoLogin()
                        .subscribeOn(Schedulers.io())
                        .subscribe(new McObserver<Result<LoginInfo>>(getContext()) {
                            // All three callbacks are empty, so success, failure and error
                            // reporting are ignored here.
                            @Override
                            public void onFailed(Throwable e) {
                            }

                            @Override
                            public void onSuccess(Result<LoginInfo> result) {
                            }

                            @Override
                            public void report(Context context, Throwable e) {
                            }
                        });
                goToMain();
            }
        }
        finish();
    }

    @McAspect
    private void goToMain() {
        // Passes GUIDE as the from-type when starting the main screen.
        MainActivity.intent(this).setFromType(MainFromType.GUIDE).start();
    }

    private void gotoLogin() {
        LoginActivity.intent(GuidePageActivity.this).start();
    }

    /**
     * Needs guides to be non-empty, because both the indicator count and the pager adapter use its
     * length.
     */
    private void afterViews() {
        guide_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                handleRoute();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pageIndicatorView.setCount(guides.length);
        pageIndicatorView.setViewPager(view_pager);
        guide_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                handleRoute();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // From splash, the user gets a skip that routes onward; otherwise only the back link,
        // which just finishes, is shown.
        if (isFromSplash) {
            back_tv.setVisibility(View.GONE);
            guide_skip.setVisibility(View.VISIBLE);
        } else {
            back_tv.setVisibility(View.VISIBLE);
            guide_skip.setVisibility(View.GONE);
        }
        view_pager.setAdapter(new GuidePagerAdapter());
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The finish button is visible only on the last page: with three guides, only
                // position 2 shows it, and swiping back hides it again.
                if (position == guides.length - 1) {
                    guide_button.setVisibility(View.VISIBLE);
                } else {
                    guide_button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Records the current build under sys_version_code only when the guide is actually shown,
        // not when onCreate routes straight away.
        ConfigBean.getInstance().config("sys_version_code", URL.APP_BUILD);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

    /**
     * Builds one ImageView per guide when the pager asks for a page; isViewFromObject can compare
     * by identity because instantiateItem returns the view itself as the page key.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        public List<View> views = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {

            return guides.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final ImageView imageView = new ImageView(getBaseContext());
            imageView.setImageDrawable(guides[position]);
            // FIT_XY stretches each guide to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(layoutParams);
            views.add(imageView);
            // Index 0 puts the new page at the front of the container's children.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches and key presses are reported to instrumentation first; the return values come
        // from the superclass unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

}
