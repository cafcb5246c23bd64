package app.contacts.choose;

import android.content.Intent;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.widget.McCheckBox;

import app.contacts.choose.handler.ChooseStrategy;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The screen that hosts the choose fragments (ChooseActivity, the search screen): it keeps the
 * selection, the limits from its intent and the strategy for the action type. The default
 * methods' bodies are in {@link SelectHelper}.
 */
public interface ChooseHost {
    Factory FACTORY = new Factory("ChooseHost.java", ChooseHost.class);
    JoinPoint.StaticPart ATTACH_FRAGMENT_JP = jp("attachFragment");
    JoinPoint.StaticPart ITEM_REMOVED_JP = jp("onItemRemoved");
    JoinPoint.StaticPart CREATE_SELECT_JP = jp("onCreateSelect");
    JoinPoint.StaticPart RESOLVE_ACTION_TYPE_JP = jp("resolveActionType");
    JoinPoint.StaticPart CREATE_HANDLER_JP = jp("createHandler");
    JoinPoint.StaticPart VIEW_MODEL_JP = jp("getViewModel");
    JoinPoint.StaticPart SELECTION_VALID_JP = jp("isSelectionValid");
    JoinPoint.StaticPart ITEM_SELECTED_JP = jp("onItemSelected");
    JoinPoint.StaticPart CAN_CONFIRM_JP = jp("canConfirm");
    JoinPoint.StaticPart ITEM_UNCHECKED_JP = jp("onItemUnchecked");
    JoinPoint.StaticPart BIND_CHECKBOX_JP = jp("bindCheckbox");
    JoinPoint.StaticPart ITEM_CHECKED_JP = jp("onItemChecked");
    JoinPoint.StaticPart SELECTION_CHANGED_JP = jp("onSelectionChanged");
    JoinPoint.StaticPart SINGLE_SELECT_JP = jp("isSingleSelect");
    JoinPoint.StaticPart SELECTABLE_TYPE_JP = jp("isSelectableType");

    static JoinPoint.StaticPart jp(String method) {
        return FACTORY.makeSJP("method-execution",
                FACTORY.makeMethodSig("1", method, "app.contacts.choose.ChooseHost", "", "", "", "void"), 0);
    }

    // ---- what the host provides

    /** The activity the host is. */
    BaseActivity context();

    Intent getIntent();

    Window getWindow();

    /** The action type the screen was opened for (see {@link SelectHelper#createHandler}). */
    int getActionType();

    ChooseStrategy getSelectHandler();

    /** What is chosen now (the view model's live set). */
    Set<SelectedItem> getSelectedItemSet();

    /** What was chosen when the screen opened; null for nothing. */
    @Nullable
    Set<SelectedItem> getOriginalSelectedItemSet();

    void addSelected(@NonNull SelectedItem item);

    void removeSelected(@NonNull SelectedItem item);

    void clearSelected();

    /** Whether the item may be chosen now (the limits, the user's own entry, the strategy). */
    boolean checkSelected(@NonNull SelectedItem item);

    /** Single choice: ends the screen with this item. */
    void setResult(@NonNull SelectedItem item);

    /** Multiple choice: ends the screen with the chosen set. */
    void setResultForMulti();

    boolean isMultiple();

    void forceMultiple();

    int maxSelectedCount();

    int minSelectedCount();

    /** How many people the current choice stands for. */
    int totalCount();

    boolean canChooseOwn();

    boolean canRemoveOrigin();

    boolean onlySelectUser();

    boolean supportFileTransfer();

    boolean supportCustomTitle();

    /** Shows the chosen items (the bottom sheet). */
    void showSelected();

    /** Opens a further choose level (a department, a group's members ...). */
    void addFragment(McChooseFragment fragment);

    void notifyItemChange(@NonNull SelectedItem item);

    /** Sets the check box of a row from the choice. */
    default void updateCheckBox(McCheckBox checkBox, SelectedItem item) {
        SelectHelper.bindCheckBox(this, checkBox, item);
    }

    /** Flips the row's item in the choice and its check box. */
    void toggleItemCheck(McCheckBox checkBox, SelectedItem item);

    /** Whether the choice may be confirmed now (the limits of the intent). */
    boolean isConfirmEnabled();

    /** The selection model shared by the host's screens. */
    SelectedViewModel getSelectViewModel();

    // ---- shared behaviour

    default void attachFragment(McChooseFragment fragment) {
        SelectHelper.attachFragment(this, fragment);
    }

    default void onItemRemoved(SelectedItem item) {
        SelectHelper.onItemRemoved(this, item);
    }

    default void onCreateSelect() {
        SelectHelper.onCreateSelect(this);
    }

    default int resolveActionType() {
        return SelectHelper.resolveActionType(this);
    }

    @NonNull
    default ChooseStrategy createHandler() {
        return SelectHelper.createHandler(this);
    }

    default SelectedViewModel getViewModel() {
        return SelectHelper.getViewModel(this);
    }

    default boolean isSelectionValid() {
        return SelectHelper.isSelectionValid(this);
    }

    default void onItemSelected(SelectedItem item) {
        SelectHelper.onItemSelected(this, item);
    }

    default boolean canConfirm() {
        return SelectHelper.canConfirm(this) || isConfirmEnabled();
    }

    default void onItemUnchecked(SelectedItem item) {
        SelectHelper.onItemUnchecked(this, item);
    }

    default void bindCheckbox(McCheckBox checkBox, SelectedItem item) {
        SelectHelper.bindCheckBox(this, checkBox, item);
    }

    default void onItemChecked(SelectedItem item) {
        SelectHelper.onItemChecked(this, item);
    }

    default void onSelectionChanged() {
        SelectHelper.onSelectionChanged(this);
    }

    default boolean isSingleSelect() {
        return SelectHelper.isSingleSelect(this);
    }

    default boolean isSelectableType() {
        return SelectHelper.isSelectableType(this);
    }
}
