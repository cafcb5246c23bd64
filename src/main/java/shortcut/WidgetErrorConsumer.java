package shortcut;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.branoro.connect.R;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;

import io.reactivex.functions.Consumer;

/** A shortcut's module could not be looked up: says so and closes the launch screen. */
public class WidgetErrorConsumer implements Consumer<Throwable> {
    private final Context context;

    public WidgetErrorConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Throwable e) {
        MLog.e(e);
        ToastUtils.showShort(context, R.string.p_start_launch_netword_error);
        ((FragmentActivity) context).finish();
    }
}
