/*
 * Fills the rows of a red packet's detail list, one row per opened share, with the opener's head
 * image and profile name, the open time, the amount, a best-luck marker and a message line.
 * getView reuses recycled rows through the tagged ViewHolder and rebinds every field from the
 * RedEnvelopeDtlsList at that position. The message line shows the stored message, or a blue
 * prompt when the logged-in user's own share has no message; clicking the prompt hands the click
 * to the owning ShowActivity. setType decides whether best-luck markers can appear.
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
import com.branoro.luckymoney.activity.ShowActivity;
import com.branoro.luckymoney.model.RedEnvelopeDtlsList;
import com.branoro.luckymoney.type.LMType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.luckymoney.adapter.ListBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ShowListAdapter extends ListBaseAdapter<RedEnvelopeDtlsList> {
    public LayoutInflater layoutInflater;
    public CommonApplication commonApplication;
    /**
     * Null until setType is called. Only LMType.Lucky lets the best-luck marker show.
     */
    public LMType type;
    public Context context;
    public ShowActivity activity;

    public SimpleDateFormat displayTimeFormat;
    public SimpleDateFormat parseFormat;

    /**
     * The context must be a ShowActivity, because it is cast to one for click handling; any other
     * context throws ClassCastException. The full context is kept here, not the application
     * context.
     */
    public ShowListAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        commonApplication = (CommonApplication) context.getApplicationContext();
        activity = (ShowActivity) context;

        displayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Turns text in the pattern yyyy-MM-dd HH:mm:ss into MM-dd HH:mm, and returns an empty string
     * when parsing fails.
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
        @BindView(R2.id.lm_show_name)
        public TextView name;
        @BindView(R2.id.lm_show_money)
        public TextView amount;
        @BindView(R2.id.lm_show_time)
        public TextView time;
        @BindView(R2.id.lm_show_message)
        public TextView message;
        @BindView(R2.id.lm_show_head)
        public ImageView head;
        @BindView(R2.id.lm_show_type)
        public ImageView type;
        @BindView(R2.id.lm_show_bestluck)
        public ImageView bestluck;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_lm_listitem_show, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RedEnvelopeDtlsList redEnvelopeDtlsList = getItem(position);
        if (redEnvelopeDtlsList != null) {
            commonApplication.loadProfilePicture(holder.head, redEnvelopeDtlsList.getJid(), null);
            commonApplication.loadProfile(holder.name, null, redEnvelopeDtlsList.getJid(), null);

            if ((type == LMType.Lucky) && (redEnvelopeDtlsList.isBestLuck())) {
                holder.bestluck.setVisibility(View.VISIBLE);
            } else {
                holder.bestluck.setVisibility(View.GONE);
            }
            // Color and clickability are reset on every bind before the branches, because a
            // recycled row may still carry the blue clickable prompt. With clickable set to false,
            // a listener left from that earlier bind does not react to touches.
            holder.message.setTextColor(context.getResources().getColor(R.color.darkgray));
            holder.message.setClickable(false);

            //点击拆开后,红包内容是没有的,需要显示”留言“按钮
            //这里需要判断该在的Jid是不是登录成功的Jid
            if (redEnvelopeDtlsList.getJid().equals(CommonApplication.getApp().getLastUid()) && TextUtils.isEmpty(redEnvelopeDtlsList.getMessage())) {
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(R.string.lm_message);
                holder.message.setTextColor(context.getResources().getColor(R.color.blue));
                holder.message.setClickable(true);
                // The listener captures this bind's position, and ShowActivity.showSendMessage
                // receives it along with the clicked view.
                holder.message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (activity != null) {
                            activity.showSendMessage(v, position);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (!TextUtils.isEmpty(redEnvelopeDtlsList.getMessage())) {
                // Any share with a message shows that message here in dark gray, including the
                // current user's own share.
                holder.message.setText(redEnvelopeDtlsList.getMessage());
                holder.message.setVisibility(View.VISIBLE);
            } else {
                // A share with no message that is not the current user's takes no space for the
                // message line.
                holder.message.setVisibility(View.GONE);
            }
            holder.time.setText(formatTime(redEnvelopeDtlsList.getOpenTime()));
            holder.amount.setText(StringUtil.formatDecimal(redEnvelopeDtlsList.getAmount()) + context.getString(R.string.lm_yuan));
        }
        return convertView;
    }

    /**
     * Rows bound before this call keep showing the old type until they are bound again.
     */
    public void setType(LMType type) {
        this.type = type;
    }
}
