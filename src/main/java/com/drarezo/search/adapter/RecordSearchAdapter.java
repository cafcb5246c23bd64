/*
 * Shows chat-record search results from a List of IMMessage inside BaseSearchAdapter's title, item
 * and footer layout. For each item the sid manager's session type picks one of three layouts: file
 * transfer, one-to-one contact, or group (any other type). The description shows a match count
 * when the item's tag 1 exceeds one, and otherwise a highlighted digest. Row taps go to the base
 * class's itemEventListener.
 */
package com.drarezo.search.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.transition.Transition;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.SidType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.util.StringUtils;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.target.UserTarget;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AvChatUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.SidManagerAccessor;
import app.search.SearchTabContract;

import java.util.List;

/**
 * 聊天记录搜索适配器
 */
@NBSInstrumented
public class RecordSearchAdapter extends BaseSearchAdapter<IMMessage> {

    /**
     * Only VIEW_TYPE_ITEM is built here; any other type, the footer included, is left to the base
     * onCreateViewHolder.
     */
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_FOOTER = 2;

    public RecordSearchAdapter(List<IMMessage> items, @NonNull SearchTabContract contract) {
        super(items, contract);
    }

    /**
     * The title row always reads the chat-record tab label, whatever the position.
     */
    @Override
    public void onBindTitleViewHolder(@NonNull TitleHolder holder, int position) {
        holder.title.setText(com.branoro.connect.R.string.p_search_tab_chat_record);
    }

    @Override
    public void onBindFooterViewHolder(@NonNull FooterHolder holder, int position) {
        // super runs first so the base footer setup is kept; only the description text is replaced
        // afterwards.
        super.onBindFooterViewHolder(holder, position);
        holder.description.setText(com.branoro.connect.R.string.p_search_view_more_chat_history);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(com.branoro.connect.R.layout.p_search_recycler_item_record, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseSearchAdapter.ItemHolder baseHolder, int position) {
        // The cast depends on onCreateViewHolder returning this class's ItemHolder for
        // VIEW_TYPE_ITEM.
        final ItemHolder holder = (ItemHolder) baseHolder;
        final IMMessage item = getItem(position);
        String sid = item.getSId();
        // The session type comes from three inputs together: the sid, its cross-domain app key and
        // the current app key.
        String crossDomainAppKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
        String currentAppKey = MIMClient.getAppKey();
        if (SidManagerAccessor.getSidManager().getType(sid, crossDomainAppKey,currentAppKey) == SidType.FILE_TRANSFER) {
            GlideUtil.createContactHead(holder.avatar, item);
            holder.name.setText(com.branoro.connect.R.string.p_contacts_file_transfer);
        } else if(SidManagerAccessor.getSidManager().getType(sid, crossDomainAppKey,currentAppKey) == SidType.CONTACT) {
            // If the current user sent the message, the row names the recipient. The id is shown
            // at once as placeholder text, then replaced by the contact's name when the async load
            // finishes.
            if (TextUtils.equals(item.getFId(), MucSdk.uid())) {
                GlideUtil.createContactHead(holder.avatar, item.getToId(), item.getApp_key());
                holder.name.setText(item.getToId());
                GlideUtil.loadContactInfo(new UserTarget<View>(holder.name) {
                    @Override
                    public void onResourceReady(@NonNull OrganizationUser user, @Nullable Transition<? super OrganizationUser> transition) {
                        // Falls back to the uid when the loaded user has an empty name.
                        String name = TextUtils.isEmpty(user.getName()) ? user.getUid() : user.getName();
                        // The keyword is read when the load finishes, not when the row was bound.
                        holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), name, RecordSearchAdapter.this.getSearchKeyword(), com.exmidea.R.color.A06));
                    }
                }, null, item.getToId(), item.getApp_key());
            } else {
                // Otherwise the row names the sender, with a badge for the sender's app or this
                // user's own app key.
                String appKey = item.isSender() ? item.getApp_key() : item.getfApp();
                AvChatUtil.otherAppUserIcon(holder.contactLinkAppImg, appKey);
                GlideUtil.createContactHead(holder.avatar, item.getFId(), item.getfApp());
                holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), item.getFName(), getSearchKeyword(), com.exmidea.R.color.A06));
            }
        }else{
            // Any other type is drawn as a group: a TeamInfo holding only the sid is passed to the
            // group head loader. The group name is read from tag 2, which must be non-null or
            // toString throws.
            TeamInfo teamInfo = new TeamInfo();
            teamInfo.setTeam_id(item.getSId());
            holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), item.getTag(2).toString(), getSearchKeyword(), com.exmidea.R.color.A06));
            GlideUtil.loadGroupHead(holder.avatar, teamInfo);
        }

        // Tag 1, when set, must be an Integer count of matching records in the session. For
        // example, 3 shows the count format with 3, while null, 0 or 1 shows the highlighted
        // digest instead.
        if (item.getTag(1) != null && (int) item.getTag(1) > 1) {
            holder.description.setText(holder.itemView.getContext().getString(com.branoro.connect.R.string.p_search_relative_record_count_format, (int) item.getTag(1)));
        } else {
            String digest = ChatMessageHelper.getDigest(holder.itemView.getContext(), item);
            // Digest is capped at 20 chars; Math.min keeps substring in range for shorter text.
            digest = digest.substring(0, Math.min(digest.length(), 20));
            holder.description.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), digest, getSearchKeyword(), com.exmidea.R.color.A06));
        }

        // itemEventListener is read at tap time and skipped when null.
        holder.itemView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (itemEventListener != null) {
                itemEventListener.onItemClick(baseHolder, item);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * Same views as the loader row, bound by ButterKnife in the constructor.
     */
    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {

        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;

        @BindView(com.branoro.connect.R.id.contact_link_app_img)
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
            // Date is hidden once at creation; binding never makes it visible again.
            date.setVisibility(View.GONE);
        }
    }
}
