/*
 * Lists IMSession search results as contact rows, with the title row turned off. A session's tag
 * decides the row: a TeamInfo gives a group row with star and no description, and anything else a
 * contact row whose position subtitle is filled in after the avatar loads. The base class's
 * contract decides whether taps toggle a checkbox, pick one item or just report a click through
 * itemEventListener. The call button reaches the listener only when it implements
 * CallClickListener.
 */
package com.drarezo.search.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.util.StringUtils;
import com.drarezo.widget.McCheckBox;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AvChatUtil;
import com.branoro.utils.OrgUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.search.SearchTabContract;

import java.util.List;

/**
 * 会话搜索适配器
 */
@NBSInstrumented
public class SessionSearchAdapter extends BaseSearchAdapter<IMSession> {

    /**
     * Listener that also gets call-button taps; a plain OnItemEventListener never receives them.
     */
    public interface CallClickListener extends BaseSearchAdapter.OnItemEventListener<IMSession> {
        void onCallClick(ItemHolder itemHolder, IMSession item);
    }

    public SessionSearchAdapter(List<IMSession> items, @NonNull SearchTabContract contract) {
        super(items, contract);
        // Set after super so this value replaces whatever the base constructor chose.
        hideTitle = true;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The literal 1 is the item view type; every other type is built by the base class.
        if (viewType == 1) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(com.branoro.connect.R.layout.p_search_recycler_item_contacts, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindTitleViewHolder(@NonNull TitleHolder holder, int position) {
        super.onBindTitleViewHolder(holder, position);
        holder.title.setText(com.branoro.connect.R.string.p_search_tab_latest_contact);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseSearchAdapter.ItemHolder baseHolder, int position) {
        final ItemHolder holder = (ItemHolder) baseHolder;
        final IMSession session = getItem(position);
        // The tag's type picks the row kind; instanceof is false for null, so an untagged session
        // takes the contact path.
        if (session.getTag() instanceof TeamInfo) {
            TeamInfo team = (TeamInfo) session.getTag();
            // Star shows only when the team's tag is Boolean true; a null tag hides it, and a
            // non-Boolean tag makes the cast throw.
            holder.star.setVisibility(team != null && team.getTag() != null && (boolean) team.getTag() ? View.VISIBLE : View.GONE);
            if (team != null) {
                GlideUtil.loadGroupHead(holder.avatar, team);
            }else {
                String appKey = session.getMessage().isSender() ? session.getMessage().getApp_key() : session.getMessage().getfApp();
                AvChatUtil.otherAppUserIcon(holder.contactLinkAppImg, appKey);
                GlideUtil.loadGroupHead(holder.avatar, session.getIcon());
            }
            // Group rows carry no subtitle.
            holder.description.setVisibility(View.GONE);
        } else {
            String appKey = session.getMessage().getfApp();
            AvChatUtil.otherAppUserIcon(holder.contactLinkAppImg, appKey);
            OrganizationUser organizationUser = (OrganizationUser) session.getTag();
            // The tag may be null here; the star is then hidden, and the call button later stays
            // hidden too.
            holder.star.setVisibility(organizationUser != null && organizationUser.getTag() != null && (boolean) organizationUser.getTag() ? View.VISIBLE : View.GONE);
            // The subtitle is set only once the avatar loads. The listener prefers the org cache's
            // user and falls back to the session's tag, and returning false lets Glide still show
            // the image. If the load fails the subtitle is left unchanged.
            GlideUtil.createContactHead(holder.avatar, session.getUid(), true, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    OrganizationUser organizationUser = OrgDaoFactory.getUserDao(holder.avatar.getContext()).getUserFromCache(session.getUid(), null);
                    if(organizationUser!=null){
                        // Storing the cached user in the tag lets later binds and the call-button
                        // check see it.
                        session.setTag(organizationUser);
                    }else{
                        organizationUser = (OrganizationUser) session.getTag();
                    }
                    OrgUtils.setShowSubtitle(holder.description, organizationUser, OrgUtils.DisplayField.PositionName);
                    return false;
                }
            });
        }
        holder.name.setText(StringUtils.setKeywordColor(holder.itemView.getContext(), session.getName(), getSearchKeyword(), com.exmidea.R.color.A06));

        // Built only when the contract is selectable; otherwise null is passed to the checkbox
        // binding and click handler.
        SessionSelectedItem sessionSelectedItem = contract.selectable() ? new SessionSelectedItem(session) : null;
        if (contract.isMultiple()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            contract.bindCheckbox(holder.checkbox, sessionSelectedItem);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }
        // The call button shows only for a contact row with a non-null tag in single-choice mode;
        // a group row, or any row in multiple mode, hides it.
        if (session.getTag() != null && !(session.getTag() instanceof TeamInfo) && !contract.isMultiple()) {
            holder.callBtn.setVisibility(View.VISIBLE);
        } else {
            holder.callBtn.setVisibility(View.GONE);
        }
        // A checkbox tap is forwarded to the row tap, so both go through one handler.
        holder.checkbox.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            holder.itemView.performClick();
            NBSActionInstrumentation.onClickEventExit();
        });
        holder.itemView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (contract.selectable()) {
                if (contract.isMultiple()) {
                    // checkSelected gates the toggle. The new state is the opposite of the item's
                    // membership in the selected set, and the listener is told the checkbox state
                    // after that change.
                    if (contract.checkSelected(sessionSelectedItem)) {
                        if (contract.getSelectedItemSet().contains(sessionSelectedItem)) {
                            holder.checkbox.setChecked(false);
                        } else {
                            holder.checkbox.setChecked(true);
                        }
                        if (itemEventListener != null) {
                            itemEventListener.onItemCheckedChanged(baseHolder, sessionSelectedItem, holder.checkbox.isChecked());
                        }
                    }
                } else {
                    if (contract.checkSelected(sessionSelectedItem)) {
                        // In single-choice mode an accepted item is reported through
                        // onItemSelected.
                        itemEventListener.onItemSelected(holder, sessionSelectedItem);
                    }
                }
            } else {
                if (itemEventListener != null) {
                    itemEventListener.onItemClick(baseHolder, session);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        });

        holder.callBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            // instanceof is false for null, so with no listener a call tap does nothing.
            if (itemEventListener instanceof CallClickListener) {
                ((CallClickListener) itemEventListener).onCallClick(holder, session);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * Row views filled by ButterKnife in the constructor from the contacts row layout.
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

        @BindView(com.branoro.connect.R.id.call_btn)
        public AppCompatImageView callBtn;

        @BindView(com.exmidea.R.id.checkbox)
        public McCheckBox checkbox;

        @BindView(com.branoro.connect.R.id.img_star)
        public View star;

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
