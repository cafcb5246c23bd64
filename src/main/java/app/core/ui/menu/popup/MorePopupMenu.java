package app.core.ui.menu.popup;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.connect.R;
import com.drarezo.contacts.choose.ChooseActivity;

import java.util.ArrayList;
import java.util.List;

/** The "+" menu of the home tabs: each option opens its screen from the fragment. */
public class MorePopupMenu {

    public interface Action {
        void run(Fragment fragment);
    }

    public static class Option {
        @StringRes
        public final int title;
        public final Action action;

        public Option(@StringRes int title, Action action) {
            this.title = title;
            this.action = action;
        }
    }

    /** Start a group chat (choose its members, as the group list's "+" does) and scan a QR code. */
    public static List<Option> defaultOptions() {
        List<Option> options = new ArrayList<>();
        options.add(new Option(R.string.p_contacts_more_create_group, fragment -> ChooseActivity.intent(fragment.getActivity())
                .action(4)
                .mode(2)
                .multiple(true)
                .searchable(true)
                .start()));
        options.add(new Option(R.string.p_contacts_more_scan, fragment ->
                fragment.startActivity(new Intent(fragment.getContext(), CaptureActivity.class))));
        return options;
    }

    public static PopupMenu show(Fragment fragment, View anchor, @Nullable PopupMenu.OnDismissListener onDismiss, List<Option> options) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < options.size(); i++) {
            popup.getMenu().add(Menu.NONE, i, i, options.get(i).title);
        }
        popup.setOnMenuItemClickListener(item -> {
            if (fragment.isAdded()) {
                options.get(item.getItemId()).action.run(fragment);
            }
            return true;
        });
        popup.setOnDismissListener(onDismiss);
        popup.show();
        return popup;
    }
}
