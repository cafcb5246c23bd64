/*
 * Ends a swipe's recover animation inside ItemTouchHelperExtension. Unless overridden, it either
 * passes the removed holder to the callback's clearView or, for a positive pendingIndex, records
 * its view for cleanup, marks it as the swiped holder and dispatches the swipe. Either way it then
 * drops the drawing-order callback when that view is the overdraw child.
 */
package com.branoro.schedule.widget.itemtouch;

import android.animation.Animator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recover animation that, once finished, either clears the swiped view or queues the swipe for dispatch.
 */
public class PendingRemovalAnimation extends ItemTouchHelperExtension.SwipeRecoverAnimation {

    public final ItemTouchHelperExtension owner;
    public final int pendingIndex;
    public final RecyclerView.ViewHolder removedHolder;

    public PendingRemovalAnimation(ItemTouchHelperExtension extension, RecyclerView.ViewHolder viewHolder, int animationType, int actionState, float startDx, float startDy, float targetX, float targetY, int pendingIndex, RecyclerView.ViewHolder removedHolder) {
        // SwipeRecoverAnimation is an inner class, so its constructor needs an enclosing
        // ItemTouchHelperExtension, supplied through this qualified super call.
        extension.super(viewHolder, animationType, actionState, startDx, startDy, targetX, targetY);
        this.owner = extension;
        this.pendingIndex = pendingIndex;
        this.removedHolder = removedHolder;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (overridden) {
            return;
        }
        // pendingIndex 0 or below clears the view at once; a value such as 4 queues the holder and
        // passes 4 to dispatchSwipe.
        if (pendingIndex <= 0) {
            this.owner.callback.clearView(ItemTouchHelperExtension.getRecyclerView(this.owner), removedHolder);

        } else {
            this.owner.pendingCleanup.add(removedHolder.itemView);
            this.owner.swipedViewHolder = removedHolder;
            this.isPendingCleanup = true;
            if (pendingIndex > 0) {
                ItemTouchHelperExtension.dispatchSwipe(this.owner, this, pendingIndex);
            }
        }
        View overdrawChild = ItemTouchHelperExtension.getOverdrawChild(this.owner);
        if (overdrawChild == removedHolder.itemView) {
            ItemTouchHelperExtension.removeChildDrawingOrderCallback(this.owner, removedHolder.itemView);
        }
    }
}
