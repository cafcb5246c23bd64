/*
 * Builds and shows the context menu for a service-account chat message. showPopupMenu gets the
 * actions from createActions, lists them in a RecyclerView inside a CardView, and wraps that card
 * in a PopupWindow dropped under the message's anchor view, or under the whole item when there is
 * no anchor. Each action keeps the context, service and push it was built with in PopupActionBase.
 * PopListAdapter shows each action's toString as its label and reports clicks back, at which point
 * the action runs and the popup closes. Dismissing the popup clears the selection highlight that
 * was set when it opened.
 */
package com.branoro.serviceno.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.log.MLog;
import com.drarezo.util.ResUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.StringUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.serviceno.R;
import com.branoro.serviceno.adapter.helper.SNChatViewHolder;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.event.ServiceFavEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SNPopupMenuHelper {

    /**
     * Contract for a menu entry. action receives the context and the chat position fixed when the
     * menu opened, and each implementation's toString supplies the visible label.
     */
    public interface ChatPopupMenuAction {
        void action(Context context, int position);

        boolean suit(int msgType);
    }

    public static class FavoriteAction extends PopupActionBase implements ChatPopupMenuAction {

        public FavoriteAction(Context context, ServiceInfo serviceInfo, ServicePushInfo servicePushInfo) {
            super(context, serviceInfo, servicePushInfo);
        }

        @Override
        public void action(Context context, int position) {
            // Only posts ServiceFavEvent on the default EventBus; any subscriber to that event
            // does the actual favoriting.
            EventBus.getDefault().post(new ServiceFavEvent(serviceInfo, pushInfo));
        }

        @Override
        public String toString() {
            // The label is looked up by resource name through StringUtils rather than through a
            // generated resource id.
            return StringUtils.getStringByName(context, "mc_chat_pop_menu_favorite");
        }

        @Override
        public boolean suit(int msgType) {
            return false;
        }
    }


    /**
     * State shared by all actions, captured when the menu is built, so an action works on the push
     * that was shown at that moment.
     */
    public static class PopupActionBase {
        public Context context;
        public ServiceInfo serviceInfo;
        public ServicePushInfo pushInfo;

        public PopupActionBase(Context context, ServiceInfo serviceInfo, ServicePushInfo servicePushInfo) {
            this.context = context;
            this.serviceInfo = serviceInfo;
            this.pushInfo = servicePushInfo;
        }
    }


    public static class DeleteAction extends PopupActionBase implements ChatPopupMenuAction {


        public DeleteAction(Context context, ServiceInfo serviceInfo, ServicePushInfo servicePushInfo) {
            super(context, serviceInfo, servicePushInfo);
        }

        /** Drops the push from the service database; the chat reloads on the change event. */
        @Override
        public void action(Context context, int position) {
            // On SQLException the error is logged and the method returns before the change event
            // and the toast, so the chat is not told to reload.
            try {
                new ServicePushDao(context).getDao().delete(pushInfo);
            } catch (SQLException e) {
                MLog.e(e);
                return;
            }
            EventBus.getDefault().post(new ServiceMessageChangeEvent(null, serviceInfo));
            ToastUtils.showShort(context, "删除成功");
        }

        @Override
        public String toString() {
            return context.getString(R.string.delete);
        }

        @Override
        public boolean suit(int msgType) {
            return false;
        }
    }

    public static List<ChatPopupMenuAction> createActions(Context context, ServiceInfo serviceInfo, ServicePushInfo servicePushInfo) {
        // List order is menu order, so favorite appears above delete.
        List<ChatPopupMenuAction> popupMenuActions = new ArrayList<>();
        popupMenuActions.add(new FavoriteAction(context, serviceInfo, servicePushInfo));
        popupMenuActions.add(new DeleteAction(context, serviceInfo, servicePushInfo));
        return popupMenuActions;
    }

    /**
     * 弹出项ViewHolder
     */
    public static class PopupItemHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public PopupItemHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder inflates
            // android.R.layout.simple_list_item_1, whose root view is a TextView.
            label = (TextView) itemView;
        }
    }

    /**
     * 弹出项适配器
     */
    @NBSInstrumented
    public static class PopListAdapter extends RecyclerView.Adapter {

        public static interface OnItemClickListener {
            void onItemClick(View view, ChatPopupMenuAction action, int position);
        }

        public List<ChatPopupMenuAction> actions;
        /**
         * Read on each click, so a listener set after binding still receives clicks; while it is
         * null, clicks do nothing.
         */
        public OnItemClickListener itemClickListener;

        public PopListAdapter(List<ChatPopupMenuAction> actions) {
            this.actions = actions;
        }

        @Override
        public int getItemCount() {
            return actions.size();
        }

        public void bindItem(@NonNull PopupItemHolder holder, int position) {
            ChatPopupMenuAction action = actions.get(position);
            // 设置点击效果
            holder.label.setBackground(ResUtils.getAttrDrawable(holder.itemView.getContext(),
                    R.attr.selectableItemBackground));
            holder.label.setText(action.toString());
            holder.label.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // The position is read at click time, so it reflects the holder's current
                    // place rather than where it was when bound.
                    itemClickListener.onItemClick(v, action, holder.getAdapterPosition());
                }
            });
        }

        @NonNull
        @Override
        public PopupItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PopupItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // The adapter is declared raw, so the holder is cast back to the PopupItemHolder made
            // in onCreateViewHolder.
            PopupItemHolder holder = (PopupItemHolder) viewHolder;
            bindItem(holder, position);
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

    }

    /**
     * 弹出消息菜单
     *
     * @param aHolder
     * @param serviceInfo
     * @param servicePushInfo
     */
    public static void showPopupMenu(SNChatViewHolder aHolder, ServiceInfo serviceInfo, ServicePushInfo servicePushInfo, int position) {
        Context context = aHolder.itemView.getContext();
        List<ChatPopupMenuAction> actions = createActions(context, serviceInfo, servicePushInfo);
        CardView cardView = new CardView(context);
        cardView.setUseCompatPadding(true);
        cardView.setCardElevation(5.0F);
        cardView.setRadius(5.0F);
        RecyclerView actionList = new RecyclerView(aHolder.itemView.getContext());
        // Width is fixed at 100 dp; the height given here is replaced once the card has been
        // measured below.
        final PopupWindow popupWindow = new PopupWindow(cardView, SizeUtils.dp2px(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        actionList.setLayoutManager(new LinearLayoutManager(actionList.getContext()));
        PopListAdapter listAdapter = new PopListAdapter(actions);
        // The action receives the chat position passed to showPopupMenu, not the menu row's
        // adapterPosition. The popup is then dismissed, which also runs the dismiss listener.
        listAdapter.setOnItemClickListener((View view, ChatPopupMenuAction action, int adapterPosition) -> {
            action.action(context, position);
            popupWindow.dismiss();
        });
        actionList.setAdapter(listAdapter);
        cardView.addView(actionList);
        // 按内容测量弹窗高度
        cardView.measure(0, 0);
        // The measurement must follow setAdapter and addView, so that the list's rows count toward
        // the measured height.
        popupWindow.setHeight(cardView.getMeasuredHeight());

        // Clears the item or anchor highlight when the popup closes however it was dismissed.
        popupWindow.setOnDismissListener(() -> {
            aHolder.itemView.setSelected(false);
            if (aHolder.getAnchorHolder() != null) {
                aHolder.getAnchorHolder().anchorView.setSelected(false);
            }
        });
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background drawable, focusable and outside-touchable let a touch
        // outside the popup or the back key close it, and that also runs the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The view highlighted here is the one the dismiss listener clears: the anchor view when
        // the holder has one, otherwise the whole item. The popup drops down from that same view
        // with no offset.
        if (aHolder.getAnchorHolder() != null) {
            aHolder.getAnchorHolder().anchorView.setSelected(true);
            PopupWindowCompat.showAsDropDown(popupWindow, aHolder.getAnchorHolder().anchorView, 0, 0, 0);
        } else {
            aHolder.itemView.setSelected(true);
            PopupWindowCompat.showAsDropDown(popupWindow, aHolder.itemView, 0, 0, 0);
        }
    }
}
