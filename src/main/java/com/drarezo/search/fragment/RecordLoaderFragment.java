/*
 * Shows message rows from the IM content provider in a list. The rows are queried through a
 * CursorLoader whose URI path, projection, selection, arguments and sort order come from a Bundle.
 * search(Bundle) restarts loader 0 with that Bundle, and onActivityCreated does the same with the
 * fragment arguments when they exist. The finished cursor is swapped into mAdapter and released
 * again on reset. The adapter reads mKeyword through getKeyword, so rows bound after setKeyword
 * see the new value. Tapping a row opens the chat at that message.
 */
package com.drarezo.search.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.provider.ImProvider;
import com.drarezo.search.adapter.RecordLoaderAdapter;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.widget.McEmptyLayout;
import com.branoro.connect.R;
import com.branoro.fragment.McBaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 聊天记录查询界面
 *
 */
@NBSInstrumented
public class RecordLoaderFragment extends McBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * These are the Bundle keys onCreateLoader reads to build the query.
     */
    public static final String ARG_SELECTION = "selection";
    public static final String ARG_PROJECTION = "projection";
    public static final String ARG_PATH = "path";
    public static final String ARG_SELECTION_ARGS = "selectionArgs";
    public static final String ARG_SORT_ORDER = "sortOrder";

    public RecyclerView list;
    public RecordLoaderAdapter mAdapter;
    public String mKeyword;

    public static RecordLoaderFragment newInstance() {
        return new RecordLoaderFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            search(getArguments());
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        if (args != null) {
            Uri uri = Uri.parse("content://" + ImProvider.getAuthority(getContext()) + args.getString(ARG_PATH));
            CursorLoader cursorLoader = new CursorLoader(getContext(),
                    uri,
                    args.getStringArray(ARG_PROJECTION),
                    args.getString(ARG_SELECTION),
                    args.getStringArray(ARG_SELECTION_ARGS),
                    args.getString(ARG_SORT_ORDER));
            return cursorLoader;
        }
        Uri uri = Uri.parse("content://" + ImProvider.getAuthority(getContext()) + "/message");
        CursorLoader cursorLoader = new CursorLoader(getContext(),
                uri,
                null,
                null,
                null,
                null);
        return cursorLoader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the inflation, and the same pattern
        // wraps onResume and onStart.
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.p_search_fragment_record_loader, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list stops holding a cursor
        // the loader is about to close.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(com.branoro.wrap.R.id.list);
        // The adapter starts with no cursor, and rows appear once onLoadFinished swaps one in.
        mAdapter = new RecordLoaderAdapter(null) {
            @Override
            public String getKeyword() {
                // The keyword is read at call time, so a later setKeyword reaches rows bound
                // afterwards.
                return mKeyword;
            }
        };
        mAdapter.setOnRecordClickListener((holder, message) -> {
            // The chat title comes from the "name" argument, or from the session id when the
            // fragment has no arguments. The uid is the other party: the recipient if this user
            // sent the message, otherwise the sender.
            V5ChatActivity.intent(getContext())
                    .sid(message.getSId())
                    .name(getArguments() == null ? message.getSId() : getArguments().getString("name"))
                    .uid(message.isSender() ? message.getToId() : message.getFId())
                    .message(message)
                    .chatType(1).start();
        });

        list.setAdapter(mAdapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Binds an empty-state view with the no-result tip and icon to the list and its adapter.
        McEmptyLayout.bindTarget(list)
                .bindAdapter(mAdapter)
                .setStateAppearance(3, R.string.p_search_no_result_tip, R.drawable.mc_ic_empty_layout_no_result);
    }

    public void search(Bundle bundle) {
        // restartLoader with the fixed id 0 drops the previous query, so each call replaces the
        // list with the new Bundle's results.
        getLoaderManager().restartLoader(0, bundle, this);
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
