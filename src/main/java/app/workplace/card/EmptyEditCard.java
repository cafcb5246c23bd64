/*
 * Edit-mode placeholder card that inflates a fixed layout once, sizes it to the full display width
 * and 260 dp in height, and then reports itself loaded to the listener.
 */
package app.workplace.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.branoro.commonui.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.map.sdk.model.ModuleInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmptyEditCard extends BaseCard {
    public EmptyEditCard(CardHost host, ModuleInfo moduleInfo, CardLoadListener listener) {
        super(host, moduleInfo, listener);
    }

    @Override
    public void initCard() {
        // The null check makes a second initCard call a no-op: no fresh inflation and no second
        // load notification.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.p_card_edit_empty, null);
            // Needs a live host, so initCard must run before onDestroy clears it.
            view.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getDisplayWidth(host.getContext()), ScreenUtil.dip2px(this.host.getContext(), 260.0F)));
            listener.onCardLoaded(this);
        }

    }

    @Override
    @NotNull
    public View getView() {
        return view;
    }

    @Override
    @Nullable
    public String name() {
        // The name comes straight from the module info instead of the default card naming.
        return moduleInfo.getName();
    }
}
