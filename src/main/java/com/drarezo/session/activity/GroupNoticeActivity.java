/*
 * Shows one session's group notices as a newest-first list read from the IM content provider, and
 * lets notice rows pass or reject an application through the group manager. onCreate binds the
 * views, shows the unread count from the launch intent in a toolbar label that initActionbar adds,
 * wires the adapter and starts loader 0. Incoming messages and team-invite results restart that
 * same loader on the UI thread, so a fresh cursor reaches the adapter through onLoadFinished.
 * GroupNoticeIntentBuilder writes the extras that onCreate and onCreateLoader read back, and the
 * NBS calls bracket the lifecycle and input callbacks.
 */
package com.drarezo.session.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.TeamInviteListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.provider.ImProvider;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.adapter.GroupNoticeAdapter;
import com.drarezo.widget.pullrefresh.header.McPullRefreshHeader;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.type.MainFromType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.session.listener.GroupNoticeUnreadListener;
import app.im.manager.GroupManagerAccessor;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupNoticeActivity extends McBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra keys. They are shared by GroupNoticeIntentBuilder, which writes them, and by
     * this activity, which reads SID_EXTRA and SESSION_UNREADS.
     */
    public static final String FROM_EXTRA = "from";
    public static final String SID_EXTRA = "sid";
    public static final String SESSION_UNREADS = "sessionUnreads";


    /**
     * Filled by ButterKnife.bind in onCreate through GroupNoticeActivity_ViewBinding, so it is
     * null before that call.
     */
    @BindView(R.id.group_recycler)
    public RecyclerView mRecyclerView;
    @BindView(com.branoro.wrap.R.id.pull_refresh_layout)
    public SmartRefreshLayout refreshLayout;
    /**
     * Starts with no cursor and receives each cursor the loader produces, so its rows always
     * reflect the latest query.
     */
    public GroupNoticeAdapter adapter;
    /**
     * Created in initActionbar, and stays null until then, which is why setLeftUnread checks it.
     */
    public TextView unReadView;


    public static GroupNoticeIntentBuilder intent(Context context) {
        return new GroupNoticeIntentBuilder(context);
    }

    /**
     * Formats the count in brackets and caps it at two digits. For example 5 shows "(5)", 150
     * shows "(99+)", and 0 or a negative count hides the label. It does nothing while the label
     * does not exist.
     */
    private void setLeftUnread(int unreads){
        if (unReadView != null) {
            if(unreads > 0){
                unReadView.setVisibility(View.VISIBLE);
                unReadView.setText(unreads > 99 ? "(99+)"
                        : String.format(Locale.getDefault(), "(%d)", unreads));
            }else {
                unReadView.setVisibility(View.GONE);
            }
        }
    }

    // Static access to setLeftUnread for listeners outside this class.
    public static void updateLeftUnread(GroupNoticeActivity activity, int unreads) {
        // The activity must be non-null, since the call is made on it directly.
        activity.setLeftUnread(unreads);
    }

    @Override
    public void initActionbar(@NonNull Toolbar toolbar) {
        super.initActionbar(toolbar);
        // Adds an unread label to the toolbar after the base setup. Gravity START with
        // CENTER_VERTICAL places it at the leading edge, in line with the title.
        unReadView = new TextView(getContext());
        unReadView.setTextSize(15);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        int textColor;
        // Takes the text colour from the theme's actionbar_text_color attribute and falls back to
        // opaque white when the theme does not set it. The TypedArray is recycled once the single
        // value has been read.
        TypedArray typedArray = obtainStyledAttributes( new int[]{com.exmidea.R.attr.actionbar_text_color});
        textColor = typedArray.getColor(0, 0xFFFFFFFF);
        typedArray.recycle();
        unReadView.setTextColor(textColor);
        toolbar.addView(unReadView,lp);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);

        // Must follow setContentView so that the bound views exist in the layout.
        ButterKnife.bind(this);

        // A missing extra defaults to 0, which hides the label.
        int unreads = getIntent().getIntExtra(SESSION_UNREADS, 0);

        setLeftUnread(unreads);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The list fills from the top, which together with the "timestamp desc" sort puts the
        // newest notice first.
        layoutManager.setStackFromEnd(false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new GroupNoticeAdapter(null);
        mRecyclerView.setAdapter(adapter);


        // All pull, load-more and overscroll gestures are turned off, so the list cannot be
        // dragged to refresh; updates come only from loader restarts.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setRefreshHeader(new McPullRefreshHeader(getContext()));

        adapter.setActionListener(new GroupNoticeAdapter.NoticeActionListener() {
            @Override
            public void onRemoveMember(IMMessage message) {
                try {
                    // optString returns an empty string for a missing key, so absent fields pass
                    // through as empty values. Only a body that is not a JSON object reaches the
                    // catch, and the error is logged without any further action.
                    JSONObject body_json = new JSONObject(message.getBody());
                    String memberUid = body_json.optString("nick_in_team");
                    String nick_in_team = body_json.optString("fApp");
                    String teamId = body_json.optString("team_id");
                    String uid = body_json.optString("from");
                    GroupManagerAccessor.getGroupManager()
                            .rejectApply(teamId, MucSdk.uid(), uid, nick_in_team, memberUid, null);
                } catch (JSONException e) {
                    MLog.e(e);
                }
            }

            @Override
            public void onSetAdmin(IMMessage message) {
                try {
                    // Reads the same keys as onRemoveMember, but hands them to passApply.
                    JSONObject body_json = new JSONObject(message.getBody());
                    String memberUid = body_json.optString("nick_in_team");
                    String nick_in_team = body_json.optString("fApp");
                    String teamId = body_json.optString("team_id");
                    String uid = body_json.optString("from");
                    GroupManagerAccessor.getGroupManager()
                            .passApply(teamId, MucSdk.uid(), uid, nick_in_team, memberUid,"");
                } catch (JSONException e) {
                    MLog.e(e);
                }
            }
        });

        // Loader id 0 is also the id that the listeners below restart. initLoader reuses an
        // existing loader with that id instead of querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // Any received batch, whatever its session, triggers a full requery. restartLoader has to
        // run on the main thread, hence runOnUiThread.
        MIMClient.registerListener(getLifecycle(), new MessageListener() {
            @Override
            public void received(List<IMMessage> messages) {
                runOnUiThread(()->{
                    LoaderManager.getInstance(getActivity()).restartLoader(0, null, GroupNoticeActivity.this);

                });
            }
        });
        // an application's result (applyTeamResult, which GroupManagerImpl stores on notices 11 and 12) shows on its row
        MIMClient.registerListener(getLifecycle(), new TeamInviteListener() {
            @Override
            public void onResult(boolean success) {
                runOnUiThread(() -> LoaderManager.getInstance(getActivity()).restartLoader(0, null, GroupNoticeActivity.this));
            }
        });
        // Registered through the builder form and tied to this activity's lifecycle, like the two
        // listeners above.
        MIMClient.listener(new GroupNoticeUnreadListener(this))
                .lifecycle(getLifecycle())
                .register();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_session_group_notice;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        // Queries the provider's message table for rows whose sId equals the intent's sid and
        // whose visible flag is 1. It requests all columns (null projection), newest timestamp
        // first.
        Uri uri = Uri.parse("content://" + ImProvider.getAuthority(getContext()) + "/message");
        String selection = "sId = ? AND visible = 1 ";
        String[] selectionArgs = {getIntent().getStringExtra(SID_EXTRA)};
        return new CursorLoader(getContext(), uri, null, selection, selectionArgs, "timestamp desc");
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference so that it never reads a cursor the loader is about to
        // close.
        adapter.swapCursor(null);
    }


    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Runs after the first load and after every restart triggered by the listeners.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onResume() {
        // The begin and end instrumentation calls bracket the superclass call so that its duration
        // is measured.
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture is reported before normal dispatch, and the superclass result is returned
        // unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    /**
     * Fluent builder for launching this activity. Each setter returns the builder; start launches
     * from the given context, and getIntent lets callers start the intent in some other way.
     */
    public static class GroupNoticeIntentBuilder {

        public Context context;
        public Intent intent;

        public GroupNoticeIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, GroupNoticeActivity.class);
        }

        public GroupNoticeIntentBuilder setFrom(MainFromType from) {
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }

        public GroupNoticeIntentBuilder setSid(String sid) {
            intent.putExtra(SID_EXTRA, sid);
            return this;
        }

        public GroupNoticeIntentBuilder setSessionUnreads(int unreads) {
            intent.putExtra(SESSION_UNREADS, unreads);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }

        public Intent getIntent() {
            return intent;
        }

    }

}
