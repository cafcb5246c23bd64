/*
 * Static helpers that carry out ChooseHost behaviour for a contact chooser, each taking the host
 * as _this. Every method first passes a join point to EventTracer when the host is also a
 * LifecycleAwareListener, so hosts without that interface skip tracing, and then does its own
 * work. The host's action type drives the flow: resolveActionType derives one from the host's
 * intent extras, createHandler maps getActionType() to a ChooseStrategy, and isSelectableType also
 * checks it. The other methods check selection counts, set checkbox state and pass deselections to
 * the host's select handler; several only trace.
 */
package app.contacts.choose;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.handler.CordovaPluginSelectHandler;
import com.drarezo.contacts.choose.handler.CreateGroupHandler;
import com.drarezo.contacts.choose.handler.SendFileHandler;
import com.drarezo.contacts.choose.handler.ShareSelectHandler;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.widget.McCheckBox;

import app.contacts.choose.handler.AddMembersHandler;
import app.contacts.choose.handler.CheckAllHandler;
import app.contacts.choose.handler.DefaultSelectHandler;
import app.contacts.choose.handler.ForwardMessageHandler;
import app.contacts.choose.handler.GroupMemberStrategy;
import app.contacts.choose.handler.MailSelectHandler;
import app.contacts.choose.handler.ChooseStrategy;
import app.contacts.choose.handler.ShareStrategy;
import app.contacts.choose.handler.ShareToChatPresenter;
import app.contacts.choose.handler.SkyDriveShareHandler;
import app.contacts.choose.handler.UserGroupStrategy;
import app.trace.aspect.LifecycleAwareListener;
import app.trace.aspect.EventTracer;

import java.util.Set;

import org.aspectj.runtime.reflect.Factory;

public final class SelectHelper {

