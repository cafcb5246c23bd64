/*
 * Serves as the base fragment: it ties RxJava streams, EventBus and the loading and tips dialog to
 * the fragment lifecycle. Two lifecycle schemes sit side by side: an rxlifecycle2 provider over
 * androidx Lifecycle events, and a BehaviorSubject of rxlifecycle3 FragmentEvents that this class
 * fills itself with DESTROY_VIEW and DESTROY. Disposables are cleared and EventBus is unregistered
 * in onDestroyView, and EventBus registration is redone in onStart. Dialog calls are posted to the
 * UI thread and run through a TipsDialogDelegate, which is shared with the host when the host is a
 * BaseActivity. Action mode calls go to the hosting activity, back presses go to child fragments,
 * and the NBS instrumentation calls wrap the start, resume and create-view callbacks.
 */
package com.drarezo.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

import app.config.display.ActionModeHost;
import app.display.CardProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public abstract class BaseFragment extends Fragment implements
        ITipsDialog,
        CardProvider,
        ActionModeHost,
        BaseActivity.BackPressHandler {
    /**
     * Resolved in onAttach; when the host is a BaseActivity this is the activity's own delegate,
     * so fragment and activity drive the same dialog.
     */
    public TipsDialogDelegate delegate;
    /**
     * mContext and mActivity are both filled in onAttach from getContext() and getActivity().
     */
    @Deprecated
    @Nullable
    public Context mContext;
    @Nullable
    public FragmentActivity mActivity;
    /**
     * Backs bindToLifecycle, bindUntilEvent(Lifecycle.Event) and lifecycle(), all over androidx
     * Lifecycle events.
     */
    public final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);
    /**
     * Main-looper fallback for postDelayed and runOnUiThread when no view or activity is
     * available.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared, not disposed, in onDestroyView: clear() disposes what it holds but still accepts
     * new disposables for the next view.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Gets only DESTROY_VIEW and DESTROY, so a stream bound to any other FragmentEvent is not
     * ended by this subject. Being a BehaviorSubject, it replays the latest event: a stream bound
     * to DESTROY_VIEW after the view was destroyed ends at once.
     */
    public final BehaviorSubject<com.trello.rxlifecycle3.android.FragmentEvent> fragmentEvents = BehaviorSubject.create();

    /**
     * Ends the stream when the fragment reaches the given event (DESTROY_VIEW or DESTROY).
     */
    @NonNull
    public <T> com.trello.rxlifecycle3.LifecycleTransformer<T> bindUntilEvent(@NonNull com.trello.rxlifecycle3.android.FragmentEvent event) {
        return com.trello.rxlifecycle3.RxLifecycle.bindUntilEvent(fragmentEvents, event);
    }

    /**
     * Disposed with the fragment's view.
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void hideLoading() {
        // Goes through hideTipsDialog, so it is posted to the UI thread as well.
        hideTipsDialog();
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return provider.bindToLifecycle();
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull Lifecycle.Event event) {
        return provider.bindUntilEvent(event);
    }

    @NonNull
    @Override
    public Observable<Lifecycle.Event> lifecycle() {
        return provider.lifecycle();
    }

    /**
     * Casts the application context to BaseApplication.
     */
    @SuppressWarnings({"unchecked"})
    @Nullable
    public <T extends BaseApplication> T getAppContext() {
        // Null when detached. The cast is unchecked, so asking for a BaseApplication subclass that
        // the app is not fails with ClassCastException where the result is assigned.
        return getContext() == null ? null : (T) getContext().getApplicationContext();
    }

    @NonNull
    @Override
    public LifecycleOwner getLifecycleOwner() {
        // The view lifecycle owner, valid only while the view exists; getViewLifecycleOwner throws
        // IllegalStateException before onCreateView or after onDestroyView.
        return getViewLifecycleOwner();
    }

    @Override
    public TipsDialogDelegate getTipsDialogDelegate() {
        // Resolved once and cached. Without a BaseActivity host, a private delegate is built from
        // getActivity().
        if (this.delegate == null) {
            if (this.getActivity() instanceof BaseActivity) {
                this.delegate = ((BaseActivity) this.getActivity()).getTipsDialogDelegate();
            } else {
                this.delegate = new TipsDialogDelegate(this.getActivity());
            }
        }
        return this.delegate;
    }

    @Override
    public void hideTipsDialog() {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // delegate is read when the task runs, not when it is posted.
                delegate.hideTipsDialog();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public boolean isShowing() {
        // Unlike show and hide, this reads the delegate directly on the calling thread.
        return delegate.isShowing();
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        // super.onAttach runs first so that getContext() and getActivity() return the host.
        super.onAttach(context);
        mContext = getContext();
        mActivity = getActivity();
        delegate = getTipsDialogDelegate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Emitted before super.onDestroy so streams bound to DESTROY end first.
        fragmentEvents.onNext(com.trello.rxlifecycle3.android.FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The event and the clear both come before super.onDestroyView, so subscriptions stop
        // before the view is torn down.
        fragmentEvents.onNext(com.trello.rxlifecycle3.android.FragmentEvent.DESTROY_VIEW);
        disposables.clear();
        super.onDestroyView();
        // Paired with the registration in onStart; a fragment whose view is recreated registers
        // again on its next start.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);

        super.onStart();
        // onStart runs on every return to started, while unregistering happens only in
        // onDestroyView; EventBus throws if an already registered subscriber registers again,
        // hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        NBSFragmentSession.fragmentStartEnd(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public final void postDelayed(Runnable task, long delayMillis) {
        // Uses the view's queue when the fragment is added and has both activity and view, and the
        // main handler when only a context exists. With neither, the task is dropped without
        // running.
        if (isAdded() && getActivity() != null && getView() != null) {
            // Fragment's View is ready, use View#post()
            getView().postDelayed(task, delayMillis);
        } else if (getContext() != null) {
            // Fragment's View is not ready, use Handler
            handler.postDelayed(task, delayMillis);
        }
    }

    public void runOnUiThread(Runnable task) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread, while
        // handler.post always queues it. With no context at all, the task is dropped.
        if (isAdded() && getActivity() != null) {
            // Attached to an Activity, let it run the task on the UI thread
            getActivity().runOnUiThread(task);
        } else if (getContext() != null) {
            // No Activity available, use the main-thread Handler
            handler.post(task);
        }
    }

    @Override
    public void showLoading() {
        // Same as showLoading(true): the loading dialog can be cancelled.
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                delegate.showLoading(true);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void showLoading(final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                delegate.showLoading(cancelable);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void showLoading(final String info, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                delegate.showLoading(info, cancelable);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });

    }

    @Override
    public void showTips(final int customIconResId, final String info) {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                delegate.showTips(customIconResId, info);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void showTips(final int customIconResId, final String info, final long delayTimeMS) {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                delegate.showTips(customIconResId, info, delayTimeMS);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void showTips(final int customIconResId, final String info, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                delegate.showTips(customIconResId, info, cancelable);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    @Nullable
    @CallSuper
    public View startActionMode(int menuRes) {
        // Returns null when the host activity is not an ActionModeHost.
        if (getActivity() != null && getActivity() instanceof ActionModeHost) {
            return ((ActionModeHost) getActivity()).startActionMode(menuRes);
        }
        return null;
    }

    @Override
    @CallSuper
    public void exitActionMode() {
        if (getActivity() != null && getActivity() instanceof ActionModeHost) {
            ((ActionModeHost) getActivity()).exitActionMode();
        }
    }

    @Override
    public boolean onActionModeItemClick(@NonNull View item) {
        // By default no item click is consumed.
        return false;
    }

    @Override
    @NBSInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


    @Override
    public boolean onBackPressed() {
        // Children are asked in getFragments() order, and the first that returns true stops the
        // loop. Children that do not implement BackPressHandler are skipped.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof BaseActivity.BackPressHandler && ((BaseActivity.BackPressHandler) f).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Placeholder subscriber so that registering this fragment with EventBus succeeds.
     *
     * @param event unused
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(int event) {
    }

    @Override
    @NBSInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @NBSInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {

        NBSFragmentSession.fragmentResumeBegin(this);

        super.onResume();

        NBSFragmentSession.fragmentResumeEnd(this);
    }

    /**
     * Create view in onCreateView or onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);

        // super returns the layout given to the Fragment constructor, or null if none was given.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }
}
