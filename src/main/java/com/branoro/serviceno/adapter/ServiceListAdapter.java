/*
 * Binds ServiceInfo rows in a quick adapter: a localized title and subtitle, a rounded icon loaded
 * by Glide, and a subscribe button. The button shows only for services not yet subscribed. Its
 * clicks are registered with the adapter, so the owner handles them through the adapter's
 * child-click callback.
 */
package com.branoro.serviceno.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.SizeUtils;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ServiceListAdapter extends BaseQuickAdapter<ServiceInfo, BaseViewHolder> {

    public ServiceListAdapter(@Nullable List<ServiceInfo> data) {
        super(R.layout.view_service_list_item, data);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void convert(BaseViewHolder helper, ServiceInfo item) {
        // Title and subtitle are chosen by the current locale's string form.
        helper.setText(R.id.name_tv, item.getServiceTitle(LocaleHelper.getLocale(helper.itemView.getContext()).toString()));
        helper.setText(R.id.summary_tv, item.getServiceSubTitle(LocaleHelper.getLocale(helper.itemView.getContext()).toString()));
        // The placeholder shows while loading; the icon is then cropped to fill, and its corners
        // are rounded by 8dp converted to pixels.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.sn_default_icon)
                .centerCrop()
                .transforms(
                        new CenterCrop(),
                        new RoundedCorners(SizeUtils.dp2px(helper.itemView.getContext(), 8.0f))
                )
                .dontAnimate();
        Glide.with(helper.itemView.getContext()).load(item.getIcon()).apply(options).into((ImageView) helper.getView(R.id.icon_iv));

        //是否显示订阅按钮
        helper.setVisible(R.id.btn_subscribe, !item.isHasSubed());
        // Registers the button so taps reach the adapter's child-click listener instead of the row
        // click.
        helper.addOnClickListener(R.id.btn_subscribe);

    }
}
