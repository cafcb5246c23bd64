/*
 * Shows Wi-Fi scan results in a list, one SSID per row. A caller passes a scan list to
 * filterBrandResults, which rebuilds scanResults in place. getCount, getItem and getView then read
 * that list, and getView reuses a cached holder on each recycled row.
 */
package com.branoro.other.sncode.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi列表适配器
 */
public class WifiapAdapter extends BaseAdapter {

    public List<ScanResult> scanResults = new ArrayList<>();
    public LayoutInflater inflater;

    public WifiapAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // scanResults is a public field and a caller may set it to null, so the count reads as
        // zero rather than throwing.
        return scanResults == null ? 0 : scanResults.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and stores its TextView in a tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_wifi_item, parent, false);
            holder.ssidText = (TextView) convertView.findViewById(R.id.ssid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ScanResult result = getItem(position);
        holder.ssidText.setText(result.SSID);
        return convertView;
    }

    // 只保留SSID中含有品牌标识的热点
    public void filterBrandResults(List<ScanResult> list) {
        scanResults.clear();
        for (int i = 0; i < list.size(); i++) {
            ScanResult sr = list.get(i);
            if (sr.SSID.toLowerCase().contains("acme")) {
                scanResults.add(sr);
            }

        }
    }

    public class ViewHolder {
        public TextView ssidText;

        private ViewHolder() {}
    }
}
