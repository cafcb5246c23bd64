/*
 * Binds a list of menu entries to RecyclerView rows. Each row shows a remote icon, a name in the
 * app's language, a capped count badge and a group header, and tapping it opens the entry's link
 * as an in-app web page. Rows are inflated from view_adapter_found_item and filled by position
 * through bindMenu. The list is held by reference, and setMenus replaces it and redraws every row.
 */
package com.drarezo.found.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.found.adapter.holder.FoundHolder;
import com.drarezo.util.LocaleHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.adapter.BaseAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.rest.result.FoundMenu;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Found列表类
 *
 */

@NBSInstrumented
public class FoundAdapter extends BaseAdapter{
    /**
     * Holds the caller's list itself, not a copy. The constructor and setMenus may set it to null,
     * which getItemCount treats as zero rows.
     */
    public List<FoundMenu> menuList = new ArrayList<>();
    public FoundAdapter(List<FoundMenu> menus) {
        this.menuList = menus;
    }

    @Override
    public int getItemCount() {
        return menuList == null ? 0 : menuList.size();
    }

    public void bindMenu(final FoundHolder holder, int position) {
        final FoundMenu menu = menuList.get(position);
        // A row starts a group when it is the first row or its group differs from the row above.
        // For example, groups A, A, B put headers at rows 0 and 2. Entries of the same group must
        // be next to each other for this to work.
        holder.setStarted(position == 0 || !TextUtils.equals(menuList.get(position - 1).getFindMenuGroup(), menu.getFindMenuGroup()));
        // The icon key becomes a download URL, and the app icon shows while the image loads.
        GlideApp.with(holder.icon.getContext())
                .load(URL.getDownloadUrl(menu.getIcon()))
                .placeholder(R.drawable.appicon)
                .into(holder.icon);
        // The Chinese name is shown when the app language matches SIMPLIFIED_CHINESE's language
        // code; every other language gets the English name.
        if (TextUtils.equals(LocaleHelper.getLanguage(holder.itemView.getContext()), Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            holder.label.setText(menu.getFindMenuName());
        } else {
            holder.label.setText(menu.getFindMenuNameEn());
        }
        //数字角标
        if (menu.getTastCount() > 0) {
            holder.taskCount.setVisibility(View.VISIBLE);
            // Counts above 99 show as "99+", so 150 appears as "99+". A count of zero or less
            // hides the badge.
            holder.taskCount.setText(menu.getTastCount() > 99 ? "99+" : String.valueOf(menu.getTastCount()));
        } else {
            holder.taskCount.setVisibility(View.GONE);
        }
        //每一个小模块点击事件
        holder.foundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The Chinese name becomes the page title whatever the display language is.
                openMenuLink(v,menu.getHrefContent(),menu.getFindMenuName());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void openMenuLink(View v,String url, String title) {
        openWebPage(v,url,title);
    }

    private void openWebPage(View v,String url, String title) {
        // The page is marked as opened from WEB, with update checking turned on.
        WebHelper.intent(v.getContext())
                .from(From.WEB)
                .title(title)
                .url(url)
                .updateCheck(true)
                .start();
    }


    @Override
    public FoundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_found_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // The cast holds because onCreateViewHolder only creates FoundHolder.
        bindMenu((FoundHolder) holder, position);
    }

    public void setMenus(List<FoundMenu> menus) {
        this.menuList = menus;
        // Rebinds every row, because no finer change information is available.
        this.notifyDataSetChanged();
    }
}
