/*
 * Picks members of one group and returns them as a JSON string. With a sid argument the member
 * list fragment is shown, and a tap on a member hands it straight to the host. sendResult packs
 * every chosen item as an object with account, appKey and name, and adds the all flag. Whether
 * everything is selected is kept as the ALL_KEY extra on the activity's own intent: onItemSelected
 * sets it once the limit is reached, onItemDeselected clears it, and isAllSelected reads it back.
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
import com.branoro.connect.R;

import app.contacts.choose.ChooseHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择群成员，结果以 JSON 形式回传

public class GroupMemberStrategy extends ChooseStrategy {

    public GroupMemberStrategy(@NonNull ChooseHost host) {
        super(host);
    }
    private void sendResult(Bundle arguments, Collection<SelectedItem> sources) {
        // Each item becomes {account: uniqueKey, appKey, name}; an item whose put throws is logged
        // and left out, so the array can be shorter than the selection.
        JSONArray array = new JSONArray();
        for (SelectedItem item : sources) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("account", item.uniqueKey());
                jo.put("appKey", item.appkey());
                jo.put("name", item.name());
                array.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        // Copied from the incoming arguments, and false when missing.
        intent.putExtra(ALL_KEY, arguments.getBoolean(ALL_KEY));
        intent.putExtra(UID_APPKEY_MAP_JSON_KEY, array.toString());
        activity().setResult(RESULT_OK, intent);
        activity().finish();
    }
    @Override
    public McChooseFragment createFragment(@NonNull Bundle argument) {
        String sid = argument.getString("sid");
        // An empty or missing sid falls back to the base index page.
        if (!TextUtils.isEmpty(sid)) {
            GroupMemberFragment groupMemberFragment = GroupMemberFragment.newInstance(sid);
            groupMemberFragment.setOnMemberItemClickListener(new GroupMemberAdapter.OnMemberItemClickListener() {
                @Override
                public void onClick(GroupMemberAdapter.MemberViewHolder viewHolder, MemberSelectedItem item) {
                    // A single tap returns that member through the host without going through
                    // saveSelection.
                    getHost().setResult(item);
                }
            });
            return groupMemberFragment;
        } else
            return super.createFragment(argument);
    }
    @Nullable
    @Override
    public Set<SelectedItem> restoreSelection(Bundle arguments) {
        SelectedViewModel selectedViewModel = SelectedViewModel.Companion.obtain(activity());
        if (arguments.containsKey("selectedItems")) {
            Set<SelectedItem> selectedItems = new LinkedHashSet<>();
            ArrayList<Object> list = (ArrayList<Object>) arguments.getSerializable("selectedItems");
            // A null or empty list leaves the set empty, and the reset below still clears the
            // model.
            if (list == null || list.size() <= 0) {
            } else {
                for (int i = 0; i < list.size(); i++) {
                    Object genericity = list.get(i);
                    if (genericity instanceof String) {
                        // Strings are used as given, without the lowercasing the base class
                        // applies.
                        selectedItems.add(UserSelectedItem.compact((String) genericity));
                    } else if (genericity instanceof SelectedItem) {
                        selectedItems.add((SelectedItem) genericity);
                    }
                }
            }
            selectedViewModel.reset(selectedItems, arguments.getBoolean("cancelAble"));
        }
        return selectedViewModel.getInitialItems();
    }

    @Override
    public void saveSelection(Bundle arguments) {
        sendResult(arguments, getHost().getSelectedItemSet());
    }
    @Override
    public void returnSingleResult(SelectedItem item, Intent result) {
        // Sends a one-element array and takes the all flag from the result intent's extras.
        sendResult(result.getExtras(), Collections.singletonList(item));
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
        return activity().getString(R.string.p_contacts_select_member);
    }
    @Override
    public boolean isAllSelected() {
        // Reads the flag that onItemSelected and onItemDeselected write to this same intent.
        return activity().getIntent().getBooleanExtra(ALL_KEY, false);
    }
    @Override
    public void onItemSelected(@NonNull SelectedItem item) {//选满群人数以后标记为全选
        // The limit is the smaller of the host's maximum and the MEMBER_COUNT_KEY extra, which
        // defaults to Integer.MAX_VALUE. For example, a maximum of 100 and 20 members gives 20, so
        // the flag is set when totalCount equals 19.
        if (getHost().totalCount() == Math.min(getHost().maxSelectedCount(), getHost().getIntent().getIntExtra(MEMBER_COUNT_KEY, Integer.MAX_VALUE)) - 1) {
            activity().getIntent().putExtra(ALL_KEY, true);
        }
    }
    @Override
    public void onItemDeselected(@NonNull SelectedItem item) {
        // Any deselection clears the flag, whatever the count.
        activity().getIntent().putExtra(ALL_KEY, false);
    }
    @Override
    public String getAtAllTitle() {
        // The title is formatted with the host's maximum selectable count.
        return activity().getString(R.string.p_contacts_at_all_format, getHost().maxSelectedCount());
    }
    @Override
    public boolean supportsSelectAll() {
        // Offered only in multi-select mode, and the SUPPORT_SELECT_ALL_KEY extra can switch it
        // off; that extra defaults to true.
        return getHost().isMultiple() && activity().getIntent().getBooleanExtra(SUPPORT_SELECT_ALL_KEY, true);
    }


}
