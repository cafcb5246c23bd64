/*
 * Picks users and, when the launch intent carries a canChooseGroup extra, groups as well, and
 * returns their keys as two lists. The starting selection comes from a String array of user keys.
 * With a sid argument, the member list of that group is shown instead of the index page. Both the
 * multi-select path and the single-pick path go through sendResult, which splits items into uids
 * and groupIds, drops the current user, and returns both lists on top of a copy of the incoming
 * arguments.
 */
package app.contacts.choose.handler;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.contacts.adapter.GroupMemberAdapter;
import com.drarezo.contacts.choose.GroupMemberFragment;
import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.MemberSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.muc.api.MucSdk;
import com.branoro.connect.R;

import app.contacts.choose.ChooseHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 选择成员或群组，回传 uids 和 groupIds
 */
public class UserGroupStrategy extends ChooseStrategy {
    public UserGroupStrategy(@NonNull ChooseHost host) {
        super(host);

    }
    @Override
    public void returnSingleResult(SelectedItem item, Intent result) {
        sendResult(result.getExtras(), Collections.singletonList(item));
    }

    @Override
    public void saveSelection(Bundle arguments) {
        sendResult(arguments, getHost().getSelectedItemSet());
    }

    @Override
    public boolean allowsGroupSelection() {// 是否显示 群选择
        // Only the presence of canChooseGroup counts, not its value; a null intent or null extras
        // means no groups.
        return getHost().getIntent() != null && getHost().getIntent().getExtras() != null && getHost().getIntent().getExtras().containsKey("canChooseGroup");
    }
    @Override
    public String getAtAllTitle() {
        return activity().getString(R.string.p_contacts_at_all_format, getHost().maxSelectedCount());
    }
    @Override
    public boolean isUserOnly() {
        // Always the exact opposite of allowsGroupSelection.
        return getHost().getIntent() == null || getHost().getIntent().getExtras() == null || !getHost().getIntent().getExtras().containsKey("canChooseGroup");
    }
    @Override
    public boolean supportsSelectAll() {
        // Select-all is offered whenever the host is in multi-select mode.
        return getHost().isMultiple();
    }
    @Override
    public boolean isSelfSelectable() {
        return false;
    }


    @Override
    public int getMode() {
        return 0;
    }
    @Override
    public String getTitle() {
        return activity().getString(R.string.p_contacts_select_zoom_title);
    }
    /**
     * Result extras that hold ArrayList<String> values.
     */
    public static final String UIDS_KEY = "uids";
    public static final String GROUP_IDS_KEY = "groupIds";
    @Override
    public McChooseFragment createFragment(@NonNull Bundle argument) {
        String sid = argument.getString("sid");
        // An empty or missing sid falls back to the base index page.
        if (!TextUtils.isEmpty(sid)) {
            GroupMemberFragment groupMemberFragment = GroupMemberFragment.newInstance(sid);
            groupMemberFragment.setOnMemberItemClickListener(new GroupMemberAdapter.OnMemberItemClickListener() {
                @Override
                public void onClick(GroupMemberAdapter.MemberViewHolder viewHolder, MemberSelectedItem item) {
                    // A tap returns that member at once through the host.
                    getHost().setResult(item);
                }
            });
            return groupMemberFragment;
        } else
            return super.createFragment(argument);
    }
    private void sendResult(Bundle arguments, Collection<SelectedItem> sources) {
        ArrayList<String> uids = new ArrayList<>();
        ArrayList<String> groupIds = new ArrayList<>();
        for (SelectedItem item : sources) {
            // Every non-user item goes to groupIds.
            if (item.isUser()) {
                // The current user's uid is skipped; for example, selecting u1, self and group g1
                // gives uids [u1] and groupIds [g1].
                if (!TextUtils.equals(item.uniqueKey(), MucSdk.uid())) {
                    uids.add(item.uniqueKey());
                }
            } else {
                groupIds.add(item.uniqueKey());
            }
        }
        Intent intent = new Intent();
        // All incoming extras are copied first, so the uids and groupIds below overwrite any
        // extras with the same keys.
        intent.putExtras(arguments);
        intent.putExtra(UIDS_KEY, uids);
        intent.putExtra(GROUP_IDS_KEY, groupIds);
        activity().setResult(RESULT_OK, intent);
        activity().finish();
    }

    @Nullable
    @Override
    public Set<SelectedItem> restoreSelection(Bundle arguments) {
        SelectedViewModel selectedViewModel = SelectedViewModel.Companion.obtain(activity());
        if (arguments.containsKey("selectedItems")) {
            Set<SelectedItem> selectedItems = new LinkedHashSet<>();
            // Here the key must hold a String array; any other type gives null and so an empty
            // set.
            String[] uids = arguments.getStringArray("selectedItems");
            if (uids != null && uids.length > 0) {
                for (String uid : uids) {
                    // Keys are used as given, without lowercasing.
                    selectedItems.add(UserSelectedItem.compact(uid));
                }
            }
            // The reset runs even when the array is empty, which clears the model.
            selectedViewModel.reset(selectedItems, arguments.getBoolean("cancelAble"));
        }
        return selectedViewModel.getInitialItems();
    }
}
