package com.drarezo.contacts.choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.model.ShareInfo;
import com.drarezo.base.BaseActivity;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.widget.McCheckBox;

import app.contacts.choose.ChooseHost;
import app.contacts.choose.SelectHelper;
import app.contacts.choose.handler.ChooseStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The choose screen: picks people, departments, groups or chats for the action the intent names
 * (forward, share, add group members ...; see {@link SelectHelper#createHandler}). The strategy
 * gives the first level and does the action on confirm; the bottom bar shows the count and the
 * confirm button, which is on only while the choice is valid.
 */
public class ChooseActivity extends McBaseActivity implements ChooseHost {
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_MULTIPLE = "isMulti";
    public static final String EXTRA_MIN_SELECTED = "mimSelectedCount";
    public static final String EXTRA_MAX_SELECTED = "maxSelectedCount";
    public static final String EXTRA_CAN_CHOOSE_OWN = "canChooseOwn";
    public static final String EXTRA_SEARCHABLE = "searchable";
    public static final String EXTRA_FINISH_ON_DONE = "finishOnDone";

    public int actionType;
    public ChooseStrategy handler;
    public boolean forcedMultiple;
    @Nullable
    public Set<SelectedItem> originalSelectedItemSet;
    public TextView selectedCount;
    public Button okBtn;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_contacts_activity_choose);
        selectedCount = findViewById(R.id.selected_count);
        okBtn = findViewById(R.id.ok_btn);
        actionType = resolveActionType();
        // the plug-ins and lucky money ask for a multiple choice by "forceMulti"
        forcedMultiple = getIntent().getBooleanExtra("forceMulti", false);
        handler = createHandler();
        setToolbarTitle(handler.getTitle());
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Set<SelectedItem> initial = handler.restoreSelection(extras);
        if (initial != null && !initial.isEmpty()) {
            originalSelectedItemSet = new LinkedHashSet<>(initial);
        }
        getSelectViewModel().observe(this, items -> updateBottomBar());
        selectedCount.setOnClickListener(v -> showSelected());
        okBtn.setOnClickListener(v -> setResultForMulti());
        if (savedInstanceState == null) {
            McChooseFragment first = handler.createFragment(extras);
            first.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, first)
                    .commitNow();
        }
        updateBottomBar();
    }

    /** The count of what is chosen, and the confirm button on only while the choice is valid. */
    public void updateBottomBar() {
        selectedCount.setText(getString(R.string.p_contacts_selected_user_format, totalCount()));
        okBtn.setEnabled(canConfirm());
    }

    @Nullable
    private McChooseFragment currentFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof McChooseFragment ? (McChooseFragment) f : null;
    }

    @Override
    public BaseActivity context() {
        return this;
    }

    @Override
    public int getActionType() {
        return actionType;
    }

    @NonNull
    @Override
    public ChooseStrategy getSelectHandler() {
        if (handler == null) {
            handler = createHandler();
        }
        return handler;
    }

    @Override
    public Set<SelectedItem> getSelectedItemSet() {
        return getSelectViewModel().getSelected();
    }

    @Nullable
    @Override
    public Set<SelectedItem> getOriginalSelectedItemSet() {
        return originalSelectedItemSet;
    }

    @Override
    public void addSelected(@NonNull SelectedItem item) {
        getSelectViewModel().select(item);
        SelectHelper.onItemChecked(this, item);
        handler.onItemSelected(item);
        updateBottomBar();
    }

    @Override
    public void removeSelected(@NonNull SelectedItem item) {
        getSelectViewModel().remove(item);
        SelectHelper.onItemUnchecked(this, item);
        updateBottomBar();
    }

    /** Drops what was chosen here; what the screen opened with stays unless it may be removed. */
    @Override
    public void clearSelected() {
        for (SelectedItem item : new ArrayList<>(getSelectedItemSet())) {
            if (canRemoveOrigin() || originalSelectedItemSet == null || !originalSelectedItemSet.contains(item)) {
                getSelectViewModel().remove(item);
            }
        }
        McChooseFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.notifyDataSetChanged();
        }
        updateBottomBar();
    }

    @Override
    public boolean checkSelected(@NonNull SelectedItem newItem) {
        boolean selected = getSelectedItemSet().contains(newItem);
        int count = totalCount() + (selected ? 0 : (newItem instanceof DeptSelectedItem ? newItem.count() : 1));
        if (!selected && (count > maxSelectedCount() || !handler.acceptsCount(count))) {
            showTips(3, getString(R.string.p_contacts_cannot_select_limit_tip_format, maxSelectedCount()));
            return false;
        }
        if (newItem instanceof UserSelectedItem && !canChooseOwn()
                && (TextUtils.equals(newItem.uniqueKey(), MucSdk.uid()) || TextUtils.equals(newItem.uniqueKey(), MucSdk.empId()))) {
            showTips(3, getString(R.string.p_contacts_cannot_select_yourself_tip));
            return false;
        }
        if (!canRemoveOrigin() && originalSelectedItemSet.contains(newItem)) {
            return false;
        }
        return handler.isItemSelectable(newItem);
    }

    /**
     * Single choice: the item is the choice, and the strategy acts on it at once with the extras
     * the screen was opened with (returnSingleResult; strategies such as the system share's and
     * the file sender's act only there).
     */
    @Override
    public void setResult(@NonNull SelectedItem item) {
        getSelectViewModel().select(item);
        handler.onItemSelected(item);
        handler.returnSingleResult(item, getIntent());
    }

    @Override
    public void setResultForMulti() {
        if (!canConfirm()) {
            return;
        }
        handler.saveSelection(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
    }

    @Override
    public boolean isMultiple() {
        return forcedMultiple || getIntent().getBooleanExtra(EXTRA_MULTIPLE, false);
    }

    @Override
    public void forceMultiple() {
        SelectHelper.onCreateSelect(this);
    }

    @Override
    public int maxSelectedCount() {
        return getIntent().getIntExtra(EXTRA_MAX_SELECTED, Integer.MAX_VALUE);
    }

    @Override
    public int minSelectedCount() {
        return getIntent().getIntExtra(EXTRA_MIN_SELECTED, 1);
    }

    /** People the choice stands for: a department counts its people. */
    @Override
    public int totalCount() {
        int count = 0;
        for (SelectedItem item : getSelectedItemSet()) {
            count += item instanceof DeptSelectedItem ? item.count() : 1;
        }
        return count;
    }

    @Override
    public boolean canChooseOwn() {
        return handler != null && handler.isSelfSelectable() && getIntent().getBooleanExtra(EXTRA_CAN_CHOOSE_OWN, false);
    }

    @Override
    public boolean canRemoveOrigin() {
        return originalSelectedItemSet == null;
    }

    @Override
    public boolean onlySelectUser() {
        return handler != null && handler.isUserOnly();
    }

    @Override
    public boolean supportFileTransfer() {
        return SelectHelper.isSelectableType(this);
    }

    @Override
    public boolean supportCustomTitle() {
        return false;
    }

    @Override
    public void showSelected() {
        SelectedBottomDialogFragment.newInstance(this).show(getSupportFragmentManager());
    }

    @Override
    public void addFragment(McChooseFragment fragment) {
        SelectHelper.attachFragment(this, fragment);
        fragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void notifyItemChange(@NonNull SelectedItem item) {
        McChooseFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.notifyItemChange(item);
        }
        updateBottomBar();
    }

    @Override
    public void updateCheckBox(McCheckBox checkBox, SelectedItem item) {
        SelectHelper.bindCheckBox(this, checkBox, item);
    }

    @Override
    public void toggleItemCheck(McCheckBox checkBox, SelectedItem item) {
        if (getSelectedItemSet().contains(item)) {
            removeSelected(item);
        } else if (checkSelected(item)) {
            addSelected(item);
        }
        SelectHelper.bindCheckBox(this, checkBox, item);
    }

    @Override
    public boolean isConfirmEnabled() {
        return SelectHelper.isSelectionValid(this);
    }

    @Override
    public SelectedViewModel getSelectViewModel() {
        return SelectHelper.getViewModel(this);
    }

    /** Builds the intent of the choose screen; each caller sets what its action needs. */
    public static class IntentBuilder {
        public final Context context;
        public final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, ChooseActivity.class);
        }

        public IntentBuilder action(int actionType) {
            intent.putExtra(EXTRA_ACTION_TYPE, actionType);
            return this;
        }

        public IntentBuilder setType(int actionType) {
            return action(actionType);
        }

        public IntentBuilder type(int actionType) {
            return action(actionType);
        }

        public IntentBuilder chooseType(int actionType) {
            return action(actionType);
        }

        public IntentBuilder chooseMode(int actionType) {
            return action(actionType);
        }

        public IntentBuilder mode(int mode) {
            intent.putExtra("mode", mode);
            return this;
        }

        public IntentBuilder multiple(boolean multiple) {
            intent.putExtra(EXTRA_MULTIPLE, multiple);
            return this;
        }

        public IntentBuilder multiSelect(boolean multiple) {
            return multiple(multiple);
        }

        public IntentBuilder multiChoice(boolean multiple) {
            return multiple(multiple);
        }

        public IntentBuilder minSelectedCount(int count) {
            intent.putExtra(EXTRA_MIN_SELECTED, count);
            return this;
        }

        public IntentBuilder maxSelectedCount(int count) {
            intent.putExtra(EXTRA_MAX_SELECTED, count);
            return this;
        }

        public IntentBuilder searchable(boolean searchable) {
            intent.putExtra(EXTRA_SEARCHABLE, searchable);
            return this;
        }

        public IntentBuilder finishOnDone(boolean finish) {
            intent.putExtra(EXTRA_FINISH_ON_DONE, finish);
            return this;
        }

        public IntentBuilder forward(boolean forward) {
            intent.putExtra("forward", forward);
            return this;
        }

        public IntentBuilder forwardMode(boolean forward) {
            return forward(forward);
        }

        public IntentBuilder messages(Collection<IMMessage> messages) {
            intent.putExtra("messages", new ArrayList<>(messages));
            return this;
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra("sid", sid);
            return this;
        }

        public IntentBuilder selectedItems(ArrayList<? extends Serializable> items) {
            intent.putExtra("selectedItems", items);
            return this;
        }

        public IntentBuilder shareInfo(ShareInfo shareInfo) {
            intent.putExtra(com.drarezo.contacts.choose.handler.ShareSelectHandler.SHARE_KEY, shareInfo);
            return this;
        }

        public IntentBuilder setShareInfo(ShareInfo shareInfo) {
            return shareInfo(shareInfo);
        }

        public IntentBuilder imagePath(String path) {
            intent.putExtra("imageFile", path);
            return this;
        }

        public IntentBuilder filePath(String path) {
            intent.putExtra("file", path);
            return this;
        }

        public IntentBuilder meeting(boolean meeting) {
            intent.putExtra("meeting", meeting);
            return this;
        }

        public IntentBuilder live(boolean live) {
            intent.putExtra("live", live);
            return this;
        }

        /** The picture ShareStrategy sends to the chosen chat (e.g. a group's QR code). */
        public IntentBuilder forwardImageUrl(String path) {
            intent.putExtra(app.contacts.choose.handler.ShareStrategy.QR_CODE_PATH_KEY, path);
            return this;
        }

        /**
         * The chat setting's "create group" calls these three as GroupActivity calls action(4),
         * multiple(true) and searchable(true); nothing reads a "maxDepth" or the other two names.
         */
        public IntentBuilder maxDepth(int depth) {
            return action(depth);
        }

        public IntentBuilder hideOuterCookie(boolean hide) {
            return multiple(hide);
        }

        public IntentBuilder showTopOther(boolean show) {
            return searchable(show);
        }

        public void open() {
            start();
        }

        public Intent build() {
            return intent;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
