/*
 * Binds rows of a message Cursor into search-result rows. Each row is parsed into a new IMMessage,
 * which supplies the avatar, sender name, date and a short digest, with the name and digest passed
 * through keyword highlighting. A row tap goes to the one OnRecordClickListener held in a field,
 * which the setter replaces and the click handler reads only when the tap happens.
 */
package com.drarezo.search.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.provider.ImProvider;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.util.StringUtils;
import com.drarezo.util.TimeUtil;
import com.drarezo.widget.adapter.RecyclerViewCursorAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.AvChatUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 搜索
 */
@NBSInstrumented
public class RecordLoaderAdapter extends RecyclerViewCursorAdapter<RecordLoaderAdapter.ItemHolder> {
    /**
     * Row views filled by ButterKnife in the constructor; every id must exist in the inflated
     * record layout or binding fails.
     */
    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {

        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;

        @BindView(R.id.contact_link_app_img)
        public ImageView contactLinkAppImg;

        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;

        @BindView(com.exmidea.R.id.description)
        public TextView description;

        @BindView(com.branoro.wrap.R.id.date)
        public TextView date;

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Null until setOnRecordClickListener is called; taps are ignored while it stays null.
     */
    public OnRecordClickListener listener;

    public RecordLoaderAdapter(Cursor c) {
        super(c);
    }

    /**
     * Tells the base cursor adapter which column holds the row id, so the cursor must contain a
     * column named id.
     */
    @Override
    public String getIdColumnName() {
        return "id";
    }

    /**
     * Keyword handed to highlighting; it returns null in this class, and a subclass may override
     * it to supply a term.
     */
    public String getKeyword() {
        return null;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, Cursor cursor) {
        // A fresh IMMessage per bind keeps each row's click lambda tied to its own message rather
        // than to one object shared between rows.
        final IMMessage message = ImProvider.parseCursor(cursor, new IMMessage());
        GlideUtil.createContactHead(holder.avatar, message);
        // PC messages get a fixed file-transfer label and a cleared app badge, so a recycled row
        // shows no icon left over from an earlier message.
        if (message.isPcMessage()) {
            holder.name.setText(R.string.p_contacts_file_transfer);
            holder.contactLinkAppImg.setImageDrawable(null);
        } else {
            // The badge uses the message's own app key when this user sent it, and the sender's
            // app otherwise.
            String appKey = message.isSender() ? message.getApp_key() : message.getfApp();
            AvChatUtil.otherAppUserIcon(holder.contactLinkAppImg, appKey);
            holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), getSenderName(message), getKeyword(), com.exmidea.R.color.A06));
        }
        holder.date.setText(TimeUtil.transformMessageTime2(holder.itemView.getContext(), message.getTimestamp()));
        String digest = ChatMessageHelper.getDigest(holder.itemView.getContext(), message);
        // Math.min keeps substring in range: a 35-char digest keeps chars 0 to 19, and a 12-char
        // one stays whole.
        digest = digest.substring(0, Math.min(digest.length(), 20));
        holder.description.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), digest, getKeyword(), com.exmidea.R.color.A06));

        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (listener != null) {
                listener.onItemClick(holder, message);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * Returns the message's getFName() value unchanged; onBindViewHolder sends it through keyword
     * highlighting.
     */
    @McAspect
    private String getSenderName(IMMessage message) {
        return message.getFName();
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_search_recycler_item_record, parent, false));
    }

    public interface OnRecordClickListener {
        public void onItemClick(ItemHolder itemHolder, IMMessage record);
    }

    /**
     * Replaces any earlier listener; passing null turns tap handling off.
     */
    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.listener = listener;
    }
}
