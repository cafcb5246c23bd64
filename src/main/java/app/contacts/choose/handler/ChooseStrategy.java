/*
 * Base for the contact-picker strategies. A ChooseHost supplies the activity, the intent and the
 * current selection; each strategy decides which page to show, how the starting selection is
 * rebuilt from the arguments, and how the chosen items are sent back. The defaults here give a
 * plain picker: every item selectable, no group selection, no select-all, no search, and results
 * returned as uniqueKey lists through setResult followed by finish. Subclasses must supply
 * saveSelection and getMode and override only the hooks they need.
 */
package app.contacts.choose.handler;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.drarezo.base.BaseActivity;
import com.drarezo.contacts.choose.ChooseIndexFragment;
import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.branoro.connect.R;

import app.contacts.choose.ChooseHost;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 子类 ShareStrategy UserGroupStrategy GroupMemberStrategy 各自处理特殊逻辑
 */
public abstract class ChooseStrategy {
    /**
     * All activity and selection access goes through this host.
     */
    public ChooseHost host;
    /**
     * Keys shared by the subclasses for launch-intent and result-intent extras.
     */
    public static final String ALL_KEY = "all";
    public static final String UID_KEY = "uid";
    public static final String APPKEY_KEY = "appkey";
    public static final String CN_KEY = "cn";
    public static final String NAME_KEY = "name";
    public static final String UID_APPKEY_MAP_JSON_KEY = "uidAppkeyMapJson";
    public static final String MEMBER_COUNT_KEY = "memberCount";
    public static final String SUPPORT_SELECT_ALL_KEY = "supportSelectAll";

    public ChooseStrategy(@NonNull ChooseHost host) {
        this.host = host;
    }

    public BaseActivity activity() {
        return host.context();
    }

    public ChooseHost getHost() {
        return host;
    }

    /**
     * 根据不同的 strategy 返回不同的选择页面
     */
    public McChooseFragment createFragment(@NonNull Bundle argument) {
        // Default page for any strategy that does not override this; the argument bundle is not
        // read here.
        return new ChooseIndexFragment();
    }

    /**
     * 处理选择结果
     */
    public abstract void saveSelection(Bundle arguments);

    @Nullable
    public Set<SelectedItem> restoreSelection(Bundle arguments) {
        // The model is shared per activity, so the reset below is what getInitialItems and the
        // picker see afterwards.
        SelectedViewModel selectedViewModel = SelectedViewModel.Companion.obtain(activity());
        // Without the key the model is left untouched and its current initial items are returned.
        if (arguments.containsKey("selectedItems")) {
            // LinkedHashSet keeps the caller's order and collapses duplicates by SelectedItem
            // equality.
            Set<SelectedItem> selectedItems = new LinkedHashSet<>();
            ArrayList<Object> serializable = (ArrayList<Object>) arguments.getSerializable("selectedItems");
            if (serializable != null && serializable.size() > 0) {
                for (Object genericity : serializable) {
                    // Plain strings are taken as user keys and lowercased first, so "Ab" and "ab"
                    // end up as one entry.
                    if (genericity instanceof String) {
                        selectedItems.add(UserSelectedItem.compact(((String) genericity).toLowerCase()));
                    } else if (genericity instanceof SelectedItem) {
                        selectedItems.add((SelectedItem) genericity);
                    }
                }
            }
            // Runs even for a null or empty list, which clears any earlier selection; cancelAble
            // defaults to false when absent.
            selectedViewModel.reset(selectedItems, arguments.getBoolean("cancelAble"));
        }
        return selectedViewModel.getInitialItems();
    }

    public boolean isSelectionLocked() {
        return false;
    }

    /**
     * 选中某项时回调
     */
    public void onItemSelected(@NonNull SelectedItem item) {
    }

    public void finishWithResult() {
        // For action types 3 and 4 no result is set and the activity stays open.
        if (getHost().getActionType() == 4 || getHost().getActionType() == 3) {
            return;
        }

        ArrayList<String> uids = new ArrayList<>();
        // 返回所有已选项的 uniqueKey
        for (SelectedItem item : getHost().getSelectedItemSet()) {
            uids.add(item.uniqueKey());
        }
        Intent intent = new Intent();
        // The same keys are sent twice, as a String array and as a JSON array in the set's
        // iteration order, e.g. ["a","b"].
        intent.putExtra("uids", uids.toArray(new String[]{}));
        intent.putExtra("uids_identifier_json", new Gson().toJson(uids));
        activity().setResult(RESULT_OK, intent);
        activity().finish();
    }

    public void onItemDeselected(@NonNull SelectedItem item) {
    }

    public boolean isUserOnly() {
        return false;
    }

    public abstract int getMode();

    /**
     * @所有 按钮的文案
     */
    @Nullable
    public String getAtAllTitle() {
        return null;
    }




    public void onError2(Throwable e) {
    }




    public String getTitle() {
        return activity().getString(R.string.p_contacts_select_forward_title);
    }

    /**
     * By default a selection of any size is accepted.
     */
    public boolean acceptsCount(int count) {
        return true;
    }

    public boolean handlesIntent(Intent intent) {
        return false;
    }
public void returnSingleResult(SelectedItem item, Intent result) {
    // Builds a fresh intent from the one item; CN_KEY and NAME_KEY both carry its name.
    Intent intent = new Intent();
    intent.putExtra(UID_KEY, item.uniqueKey());
    intent.putExtra(APPKEY_KEY, item.appkey());
    intent.putExtra(CN_KEY, item.name());
    intent.putExtra(NAME_KEY, item.name());
    activity().setResult(RESULT_OK, intent);
    activity().finish();
}

    public boolean allowsGroupSelection() {// 是否显示 群选择
        return false;
    }

    public boolean isAllSelected() {
        return false;
    }

    /**
     * item是否可选
     */
    public boolean isItemSelectable(@NonNull SelectedItem item) {
        return true;
    }

    public boolean isSelfSelectable() {
        return true;
    }

    public boolean supportsSelectAll() {
        return false;
    }
    public boolean isSearchable() {
        return false;
    }
}
