/*
 * Fills the rows of a list of sent red packets with each packet's type name, total amount, send
 * time and how many of its shares were taken. getView reuses recycled rows through the tagged
 * ViewHolder and rebinds each field from the LMData at that position. getTypeName maps the numeric
 * type to a string resource, and formatTime shortens the stored timestamp.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.model.LMData;

import app.luckymoney.adapter.ListBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SendedListAdapter extends ListBaseAdapter<LMData> {

    public LayoutInflater layoutInflater;
    public Context context;
    public SimpleDateFormat displayTimeFormat;
    public SimpleDateFormat parseFormat;

    public SendedListAdapter(Context context) {
        // Only the application context is kept, and it is used for inflation, strings and colors.
        this.context = context.getApplicationContext();
        layoutInflater = LayoutInflater.from(this.context);
        displayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Converts text in the pattern yyyy-MM-dd HH:mm:ss into MM-dd HH:mm. A ParseException is
     * logged and gives an empty string.
     */
    private String formatTime(String dateTime) {
        try {
            return displayTimeFormat.format(parseFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public class ViewHolder {
        @BindView(R2.id.tv_send_redpackage_type)
        public TextView tv_send_redpackage_type;
        @BindView(R2.id.tv_sendredpackage_count)
        public TextView tv_sendredpackage_count;
        @BindView(R2.id.tv_sendredpackage_time)
        public TextView tv_sendredpackage_time;
        @BindView(R2.id.tv_sendredpackage_result)
        public TextView tv_sendredpackage_result;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated once for each new row; later binds reuse it through the holder in its tag.
            convertView = layoutInflater.inflate(R.layout.view_lm_listitem_send, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LMData rl = getItem(position);
        if (rl != null) {
            //红包类型
            holder.tv_send_redpackage_type.setText(getTypeName(rl.getType()));
            //红包金额
            holder.tv_sendredpackage_count.setText(StringUtil.formatDecimal(rl.getTotalAmount()) + context.getString(R.string.lm_yuan));
            //发送时间
            holder.tv_sendredpackage_time.setText(formatTime(rl.getCreateTime()));
            //红包的领取情况
            String amountInfo = rl.getReceivedCount() + "/" + rl.getQuantity();
            // Worked cases with a quantity of 5: 0/5 is shown in red, 2/5 in dark gray, and 5/5 in
            // dark gray with the lm_received_out text put in front of it.
            if (rl.getReceivedCount() == 0) {
                holder.tv_sendredpackage_result.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                if (rl.getReceivedCount() == rl.getQuantity()) {
                    amountInfo = context.getString(R.string.lm_received_out) + amountInfo;
                }
                holder.tv_sendredpackage_result.setTextColor(context.getResources().getColor(R.color.darkgray));
            }
            // Both the text and the color are set on every bind, so a recycled row never keeps an
            // earlier packet's state.
            holder.tv_sendredpackage_result.setText(amountInfo);
        }

        return convertView;
    }

    //红包种类:1-拼手气 2-普通 3-定向
    private String getTypeName(int type) {
        // Any type other than 1, 2 or 3 gives an empty label.
        switch (type) {
            case 1:
                return context.getString(R.string.lm_fightluck_luckymoney);
            case 2:
                return context.getString(R.string.lm_common_luckymoney);
            case 3:
                return context.getString(R.string.lm_directional_luckymoney);
        }
        return "";
    }

}
