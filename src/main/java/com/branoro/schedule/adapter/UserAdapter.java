/*
 * Shows a list of users in a RecyclerView, one row each with a name, a position name and a head
 * image, plus a delete view that sits in an action area the row slides open. SwipeCallback lets a
 * row slide toward the start edge by at most the width of that action area, and it never removes
 * the row itself. Clicks on the delete view and on the row content go to the two listeners, if
 * set. The user list is shared with the caller, because setUsers keeps the given list as is.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.model.User;
import com.branoro.schedule.widget.itemtouch.Extension;
import com.branoro.schedule.widget.itemtouch.ItemTouchHelperExtension;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UserAdapter extends RecyclerView.Adapter {

    public Context context;
    public CommonApplication app;
    public List<User> users;
    public OnItemClickListener onItemClickListener;
    public OnDeleteListener onDeleteListener;
    /**
     * Only the value 1 shows the arrow view; any other value hides it with GONE, so it takes no
     * space.
     */
    public int showDelete;

    public UserAdapter(Context context, int showDel) {
        this.context = context;
        app = (CommonApplication) context.getApplicationContext();
        this.users = new ArrayList<>();
        this.showDelete = showDel;
    }

    @Override
    public int getItemCount() {
        // The constructor and setUsers never store null, but the field is public, so a null list
        // is still guarded here.
        return users == null ? 0 : users.size();
    }

    /**
     * Removes from the list given to setUsers as well, since that list is not copied; an
     * out-of-range position throws before any notification is sent.
     */
    public void removeItem(int position) {
        users.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        bindViewHolder((UserViewHolder) holder, position);
    }

    public void bindViewHolder(final UserViewHolder holder, int position) {
        // The user is captured at bind time, so an item click reports the user that was shown, not
        // the one at the row's current position.
        final User user = users.get(position);
        holder.nameText.setText(user.getCn());
        holder.arrowView.setVisibility(showDelete == 1 ? View.VISIBLE : View.GONE);
        holder.remarkText.setText(user.getPositionname());

        this.app.loadHeadImage(holder.imageView, user.getUserId(), null);

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (onDeleteListener != null) {
                    // The position is read at click time, so it reflects removals made after
                    // binding; it can be NO_POSITION if the row is already leaving the list.
                    onDeleteListener.onDelete(holder.getAdapterPosition(), user);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(user);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }




    /**
     * One layout is used for every viewType, and it always includes the delete action area.
     */
    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View contentView = inflater.inflate(R.layout.view_adapter_user_with_delete, parent, false);
        return new UserViewHolder(contentView);
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A null list is ignored and the old one kept. The new list is used as given and not copied,
     * and every row is bound again from it.
     */
    public void setUsers(List<User> users) {
        if (users != null) {
            this.users = users;
            notifyDataSetChanged();
        }
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder implements Extension {
        public ImageView imageView;
        public TextView nameText;
        public TextView remarkText;
        public View deleteView;
        public View actionContainer;
        public View contentView;
        public View arrowView;


        public UserViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
            this.nameText = (TextView) itemView.findViewById(R.id.name);
            this.remarkText = (TextView) itemView.findViewById(R.id.remark_tv);
            this.deleteView = itemView.findViewById(R.id.delete);
            this.actionContainer = itemView.findViewById(R.id.action_container);
            this.contentView = itemView.findViewById(R.id.view_container);
            this.arrowView = itemView.findViewById(R.id.img_right_arrow);
        }

        @Override
        public float getActionWidth() {
            // Reports zero until the action container has been laid out.
            return actionContainer.getWidth();
        }
    }

    /**
     * Supports only a swipe toward the start edge, with no dragging; onSwiped does nothing, so a
     * swipe leaves the row in place with its actions showing.
     */
    public static class SwipeCallback extends ItemTouchHelperExtension.Callback {


        public SwipeCallback() {
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            UserViewHolder myHolder = (UserViewHolder) viewHolder;
            // Only leftward movement is limited: with an action width of 200 and dX of -350, the
            // content stops at -200.
            if (dX < -myHolder.actionContainer.getWidth()) {
                dX = -myHolder.actionContainer.getWidth();
            }
            myHolder.contentView.setTranslationX(dX);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Zero drag flags means onMove is never used; START is the left edge in a
            // left-to-right layout.
            return makeMovementFlags(0, ItemTouchHelper.START);
        }
    }

    public interface OnDeleteListener {
        void onDelete(int deletePosition, User user);
    }

    public interface OnItemClickListener {
        void onItemClick(User user);
    }
}
