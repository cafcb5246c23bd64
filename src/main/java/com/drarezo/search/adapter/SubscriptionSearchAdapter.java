/*
 * Lists subscription services as search results, each with an icon, a title with the keyword
 * highlighted, and a subscribe button. It builds on BaseSearchAdapter. View type 1 gets this
 * adapter's own row layout and holder, and every other type is created by the base class. Titles
 * and footers are bound by the base class and then given subscription-specific texts. Row clicks
 * and subscribe clicks both go to the base adapter's listener. A subscribe click additionally
 * needs that listener to be a SubscriptionClickListener.
 */
package com.drarezo.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.util.LocaleHelper;
import com.drarezo.util.StringUtils;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.serviceno.info.ServiceInfo;

import app.search.SearchTabContract;

import java.util.List;

public class SubscriptionSearchAdapter extends BaseSearchAdapter<ServiceInfo> {
    /**
     * Resolved once from the environment's context in the constructor and passed to
     * getServiceTitle, so each title is picked for the locale current at construction.
     */
    public String locale;

    public SubscriptionSearchAdapter(List<ServiceInfo> data, @NonNull SearchTabContract env) {
        super(data, env);
        locale = LocaleHelper.getLocale(env.context()).toString();
    }

    @Override
    public void bindFooter(@NonNull FooterHolder holder, int position) {
        super.bindFooter(holder, position);
        holder.description.setText(R.string.p_search_view_more_subscription);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // Only view type 1 gets the subscription row; any other type falls through to
            // BaseSearchAdapter.
            case 1:
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_search_recycler_item_subscription, parent, false));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void bindItem(@NonNull BaseSearchAdapter.ItemHolder holder, int position) {
        // The cast relies on item rows having been created as this adapter's ItemHolder in
        // onCreateViewHolder.
        ItemHolder addressHolder = (ItemHolder) holder;
        ServiceInfo item = getItem(position);
        // Shows a placeholder until Glide has loaded the service icon, then applies the profile
        // transform from GlideUtil to the avatar.
        GlideApp.with(addressHolder.avatar).load(item.getIcon()).placeholder(R.drawable.p_session_default_sn).transform(GlideUtil.createProfileTransform(addressHolder.itemView.getContext())).into(addressHolder.avatar);
        // The title is picked by the stored locale, and the current search keyword inside it is
        // coloured through StringUtils.setKeywordColor.
        addressHolder.name.setText(StringUtils.setKeywordColor(addressHolder.itemView.getContext(), item.getServiceTitle(locale), getKeyword(), com.exmidea.R.color.A06));
        // The listener is read at click time, so a listener set after binding still gets the
        // click; with no listener the click is ignored.
        addressHolder.itemView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onItemClick(holder, item);
            }
        });

        // Rows are recycled, so both branches are needed: the button shows only for a service not
        // yet subscribed when the user has subscribe access, and is hidden otherwise.
        if (!item.isHasSubed() && UserAppAccess.hasIM_MPM_SUBSCRIBE()) {
            addressHolder.btnSubscribe.setVisibility(View.VISIBLE);
        } else {
            addressHolder.btnSubscribe.setVisibility(View.GONE);
        }

        // The shared listener is cast here, so a listener that is not a SubscriptionClickListener
        // fails with ClassCastException on the first subscribe click.
        addressHolder.btnSubscribe.setOnClickListener((v) -> {
            if (listener != null) {
                ((SubscriptionClickListener) listener).onSubscribe(addressHolder, item);
            }
        });

    }

    @Override
    public void bindTitle(@NonNull TitleHolder holder, int position) {
        super.bindTitle(holder, position);
        holder.title.setText(R.string.p_search_tab_subscriptions);
    }

    /**
     * Adds a subscribe callback to the item events; it receives the row holder together with the
     * service.
     */
    public interface SubscriptionClickListener extends OnItemEventListener<ServiceInfo> {
        void onSubscribe(ItemHolder holder, ServiceInfo item);
    }

    /**
     * ButterKnife.bind in the constructor fills the three annotated fields from the row view.
     */
    public static class ItemHolder extends BaseSearchAdapter.ItemHolder {
        @BindView(com.branoro.wrap.R.id.avatar)
        public ImageView avatar;
        @BindView(com.branoro.wrap.R.id.name)
        public TextView name;
        @BindView(R.id.btn_add)
        public Button btnSubscribe;

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
