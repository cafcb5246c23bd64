/*
 * Adapts a cursor of IM sessions to swipeable RecyclerView rows. The constructor turns on stable
 * ids and single-open swipe mode. onBindViewHolder parses the cursor's current row into a new
 * IMSession and sets only the title (the session uid) and a fixed icon; the other bound views are
 * not touched. The ViewHolder gets its views through ButterKnife's binding class, and
 * getSwipeLayoutResourceId tells the swipe base class which view inside each row is the
 * SwipeLayout.
 */
package com.drarezo.session.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.provider.ImProvider;
import com.drarezo.sticker.emojicon.EmojiconTextView;
import com.drarezo.widget.adapter.RecyclerViewCursorSwipeAdapter;
import com.branoro.wrap.R;

public class SessionCursorAdapter extends RecyclerViewCursorSwipeAdapter<SessionCursorAdapter.ViewHolder> {


    public SessionCursorAdapter(Cursor cursor) {
        super(cursor);
        // With stable ids, RecyclerView matches rows across data changes by item id rather than by
        // position.
        setHasStableIds(true);
        // In Single mode, opening one row's swipe closes any other open row.
        setMode(Attributes.Mode.Single);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // A fresh IMSession is filled for every bind, so no state carries over between rows.
        IMSession temp= ImProvider.parseCursor(cursor,new IMSession());
        holder.messageItemTitle.setText(temp.getUid());
        // Every row gets the same default drawable; no per-session image is loaded here.
        holder.messageItemIcon.setImageResource(R.drawable.wrap_default_image_error);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.branoro.connect.R.layout.fragment_message_item, parent, false));
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // All rows use one SwipeLayout id, whatever the position.
        return R.id.swipe;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(com.exmidea.R.id.action_select)
        public TextView actionSelect;
        @BindView(com.branoro.connect.R.id.sticky_top)
        public TextView stickyTop;
        @BindView(R.id.remark_tv)
        public TextView remarkTv;
        @BindView(com.branoro.out.css.R.id.action_delete)
        public TextView actionDelete;
        @BindView(com.exmidea.R.id.checkbox)
        public CheckBox checkbox;
        @BindView(com.branoro.connect.R.id.message_item_icon)
        public ImageView messageItemIcon;
        @BindView(com.branoro.connect.R.id.message_item_title)
        public TextView messageItemTitle;
        @BindView(com.branoro.connect.R.id.message_item_subtitle)
        public EmojiconTextView messageItemSubtitle;
        @BindView(com.branoro.connect.R.id.message_item_date)
        public TextView messageItemDate;
        @BindView(com.branoro.connect.R.id.session_has_new_msg)
        public View sessionHasNewMsg;
        @BindView(com.branoro.connect.R.id.message_item_mute)
        public AppCompatImageView messageItemMute;
        @BindView(com.branoro.connect.R.id.surface_layout)
        public FrameLayout surfaceLayout;
        @BindView(R.id.swipe)
        public SwipeLayout swipe;

        public ViewHolder(View itemView) {
            super(itemView);
            // The bind fills every @BindView field and throws if the layout lacks any of the
            // thirteen ids.
            ButterKnife.bind(this,itemView);
        }

    }

    /**
     * Tells the base cursor adapter that the session id is in the column named "id".
     */
    @Override
     public String getIdColumnName() {
        return "id";
    }
}
