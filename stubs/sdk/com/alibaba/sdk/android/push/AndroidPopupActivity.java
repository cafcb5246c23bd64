// Stand-in for the Aliyun mobile push SDK (not served by a registry): the screen a vendor channel's
// notification opens; it hands the notification's title, summary and extras (intent extras "title",
// "summary", "extras" as a map) to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSysNoticeOpened(getIntent().getStringExtra("title"), getIntent().getStringExtra("summary"),
                (Map<String, String>) getIntent().getSerializableExtra("extras"));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
