package app.contacts.anim.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import com.branoro.connect.R;
import com.drarezo.contacts.adapter.GroupListAdapter;

/**
 * Ends the fade of a group row's swipe action after its first tap: the label turns to the
 * confirm text (dismiss for created groups, leave otherwise, as a pending row is bound) and
 * fades back in.
 */
public class SwipeActionAnimListener extends AnimatorListenerAdapter {
    private final GroupListAdapter adapter;
    private final GroupListAdapter.GroupChildHolder holder;

    public SwipeActionAnimListener(GroupListAdapter adapter, GroupListAdapter.GroupChildHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int res = GroupListAdapter.getGroupType(adapter) == GroupListAdapter.TYPE_CREATED
                ? R.string.p_session_dissmiss_group_tip : R.string.p_session_leave_group_tip;
        holder.swipeActionView.setText(res);
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.swipeActionView, "alpha", 0.5f, 1f);
        animator.setDuration(60);
        animator.start();
    }
}
