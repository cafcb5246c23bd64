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
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.session.activity.DepartGroupActivity;
import com.drarezo.session.activity.PrivateGroupActivity;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.widget.sessionshortcut.SessionShortcutType;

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

    /**
     * The entries of SessionShortcutType whose screens are in the build, with the enum's texts: new group chat (choose
     * its members, as the group list's "+" does), face-to-face group, scan, file transfer (the chat with oneself that
     * Contacts > File transfer opens), find a group on the server and department groups. The meeting entries
     * (VIDEO_AUDIO, ZOOM_VIDEO) are left out: no screen in the build starts a meeting.
     */
    public static List<Option> defaultOptions() {
        List<Option> options = new ArrayList<>();
        options.add(new Option(SessionShortcutType.GROUP_CHAT.getText(), fragment -> ChooseActivity.intent(fragment.getActivity())
                .action(4)
                .mode(2)
                .multiple(true)
                .searchable(true)
                .start()));
        options.add(new Option(SessionShortcutType.PRIVATE_GROUP.getText(), fragment ->
                fragment.startActivity(new Intent(fragment.getContext(), PrivateGroupActivity.class))));
        options.add(new Option(SessionShortcutType.SCAN.getText(), fragment ->
                fragment.startActivity(new Intent(fragment.getContext(), CaptureActivity.class))));
        options.add(new Option(SessionShortcutType.FILE_TRAN.getText(), fragment -> V5ChatActivity.intent(fragment.getActivity())
                .sid(MucSdk.uid() + BuildConfigHelper.sidDelimiter() + MucSdk.uid())
                .name(fragment.getString(R.string.p_contacts_file_transfer))
                .chatType(1)
                .uid(MucSdk.uid())
                .start()));
        options.add(new Option(SessionShortcutType.SEARCH_GROUP.getText(), fragment -> V5SearchActivity.searchRemoteGroup(fragment.getContext())));
        options.add(new Option(SessionShortcutType.DEPARTMENT_GROUP.getText(), fragment ->
                fragment.startActivity(new Intent(fragment.getContext(), DepartGroupActivity.class))));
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