   /**
    * Only records the join point with the fragment as its argument; nothing else is done with the
    * fragment here.
    */
   public static void attachFragment(ChooseHost _this, McChooseFragment fragment) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.ATTACH_FRAGMENT_JP, _this, _this, fragment));
   }

   public static void onItemRemoved(ChooseHost _this, SelectedItem item) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.ITEM_REMOVED_JP, _this, _this, item));
      // A removal from the selected list is forwarded to the handler's onItemDeselected.
      _this.getSelectHandler().onItemDeselected(item);
   }

   public static void onCreateSelect(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.CREATE_SELECT_JP, _this, _this));
   }

   /**
    * Returns 0 when the host has no intent or the intent has no extras; 0 is the value
    * createHandler maps to ForwardMessageHandler.
    */
   public static int resolveActionType(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.RESOLVE_ACTION_TYPE_JP, _this, _this));
      if (_this.getIntent() != null && _this.getIntent().getExtras() != null) {
         Bundle extras = _this.getIntent().getExtras();
         int actionType = extras.getInt("actionType", -1);
         // Any type other than 15 becomes 6 when the extras carry Intent.EXTRA_TEXT. For example,
         // actionType 8 with EXTRA_TEXT gives 6, 15 with EXTRA_TEXT stays 15, and no actionType
         // and no EXTRA_TEXT gives the default -1.
         return actionType != 15 ? (extras.containsKey("android.intent.extra.TEXT") ? 6 : actionType) : actionType;
      } else {
         return 0;
      }
   }

   /**
    * Builds a new strategy on each call from the host's getActionType(). 6 and 7 both give
    * ShareStrategy, and any unlisted value such as -1, 1 or 2 falls to DefaultSelectHandler, so
    * the result is never null.
    */
   @NonNull
   public static ChooseStrategy createHandler(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.CREATE_HANDLER_JP, _this, _this));
      ChooseStrategy handler = null;
      switch(_this.getActionType()) {
      case 0:
         handler = new ForwardMessageHandler(_this);
         break;
      case 6:
      case 7:
         handler = new ShareStrategy(_this);
         break;
      case 3:
         handler = new AddMembersHandler(_this);
         break;
      case 4:
         handler = new CreateGroupHandler(_this);
         break;
      case 5:
         handler = new ShareSelectHandler(_this);
         break;
      case 8:
         handler = new MailSelectHandler(_this);
         break;
      case 9:
         handler = new CordovaPluginSelectHandler(_this);
         break;
      case 10:
         handler = new SendFileHandler(_this);
         break;
      case 11:
         handler = new GroupMemberStrategy(_this);
         break;
      case 12:
         handler = new SkyDriveShareHandler(_this);
         break;
      case 13:
         handler = new UserGroupStrategy(_this);
         break;
      case 14:
         handler = new CheckAllHandler(_this);
         break;
      case 15:
         handler = new ShareToChatPresenter(_this);
         break;
      default:
         handler = new DefaultSelectHandler(_this);
      }

      return handler;
   }

   public static SelectedViewModel getViewModel(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.VIEW_MODEL_JP, _this, _this));
      return SelectedViewModel.Companion.obtain(_this.context());
   }

   /**
    * Valid when the host's totalCount reaches the minimum the selection needs. When originals
    * can't be removed they are added to it: totalCount 10, 3 originals and minimum 2 gives 10 >=
    * 5, true, while totalCount 4 gives false. When they can be removed, only totalCount >= minimum
    * is checked.
    */
   public static boolean isSelectionValid(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.SELECTION_VALID_JP, _this, _this));
      int maxSize = _this.totalCount();
      int minSize = _this.minSelectedCount();
      int selectCount = _this.getSelectedItemSet().size();
      // Only the element the set's iterator yields first is checked, so with mixed item types the
      // result depends on the set's iteration order.
      if (selectCount > 0 && _this.getSelectedItemSet().iterator().next() instanceof DeptSelectedItem) {
         minSize = 0;
      }

      if (!_this.canRemoveOrigin()) {
         // A null original set counts as 0 originals.
         int origin = (Set)_this.getOriginalSelectedItemSet() == null ? 0 : _this.getOriginalSelectedItemSet().size();
         return maxSize >= origin + minSize;
      } else {
         return maxSize >= minSize;
      }
   }

   public static void onItemSelected(ChooseHost _this, SelectedItem item) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.ITEM_SELECTED_JP, _this, _this, item));
   }

   /**
    * Always false after tracing.
    */
   public static boolean canConfirm(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.CAN_CONFIRM_JP, _this, _this));
      return false;
   }

   /**
    * Like onItemRemoved, an unchecked item goes to the handler's onItemDeselected.
    */
   public static void onItemUnchecked(ChooseHost _this, SelectedItem item) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.ITEM_UNCHECKED_JP, _this, _this, item));
      _this.getSelectHandler().onItemDeselected(item);
   }

   /**
    * Puts the box in one of three states. An original item the host can't remove is disabled and
    * selected. The current user's own item, whose uniqueKey equals MucSdk.uid(), is disabled and
    * unselected unless canChooseOwn is true. Every other item is enabled and checked only if it is
    * in the selected set.
    */
   public static void bindCheckBox(ChooseHost _this, McCheckBox checkBox, SelectedItem item) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.BIND_CHECKBOX_JP, _this, _this, checkBox, item));
      if (!_this.canRemoveOrigin() && (Set)_this.getOriginalSelectedItemSet() != null && _this.getOriginalSelectedItemSet().contains(item)) {
         // The checked state is set only in the middle branch, so this branch and the last one
         // leave it as the box already had it.
         checkBox.setEnabled(false);
         checkBox.setSelected(true);
      } else if (_this.canChooseOwn() || !TextUtils.equals(item.uniqueKey(), MucSdk.uid())) {
         checkBox.setEnabled(true);
         checkBox.setSelected(false);
         checkBox.setChecked(_this.getSelectedItemSet().contains(item));
      } else {
         checkBox.setEnabled(false);
         checkBox.setSelected(false);
      }

   }

   public static void onItemChecked(ChooseHost _this, SelectedItem item) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.ITEM_CHECKED_JP, _this, _this, item));
   }

   public static void onSelectionChanged(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.SELECTION_CHANGED_JP, _this, _this));
   }

   /**
    * Always false after tracing.
    */
   public static boolean isSingleSelect(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.SINGLE_SELECT_JP, _this, _this));
      return false;
   }

   /**
    * False only for action types 3, 4 and 9, which createHandler maps to AddMembersHandler,
    * CreateGroupHandler and CordovaPluginSelectHandler.
    */
   public static boolean isSelectableType(ChooseHost _this) {
      if (_this instanceof LifecycleAwareListener) EventTracer.getInstance().trace(Factory.makeJP(ChooseHost.SELECTABLE_TYPE_JP, _this, _this));
      return _this.getActionType() != 3 && _this.getActionType() != 4 && _this.getActionType() != 9;
   }

}
