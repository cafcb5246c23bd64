/*
 * Delivers RecyclerView.Adapter change notifications only when the attached RecyclerView is idle
 * and not computing layout; otherwise each call re-posts itself on the main looper after DELAY_MS
 * and checks again, with no limit on retries. Callers configure it through the chaining setters,
 * and adapter, context and recyclerView must all be set first: without a RecyclerView the
 * readiness check never passes, and context is read only on the retry path to reach the main
 * looper. Exceptions thrown by the adapter are logged and reported, never rethrown, and every
 * notify method returns this.
 */
package app.chat.ui;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.log.MLog;
import com.branoro.ConnectApplication;

/**
 * 仅在RecyclerView空闲且未计算布局时通知adapter，否则延迟后重试
 */
@Deprecated
public class AdapterNotifier {
    /**
     * Retry delay in milliseconds; a call made during a fling is re-checked every 300 ms until
     * scrolling stops.
     */
    public static final int DELAY_MS = 300;

    public static AdapterNotifier create() {
        return new AdapterNotifier();
    }

    public RecyclerView.Adapter adapter;
    public Context context;
    public RecyclerView recyclerView;

    public AdapterNotifier setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public AdapterNotifier setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Ready means a RecyclerView is set, its scroll state is SCROLL_STATE_IDLE and it is not in a
     * layout pass; RecyclerView throws IllegalStateException if its adapter is notified while it
     * computes layout.
     */
    private boolean isReadyToNotify() {
        return recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout();
    }

    /**
     * Forwards to the application-wide error reporter, so adapter failures are recorded beyond the
     * local log.
     */
    private void reportError(Exception e) {
        ConnectApplication.getInstance().reportError(e);
    }

    /**
     * Runs the full refresh now if ready; otherwise schedules this same method again, which
     * repeats the readiness check rather than notifying blindly after the delay.
     */
    @MainThread
    public final AdapterNotifier notifyDataSetChanged() {
        if (isReadyToNotify()) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            // A new Handler is created per retry, bound to the context's main looper so the
            // retried call still runs on the main thread as @MainThread requires.
            new Handler(context.getMainLooper())
                    .postDelayed(this::notifyDataSetChanged, DELAY_MS);
        }
        return this;
    }

    @MainThread
    public final AdapterNotifier notifyItemChanged(int position) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemChanged(position);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemChanged(position), DELAY_MS);

        }
        return this;
    }

    /**
     * Sends a one-item range change with the payload, letting a bound view holder apply a partial
     * update instead of a full rebind.
     */
    @MainThread
    public final AdapterNotifier notifyItemChangedWithPayload(int position, @Nullable Object payload) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemRangeChanged(position, 1, payload);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            // The retry goes through the range variant with count 1, which sends the same
            // notification and does its own readiness check.
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemRangeChangedWithPayload(position, 1, payload), DELAY_MS);

        }
        return this;

    }
    /**
     * A single insert is sent as a one-item range insert; position 4 becomes
     * notifyItemRangeInserted(4, 1), both now and on retry.
     */
    @MainThread
    public final AdapterNotifier notifyItemInserted(int position) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemRangeInserted(position, 1);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemRangeInserted(position, 1), DELAY_MS);
        }
        return this;
    }

    /**
     * Both positions are captured in the lambda, so a delayed retry reports the move with the
     * values given at call time.
     */
    @MainThread
    public final AdapterNotifier notifyItemMoved(int fromPosition, int toPosition) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemMoved(fromPosition, toPosition);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemMoved(fromPosition, toPosition), DELAY_MS);

        }
        return this;

    }

    @MainThread
    public final AdapterNotifier notifyItemRangeChanged(int positionStart, int itemCount) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemRangeChanged(positionStart, itemCount);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemRangeChanged(positionStart, itemCount), DELAY_MS);

        }
        return this;
    }

    @MainThread
    public final AdapterNotifier notifyItemRangeChangedWithPayload(int positionStart, int itemCount, @Nullable Object payload) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemRangeChangedWithPayload(positionStart, itemCount, payload), DELAY_MS);

        }
        return this;
    }

    @MainThread
    public final AdapterNotifier notifyItemRangeInserted(int positionStart, int itemCount) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemRangeInserted(positionStart, itemCount);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemRangeInserted(positionStart, itemCount), DELAY_MS);

        }
        return this;
    }

    @MainThread
    public final AdapterNotifier notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemRangeRemoved(positionStart, itemCount);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemRangeRemoved(positionStart, itemCount), DELAY_MS);

        }
        return this;

    }

    /**
     * A single removal is a one-item range removal; position 2 becomes notifyItemRangeRemoved(2,
     * 1), both now and on retry.
     */
    @MainThread
    public final AdapterNotifier notifyItemRemoved(int position) {
        if (isReadyToNotify()) {
            try {
                adapter.notifyItemRangeRemoved(position, 1);
            } catch (Exception e) {
                MLog.e(e);
                reportError(e);
            }
        } else {
            new Handler(context.getMainLooper())
                    .postDelayed(() -> notifyItemRangeRemoved(position, 1), DELAY_MS);

        }
        return this;

    }

    /**
     * Supplies the view whose scroll and layout state gate every notification; set it before
     * notifying, or each call keeps re-posting itself.
     */
    public AdapterNotifier setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }


}
