/*
 * Abstract base activity that builds the action bar and status bar right after any setContentView
 * call, hooks view inflation, and routes back presses and action-mode clicks to fragments first.
 * After content is set, it either uses a toolbar found by getToolbarId() or wraps the content in a
 * CoordinatorLayout with a generated AppBarLayout and Toolbar, then runs initActionbar and
 * initStatusBar. Subclasses customise through the overridable hooks (hasActionbar, hasBackButton,
 * custom layout, title ids, scroll flags). The generatedToolbar flag set during that step chooses
 * how the status bar colour is applied. The activity stays registered on EventBus from its first
 * onStart until onDestroy.
 */
package com.drarezo.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.FitWindowsFrameLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.branoro.connect.R;
import com.google.android.material.appbar.AppBarLayout;
import com.drarezo.base.swipebackhelper.SwipeBackActivity;
import com.drarezo.util.ResUtils;
import com.drarezo.util.SizeUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.display.ActionModeItemListener;
import app.display.StatusBarHelper;
import app.qrcode.WebViewLongPressAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * K is only the type that getAppContext() casts the application to; it must match the real
 * Application subclass or the caller gets a ClassCastException.
 */
public abstract class BaseActivity<K> extends SwipeBackActivity implements ActionModeItemListener {
    /**
     * Assigned in onCreate after super.onCreate, so it is null before that point.
     */
    public BaseApplication application;
    public Toolbar mToolbar;
    /**
     * Non-null while an action-mode view is attached; onBackPressed uses it to close action mode
     * instead of leaving the screen.
     */
    public View actionModeView = null;

    /**
     * navigationLayout and navigationBtn are only created when hasBackButton() is true during
     * initActionbar; otherwise they stay null.
     */
    public LinearLayout navigationLayout;
    public AppCompatTextView navigationBtn;
    /**
     * Lazily filled cache for getNavigationIconDrawable(); once set it is never re-resolved.
     */
    public Drawable navigationIconDrawable;

    public K getAppContext() {
        return (K) application;
    }

    /**
     * required 是否需要初始化ActionBar
     */
    public boolean hasActionbar() {
        return true;
    }

    /**
     * required 是否需要回退按钮
     */
    public boolean hasBackButton() {
        return true;
    }

    @DrawableRes
    public int getNavigationIconRes() {
        // -1 is a sentinel meaning "use the theme's navigationIcon attribute" in
        // getNavigationIconDrawable().
        return -1;
    }

    /**
     * optional actionbar title
     */
    @StringRes
    public int getActionBarTitle() {
        // 0 means no title; initActionbar then clears the title by passing null.
        return 0;
    }

    /**
     * optional 顶部自定义布局，返回0表示不添加
     */
    @LayoutRes
    public int getCustomActionBarLayout() {
        // Returning 0 skips inflating any custom layout into the toolbar.
        return R.layout.layout_default_toolbar;
    }

    /**
     * @return 顶部自定义布局（getCustomActionBarLayout()）的LayoutParams
     */
    @Nullable
    public Toolbar.LayoutParams getCustomActionBarLayoutParams() {
        // null makes initActionbar add the custom layout with the toolbar's default LayoutParams.
        return null;
    }

    @IdRes
    public int getToolbarId() {
        return R.id.default_toolbar;
    }

    /**
     * 如果在xml 中自行添加了ActionBar 则默认的title id为 android.R.id.text1
     *
     * @return id
     */
    @IdRes
    public int getToolbarTitleId() {
        return android.R.id.text1;
    }

    @StringRes
    public int showNavigationText() {
        // 0 leaves the navigation button as icon only; any other value is used as a string
        // resource for its text.
        return 0;
    }

    /**
     * 如果在xml 中自行添加了ActionBar 则默认的subtitle id为 android.R.id.text2
     *
     * @return id
     */
    @IdRes
    public int getToolbarSubtitleId() {
        return android.R.id.text2;
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The factory is installed before super.onCreate, while the inflater has none yet. View
        // creation still goes through getDelegate().createView, so AppCompat's widget substitution
        // is kept, and every result is passed to afterCreateView.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
                // The parent-less overload forwards to the four-argument version with a null
                // parent.
                return onCreateView(null, name, context, attrs);
            }

