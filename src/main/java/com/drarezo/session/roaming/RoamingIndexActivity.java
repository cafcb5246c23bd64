package com.drarezo.session.roaming;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.search.SearchLoaderActivity;
import com.drarezo.widget.McSearchView;

import butterknife.ButterKnife;

/**
 * The chat history index: from here the history is browsed by date, by file or by image and
 * video. It is opened with the chat's intent extras (sid, uid, name), which are passed on to
 * RoamingDateActivity, RoamingFileActivity and RoamingMediaActivity unchanged; a word typed in its
 * search view opens SearchLoaderActivity on the chat's messages that hold it.
 */
public class RoamingIndexActivity extends McBaseActivity {
    public McSearchView searchView;
    public TextView searchGroupMemberBtn;
    public TextView searchDateBtn;
    public TextView searchFileBtn;
    public TextView searchMediaBtn;
    public View categoryLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_roaming_index);
        ButterKnife.bind(this);
        setToolbarTitle(R.string.p_session_roaming_title);
        // Member search is only offered in a group chat.
        searchGroupMemberBtn.setVisibility(getIntent().hasExtra("teamId") ? View.VISIBLE : View.GONE);
        searchDateBtn.setOnClickListener(v -> open(RoamingDateActivity.class));
        searchFileBtn.setOnClickListener(v -> open(RoamingFileActivity.class));
        searchMediaBtn.setOnClickListener(v -> open(RoamingMediaActivity.class));
        // A word searched here lists this chat's messages that hold it.
        searchView.setInputEnable(true);
        searchView.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            String keyword = v.getText().toString().trim();
            if (actionId != EditorInfo.IME_ACTION_SEARCH || keyword.isEmpty()) {
                return false;
            }
            Intent intent = new Intent(this, SearchLoaderActivity.class);
            intent.putExtra(SearchLoaderActivity.EXTRA_NAME, getIntent().getStringExtra("name"));
            intent.putExtra(SearchLoaderActivity.EXTRA_SID, getIntent().getStringExtra("sid"));
            intent.putExtra(SearchLoaderActivity.EXTRA_KEYWORD, keyword);
            startActivity(intent);
            return true;
        });
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent(getIntent());
        intent.setClass(this, screen);
        startActivity(intent);
    }
}
