/*
 * Fills the rows of a list of received red packets. Each row shows the sender's nickname and head
 * image, the amount with a currency suffix, the receive time and a marker for type 1. getView
 * reuses recycled rows through the tagged ViewHolder and rebinds every field from the LMData at
 * that position. formatTime converts times from the parse pattern to the shorter display pattern.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.model.LMData;

import app.luckymoney.adapter.ListBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ReceivedListAdapter extends ListBaseAdapter<LMData> {
    public LayoutInflater layoutInflater;
    public CommonApplication commonApplication;
    public Context context;

    /**
     * Both formats belong to this adapter and are used only through formatTime from getView.
     * SimpleDateFormat keeps internal state and is not thread-safe.
     */
    public SimpleDateFormat displayTimeFormat;
    public SimpleDateFormat parseFormat;

    public ReceivedListAdapter(Context context) {
        this.context = context.getApplicationContext();
        layoutInflater = LayoutInflater.from(this.context);
        // Requires the application to be a CommonApplication; otherwise the cast throws
        // ClassCastException.
        commonApplication = (CommonApplication) context.getApplicationContext();

        displayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Parses a full timestamp and rewrites it without the year and seconds, turning text in the
     * pattern yyyy-MM-dd HH:mm:ss into MM-dd HH:mm. Text that does not match is logged and gives
     * an empty string, so the row shows no time.
     */
    private String formatTime(String dateTime){
        try {
            return displayTimeFormat.format(parseFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public class ViewHolder {
        @BindView(R2.id.lm_listitem_recdir_name)
        public TextView tv_redpackage_name;
        @BindView(R2.id.lm_listitem_recdir_money)
        public TextView tv_redpackage_count;
        @BindView(R2.id.lm_listitem_recdir_time)
        public TextView tv_redpackage_time;
        @BindView(R2.id.iv_receive_isping)
        public ImageView iv_receive_isping;
        @BindView(R2.id.lm_listitem_recdi)
        public ImageView lm_listitem_recdi;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_lm_listitem_receiveddir, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LMData lmData = getItem(position);
        if (lmData != null) {

            //是否为拼手气(类型1)
            int type = lmData.getType();
            // INVISIBLE keeps the marker's space in the row, which GONE would not.
            holder.iv_receive_isping.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);

            //收红包时间
            holder.tv_redpackage_time.setText(formatTime(lmData.getCreateTime()));

            //红包金额
            holder.tv_redpackage_count.setText(StringUtil.formatDecimal(lmData.getUnitAmount()) + context.getString(R.string.lm_yuan));
            //昵称
            String userName = commonApplication.getNickName(lmData.getJid());
            // An empty nickname clears whatever name the recycled row showed before.
            if (!(TextUtils.isEmpty(userName))) {
                holder.tv_redpackage_name.setText(userName);
            } else {
                holder.tv_redpackage_name.setText("");
            }

            //头像
            commonApplication.loadHeadImage(holder.lm_listitem_recdi, lmData.getJid(), "");
        }
        return convertView;
    }

}