            @Override
            public View onCreateView(View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
                // The AppCompat delegate returns null for tags it does not handle.
                View view = getDelegate().createView(parent, name, context, attrs);
                if (view == null) {
                    try {
                        // Only fully qualified class names (containing a dot) are created here.
                        // For plain framework tags, or when creation throws, view stays null, and
                        // LayoutInflater then falls back to its own creation.
                        if (name.indexOf('.') > -1) {
                            view = LayoutInflater.from(context).createView(name, null, attrs);
                        }
                    } catch (Exception e) {
                    }
                }

                // Called for every inflated tag, even when view is null.
                afterCreateView(view);

                return view;
            }

        });
        super.onCreate(savedInstanceState);

        // Read after super.onCreate; the cast fails if the app's Application does not extend
        // BaseApplication.
        application = (BaseApplication) getApplication();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
    }

    public final BaseActivity getActivity() {
        return this;
    }

    /**
     * Inflates with attachToRoot false: the parent supplies LayoutParams, but the caller must add
     * the view. The return type is an unchecked cast.
     */
    public <T extends View> T inflateView(@NonNull ViewGroup parentView, @LayoutRes int resource) {
        return (T) getLayoutInflater().inflate(resource, parentView, false);
    }

    @CallSuper
    public void initActionbar(@NonNull Toolbar toolbar) {
        // Stored first so setToolbarTitle at the end of this method can find the toolbar.
        mToolbar = toolbar;
        setSupportActionBar(toolbar);

        // The built-in title and up arrow are turned off; this method supplies its own navigation
        // button and title handling instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Insets are zeroed so the navigation layout starts at the toolbar edge; spacing comes
        // from the button's 16dp left padding.
        mToolbar.setContentInsetsAbsolute(0,0);

        if (hasBackButton()) {
            navigationLayout = new LinearLayout(this);
            navigationLayout.setId(R.id.toolbar_navigation_layout);
            navigationLayout.setOrientation(LinearLayout.HORIZONTAL);
            // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
            toolbar.addView(navigationLayout, new Toolbar.LayoutParams(-2, -1));

            navigationBtn = new AppCompatTextView(this);
            navigationBtn.setId(R.id.toolbar_navigation_button);
            navigationBtn.setCompoundDrawablesWithIntrinsicBounds(getNavigationIconDrawable(), null, null, null);
            navigationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Routing through onBackPressed keeps the same order of sliding, fragment
                    // handlers, action mode and finish.
                    onBackPressed();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            navigationBtn.setBackgroundDrawable(ResUtils.getAttrDrawable(this, R.attr.selectableItemBackgroundBorderless));
            if (showNavigationText() != 0) {
                navigationBtn.setText(showNavigationText());
            }
            // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            int textSize = getResources().getDimensionPixelSize(R.dimen.abc_text_size_button_material);
            navigationBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            navigationBtn.setGravity(Gravity.CENTER);
            navigationBtn.setCompoundDrawablePadding(10);
            navigationBtn.setTextColor(ResUtils.getAttrColor(this, R.attr.actionbarTitleColor));
            navigationBtn.setPadding(SizeUtils.dp2px(toolbar.getContext(), 16), 0, 0, 0);
            navigationLayout.addView(navigationBtn, -2, -1);
        }
        // The custom layout is added after the navigation layout, so it follows it among the
        // toolbar's children.
        int customActionBarLayout = getCustomActionBarLayout();
        if (customActionBarLayout != 0) {
            View view = inflateView(mToolbar, customActionBarLayout);
            Toolbar.LayoutParams layoutParams = getCustomActionBarLayoutParams();
            if (layoutParams != null) {
                toolbar.addView(view, layoutParams);
            } else {
                toolbar.addView(view);
            }
            toolbar.setPadding(0, 0, 0, 0);
        }

        // The title is set last, so a title view inside the custom layout already exists when
        // setToolbarTitle looks it up.
        int actionBarTitle = getActionBarTitle();
        if (actionBarTitle != 0) {
            setToolbarTitle(actionBarTitle);
        } else {
            setToolbarTitle(null);
        }
    }

    /**
     * resId must be a valid string resource; getString throws for 0 or an unknown id.
     */
    public void setToolbarTitle(@StringRes int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        if (mToolbar != null) {
            // The lookup is inside the toolbar, so a custom layout holding getToolbarTitleId()
            // receives the text; without one, Toolbar's own title is used.
            TextView titleView = mToolbar.findViewById(getToolbarTitleId());
            if (titleView != null) {
                titleView.setText(title);
                titleView.setGravity(Gravity.CENTER);
            } else {
                mToolbar.setTitle(title);
            }
        }
    }

    public void setToolbarSubtitle(@StringRes int resId) {
        setToolbarSubtitle(getString(resId));
    }

    public void setToolbarSubtitle(String subtitle) {
        if (mToolbar != null) {
            TextView subtitleView = mToolbar.findViewById(getToolbarSubtitleId());
            if (subtitleView != null) {
                // A null or empty subtitle hides the subtitle view instead of showing blank text.
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(subtitle);
                    subtitleView.setGravity(Gravity.CENTER);
                }
            } else {
                mToolbar.setSubtitle(subtitle);
            }
        }
    }

    /**
     * 0 keeps the generated toolbar fixed; subclasses return AppBarLayout scroll flags to let it
     * scroll away.
     */
    public int getToolbarScrollFlags() {
        return 0;
    }

    /**
     * True when afterSetContentView had to generate the toolbar; setStatusBarColor reads it.
     */
    public boolean generatedToolbar = false;

    @SuppressLint("ResourceType")
    private void generateToolbar() {

        //放入CoordinatorLayout中，为了让页面向上滚动时，ToolBar可以隐藏
        ViewGroup viewContentRoot = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

        CoordinatorLayout coordinatorLayout;

        // The first child of the content root is the layout just set by setContentView.
        View contentView = viewContentRoot.getChildAt(0);

        // A MergeLayout root is reused directly as the coordinator (the cast needs it to be a
        // CoordinatorLayout). Any other root is removed and replaced at index 0 by a new
        // CoordinatorLayout.
        if (contentView instanceof MergeLayout) {
            coordinatorLayout = (CoordinatorLayout) contentView;
        } else {
            coordinatorLayout = new CoordinatorLayout(this);
            coordinatorLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            // The content view must leave its parent before it can be re-added inside the
            // coordinator below.
            viewContentRoot.removeView(contentView);
            viewContentRoot.addView(coordinatorLayout, 0);
        }

        AppBarLayout appBarLayout = new AppBarLayout(this);
        appBarLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        Toolbar toolbar = new Toolbar(this);

        int actionBarColor, toolBarHeight;

        int[] activityStyle = new int[]{R.attr.actionbarColor, R.attr.actionBarSize};
        // Attributes are read by index in array order: 0 is actionbarColor, 1 is actionBarSize.
        TypedArray a = getTheme().obtainStyledAttributes(activityStyle);
        try {
            actionBarColor = a.getColor(0, Color.BLACK);
            // Falls back to 56 pixels, not 56dp, when actionBarSize is absent from the theme.
            toolBarHeight = a.getDimensionPixelSize(1, 56);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            a.recycle();
        }
        toolbar.setContentInsetStartWithNavigation(0);
        appBarLayout.setBackgroundColor(actionBarColor);
        appBarLayout.setTargetElevation(0f);

        // Full width, with the height taken from the theme's action bar size.
        AppBarLayout.LayoutParams toolParams = new AppBarLayout.LayoutParams(-1, toolBarHeight);
        toolParams.setScrollFlags(getToolbarScrollFlags());

        appBarLayout.addView(toolbar, toolParams);

        // The app bar goes in as the coordinator's first child.
        coordinatorLayout.addView(appBarLayout, 0);
        // Only a wrapped content view is re-added. ScrollingViewBehavior lays it out below the app
        // bar and links its scrolling to the toolbar's scroll flags.
        if (coordinatorLayout != contentView) {
            CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(-1, -1);
            contentParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            coordinatorLayout.addView(contentView, contentParams);
        }
        coordinatorLayout.setFitsSystemWindows(true);
        // The toolbar is configured only after it is attached to the hierarchy.
        initActionbar(toolbar);
    }

    /**
     * 禁用Toolbar阴影
     */
    public void disableToolbarElevation() {
        // View.setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mToolbar != null) {
                mToolbar.setElevation(0);
            }
        }
    }

    @Nullable
    public Toolbar getToolbar() {
        // Lazily looked up by getToolbarId(); the result is null when no toolbar was set and the
        // layout has none.
        if (mToolbar == null)
            mToolbar = findViewById(getToolbarId());
        return mToolbar;
    }

    public LinearLayout getNavigationLayout() {
        return navigationLayout;
    }

    public TextView getNavigationButton() {
        return navigationBtn;
    }

    /**
     * Requires that the back button was created; otherwise navigationLayout is null.
     */
    public void addCustomNavigationBtn(View customBtn) {
        navigationLayout.addView(customBtn);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        // Replaces the default listener that calls onBackPressed; requires the navigation button
        // to exist.
        getNavigationButton().setOnClickListener(listener);
    }

    public Drawable getNavigationIconDrawable() {
        if (navigationIconDrawable == null) {
            if (getNavigationIconRes() != -1) {
                navigationIconDrawable = ContextCompat.getDrawable(this, getNavigationIconRes());
            } else {
                navigationIconDrawable = (ResUtils.getAttrDrawable(this, R.attr.navigationIcon));
            }
        }
        return navigationIconDrawable;
    }

    public void initStatusBar() {
        // The colour is applied first because setWindowLightStatusBar may override it with grey
        // when light mode cannot be set.
        setStatusBarColor(getStatusBarColor());

        // 在设置状态栏颜色之后设置浅色状态栏
        boolean lightStatusBar = ResUtils.getAttrBoolValue(this, R.attr.windowLightStatusBar);
        setWindowLightStatusBar(lightStatusBar);
    }

    @ColorInt
    public int compactWhiteBackgroundTxtColor(@ColorInt int color) {
        // White is replaced by grey #BDBDBD above KitKat when StatusBarHelper reports light status
        // bars unsupported. Example: Color.WHITE in that case returns Color.rgb(0xBD, 0xBD, 0xBD);
        // any other colour is returned unchanged.
        if (color == Color.WHITE && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !StatusBarHelper.isLightStatusBarSupported()) {
            color = Color.rgb(0xBD, 0xBD, 0xBD);
        }

        return color;
    }

    public void setStatusBarColor(@ColorInt int color) {
        color = compactWhiteBackgroundTxtColor(color);
        // A generated toolbar lives in a CoordinatorLayout, so the coordinator variant of the
        // helper is used.
        if (generatedToolbar) {
            StatusBarHelper.setColorForCoordinator(this, color);
        } else {
            StatusBarHelper.setColor(this, color);
        }
    }

    public void setWindowLightStatusBar(boolean isLight) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (isLight) {
                // If light mode cannot be set, the status bar is recoloured grey instead.
                if (!StatusBarHelper.setLightMode(this))
                    setStatusBarColor(Color.rgb(0xBD, 0xBD, 0xBD));
            } else {
                StatusBarHelper.setDarkMode(this);
            }
        }
    }

    @ColorInt
    public int getStatusBarColor() {
        int[] wrapper = new int[]{R.attr.statusBarColor};
        TypedArray typedArray = obtainStyledAttributes(wrapper);
        // Falls back to black when statusBarColor is not defined in the theme.
        final int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        return color;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity returns to the foreground, and EventBus throws on a
        // second register. The activity therefore stays registered through onStop until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(int optCode) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // An active swipe-back gesture takes priority over every other back handling.
        if (isSliding()) {
            finishOnSliding();
            return;
        }


        // The first fragment whose handler returns true consumes the press; the rest are not
        // asked.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackPressHandler) {
                if (((BackPressHandler) fragment).onBackPressed()) {
                    return;
                }
            }
        }
        // While action mode is shown, back only closes it and the activity stays open.
        if (actionModeView != null) {
            exitActionMode();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 显示 ActionMode 布局
     *
     * @return ActionMode 视图
     */
    @Override
    public View startActionMode(int resId) {
        // Without an action bar nothing is inflated, and the current actionModeView (possibly
        // null) is returned.
        if (!hasActionbar()) {
            return actionModeView;
        }
        if (getToolbar() != null) {
            // The view is attached to the parent of the swipe-back layout when present, otherwise
            // to the parent of the content root.
            View contentView = findViewById(R.id.swipe_back_layout);
            if (contentView == null) {
                contentView = findViewById(android.R.id.content);
            }
            ViewGroup parent = (ViewGroup) contentView.getParent();
            actionModeView = getLayoutInflater().inflate(resId, parent, false);
            // In a FitWindowsFrameLayout it is added last so it draws on top; elsewhere it goes in
            // at index 0.
            if (parent instanceof FitWindowsFrameLayout) {
                parent.addView(actionModeView);
            } else {
                parent.addView(actionModeView, 0);
            }
            // Only direct children get the click listener; views nested deeper do not.
            if (actionModeView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) actionModeView;
                View.OnClickListener actionItemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // Fragments implementing ActionModeItemListener get the click first; the
                        // activity's own handler runs only if none returns true.
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof ActionModeItemListener) {
                                if (((ActionModeItemListener) fragment).onActionModeItemClick(v)) {
                                    // The instrumentation exit call must also run on this early
                                    // return so the enter/exit calls stay paired.
                                    NBSActionInstrumentation.onClickEventExit();
                                    return;
                                }
                            }
                        }
                        onActionModeItemClick(v);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                };
                for (int index = 0; index < viewGroup.getChildCount(); index++) {
                    View v = viewGroup.getChildAt(index);
                    v.setOnClickListener(actionItemClickListener);
                }
            }
        }

        return actionModeView;
    }

    @Override
    public void exitActionMode() {
        // The field is cleared only when the view is still attached to a parent.
        if (actionModeView != null && actionModeView.getParent() != null) {
            ((ViewGroup) actionModeView.getParent()).removeView(actionModeView);
            actionModeView = null;
        }
    }

    @Override
    public boolean onActionModeItemClick(@NonNull View view) {
        // Returns false, meaning not handled; subclasses override to consume clicks.
        return false;
    }

    /**
     * Fragments implement this to intercept back presses; returning true stops further handling.
     */
    public interface BackPressHandler {

        boolean onBackPressed();
    }

    public final boolean isResumedState() {
        // True only while the lifecycle is at RESUMED.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        // Runs the runnable on the UI thread after the delay, through the decor view's message
        // queue.
        getWindow().getDecorView().postDelayed(runnable, delayMillis);
    }


    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload calls afterSetContentView only after super, so the toolbar
        // lookup sees the new layout.
        super.setContentView(layoutResID);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView();
    }

    /**
     * Runs on every setContentView call, so a second call builds the action bar and status bar
     * again.
     */
    private void afterSetContentView() {
        if (hasActionbar()) {
            Toolbar toolbar = findViewById(getToolbarId());
            if (toolbar == null) {
                // The flag is set before the status bar is initialised below, because
                // setStatusBarColor depends on it.
                generatedToolbar = true;
                generateToolbar();
            } else {
                generatedToolbar = false;
                initActionbar(toolbar);
            }
        }

        // The status bar is styled even when hasActionbar() returns false.
        initStatusBar();
    }

    /**
     * Join-point descriptor for afterCreateView, built once by ajc$preClinit in the static
     * initializer and reused on every call.
     */
    public static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    public static void ajc$preClinit() {
        Factory factory = new Factory("BaseActivity.java", BaseActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "afterCreateView", "com.drarezo.base.BaseActivity", "android.view.View", "view", "", "void"), 611);
    }

    /**
     * Called for every view the installed Factory2 produces (view may be null). It builds a
     * JoinPoint carrying this activity and the view, then hands it to
     * WebViewLongPressAspect.onAfterCreateView.
     */
    public void afterCreateView(@Nullable View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        WebViewLongPressAspect.aspectOf().onAfterCreateView(joinPoint);
    }
}
