/*
 * Binds each JSON object to a label/value row. The label is the object's "title" followed by a
 * colon. The value is its "value" text or, when "type" is "time", that value read as a long and
 * formatted as a date and time. Each field is handled in its own try block, so a failure logs and
 * shows "error" in that view only.
 */
package com.branoro.serviceno.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.drarezo.log.MLog;
import com.drarezo.util.TimeUtil;
import com.branoro.serviceno.R;

import java.util.List;

import org.json.JSONObject;

public class MikaTlbAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    public MikaTlbAdapter(@Nullable List<JSONObject> data) {
        super(R.layout.sn_mika_tlb_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, JSONObject item) {
        String title = null;
        try {
            // optString gives an empty string for a missing key, so a row without a title shows
            // just ":".
            title = item.optString("title");
            helper.setText(R.id.label, title + ":");
        } catch (Exception e) {
            MLog.e(e);
            helper.setText(R.id.label, "error");
        }
        String type = null;
        try {
            type = item.optString("type");
        } catch (Exception e) {
            MLog.e(e);
        }
        try {
            String value = item.optString("value");
            String text = value;
            if ("time".equals(type)) {
                // The value is read again with optLong, which yields 0 instead of throwing for a
                // missing or non-numeric value.
                text = TimeUtil.formatMessageTime(Long.valueOf(item.optLong("value")), "yyyy-MM-dd HH:mm");
            }
            helper.setText(R.id.value, text);
        } catch (Exception e) {
            MLog.e(e);
            helper.setText(R.id.value, "error");
        }
    }
}
