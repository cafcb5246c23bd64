/*
 * Holds the views of one session-list row and an unread badge drawn over the row icon. The
 * constructor resolves views from several resource packages, including the swipe container, the
 * delete and sticky actions and the selection checkbox. It then attaches the badge to the icon.
 * Before a row is reused, clearContent blanks its text and icon. updateBadge sets the count,
 * whether the badge can be dragged and how far it is offset.
 */
package com.drarezo.session.adapter.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.SwipeOptionLayout;
import com.drarezo.widget.badge.Badge;
import com.drarezo.widget.badge.QBadgeView;
import com.branoro.connect.R;

public class SessionAdapterHolder extends RecyclerView.ViewHolder {

    public Badge badge;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView dateView;
    public TextView deleteAction;
    public TextView stickyView;
    public AppCompatImageView muteIcon;
    public SwipeOptionLayout optionLayout;

    public SwipeLayout swipeLayout;
    public View itemLayout;
    public View surfaceLayout;
    public View rootView;
    public View selectAction;
    public View checkboxWrapper;
    public McCheckBox checkBox;

    public String sessionKey;

    public SessionAdapterHolder(View view) {
        super(view);
        rootView = view;
        iconView = view.findViewById(R.id.message_item_icon);
        titleView = view.findViewById(R.id.message_item_title);
        subtitleView = view.findViewById(R.id.message_item_subtitle);
        dateView = view.findViewById(R.id.message_item_date);
        deleteAction = view.findViewById(com.branoro.out.css.R.id.action_delete);
        stickyView = view.findViewById(R.id.sticky_top);
        muteIcon = view.findViewById(R.id.message_item_mute);
        optionLayout = view.findViewById(R.id.bottom_layout);

        swipeLayout = itemView.findViewById(com.branoro.wrap.R.id.swipe);
        surfaceLayout = itemView.findViewById(R.id.surface_layout);
        itemLayout = itemView.findViewById(com.branoro.wrap.R.id.item_layout);

        selectAction = view.findViewById(com.exmidea.R.id.action_select);
        checkboxWrapper = view.findViewById(R.id.checkbox_wrapper);
        checkBox = view.findViewById(com.exmidea.R.id.checkbox);


        // The badge is bound to iconView, so it is drawn over the icon at its top end corner with
        // no shadow. Its offset is reset later by updateBadge.
        badge = new QBadgeView(view.getContext()).
                bindTarget(iconView).
                setBadgeGravity(Gravity.END | Gravity.TOP).
                setBadgeTextSize(10, true).
                setShowShadow(false).
                setGravityOffset(0, 0, true);
    }

    /**
     * The null checks let the holder serve row layouts that omit some of these views. Only the
     * text and the icon are blanked; the badge, mute icon, sticky text and checkbox keep whatever
     * state the previous bind left.
     */
    public void clearContent(){
        if(subtitleView!= null){
            subtitleView.setText(null);
        }
        if(iconView!= null){
            iconView.setImageDrawable(null);
        }
        if(titleView!= null){
            titleView.setText(null);
        }
        if(dateView!= null){
            dateView.setText(null);
        }
    }

    public void hideBadge() {
        badge.hide(false);
    }

    public void setDragListener(Badge.OnDragStateChangedListener listener) {
        badge.setOnDragStateChangedListener(listener);
    }

    /**
     * Only positive counts give a draggable badge; zero or negative counts cannot be dragged. A
     * negative count such as -1 shifts the badge by 4 on both axes. Any other count sets the
     * offset back to 0, so an offset from an earlier bind never carries over.
     */
    public void updateBadge(int count) {
        badge.setBadgeNumber(count);
        int offser = 0;
        if (count < 0) {
            offser = 4;
        }
        badge.setDraggable(count > 0);
        badge.setGravityOffset(offser, offser, true);
    }
}
