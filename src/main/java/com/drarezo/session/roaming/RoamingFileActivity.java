/*
 * Lists the file messages of one session from the local message store, newest first and 15 per
 * page, with a search mode that filters by file name. Two adapters share one RecyclerView,
 * mAdapter for the plain list and searchAdapter for results, and switchAdapter swaps them together
 * with the sticky header decoration built for each. loadFileMessage pages into whichever adapter
 * is attached when it starts, using that adapter's item count as the offset, while isLoading turns
 * away calls made during a query. The member's group role, fetched remotely once, decides whether
 * rows are swipeable, and deleting a row needs a confirming second tap before the message is
 * recalled.
 */
package com.drarezo.session.roaming;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.ChatFileActivity;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.SqlUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.sticky.decoration.StickyRecyclerHeadersDecoration;
import com.branoro.activity.McBaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@NBSInstrumented
public class RoamingFileActivity extends McBaseActivity {
    @BindView(com.branoro.wrap.R.id.list)
    public RecyclerView list;
    /**
     * Created in initActionbar rather than bound from the layout, so it must exist before onCreate
     * registers listeners on its edit text and reads its text.
     */
    public McSearchView searchView;
    /**
     * Bound to the list and to both adapters in onCreate; switchAdapter sets its visibility
     * directly only for the plain list.
     */
    public McEmptyLayout emptyLayout;
    public AppBarLayout appBarLayout;
    public RoamingFileListAdapter mAdapter;
    public RoamingFileListAdapter searchAdapter;

    public String mSid;
    /**
     * True while a page query runs. It is set on the IO thread when the query starts and cleared
     * in onFinal on the main thread.
     */
    public boolean isLoading;

    /**
     * One sticky header decoration per adapter; switchAdapter keeps only the one built on the
     * attached adapter on the list.
     */
    public StickyRecyclerHeadersDecoration decoration;
    public StickyRecyclerHeadersDecoration searchDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.p_session_activity_roaming_file);
        ButterKnife.bind(this);

        mSid = getIntent().getStringExtra("sid");
        mAdapter = new RoamingFileListAdapter();
        searchAdapter = new RoamingFileListAdapter();
        // One listener serves both adapters, so delete and open behave the same in the plain and
        // the search list.
        RoamingFileListAdapter.OnItemActionListener listener = new RoamingFileListAdapter.OnItemActionListener() {

            @Override
            public void onDelete(RoamingFileListAdapter.ItemViewHolder holder, final IMMessage message) {
                // Delete is two-step: the first tap only arms the button, and a tap on the armed
                // button recalls the message.
                if (holder.deleteBtn.isSelected()) {
                    final RoamingFileListAdapter owner = (RoamingFileListAdapter) list.getAdapter();
                    Observable.fromCallable(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // Recalls the single message on the IO thread. It passes the message's
                            // mid and file name as one-item lists, plus values from the app
                            // context and the message's toId.
                            return ChatManagerAccessor.getChatManager().recall(message.getSId(),
                                    message.getScene(), Collections.singletonList(message.getMid()),
                                    Collections.singletonList(ImMessageFileHelper.elementFile(message).fName),
                                    getAppContext().getLastName(),
                                    getAppContext().getBaseAppKey(),
                                    message.getToId(),
                                    MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2);
                        }
                    }).subscribeOn(Schedulers.io())
                            .compose(RoamingFileActivity.this.<Object>bindToLifecycle())
                            .doOnTerminate(new Action() {
                                @Override
                                public void run() throws Exception {
                                    // Runs on success and on error alike, so the tip dialog is
                                    // dismissed either way.
                                    hideTipsDialog();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object result) throws Exception {
                                    // Only the adapter the tap came from is changed. The holder
                                    // position is read when the recall finishes.
                                    owner.remove(holder.getAdapterPosition());
                                }
                            }, new ImExceptionConsumer() {
                                @Override
                                public void onError(String code, String message) {
                                    // On failure the row stays and the error message is shown.
                                    showTips(3, message);
                                }
                            });
                } else {
                    // First tap: relabel the button as a delete confirmation, flash it, and mark
                    // it selected so the next tap takes the recall branch.
                    holder.deleteBtn.setText(com.branoro.connect.R.string.p_session_confirm_delete);
                    holder.optionLayout.flash(holder.deleteBtn);
                    holder.deleteBtn.setSelected(true);
                }
            }

            @Override
            public void onOpen(RoamingFileListAdapter.ItemViewHolder holder, IMMessage message) {
                // Copies the launching intent, so its extras such as sid travel along, then points
                // it at the file screen and adds the message.
                Intent intent = new Intent(getIntent());
                intent.setComponent(new ComponentName(getContext(), ChatFileActivity.class));
                intent.putExtra("message", message);
                startActivity(intent);
            }
        };
        mAdapter.setListener(listener);
        searchAdapter.setListener(listener);

        final LinearLayoutManager layoutManager= new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any drag or fling hides the soft keyboard; only the return to idle leaves it
                // alone.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(recyclerView);
                }
            }
        });
        // Both decorations are built once here and swapped by switchAdapter instead of being
        // recreated.
        decoration = new StickyRecyclerHeadersDecoration(mAdapter);
        searchDecoration= new StickyRecyclerHeadersDecoration(searchAdapter);
        // Added once and never removed, so the group spacing applies to whichever adapter is
        // attached.
        list.addItemDecoration(new HeaderSpacingDecoration());
        emptyLayout = McEmptyLayout.bindTarget(list).bindAdapter(mAdapter).bindAdapter(searchAdapter);
        // Starts on the plain list, which also attaches its sticky decoration.
        switchAdapter(false);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can load. With 15 items, a last visible position of 10
                // leaves 5 and does nothing, while 11 leaves 4 and requests the next page.
                if (dy > 0) {
                    int totalItemCount = recyclerView.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (totalItemCount - lastVisibleItem < 5) {
                        // Uses the search text only while the search list is attached, so paging
                        // follows the active list, whether it is filtered or not.
                        loadFileMessage(recyclerView.getAdapter() == searchAdapter
                                ? searchView.getEditText().getText().toString() : "");
                    }
                }
            }
        });

        searchView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search action with text switches to the result list and empties it, so the
                // first page loads from offset 0. It also passes the keyword to the adapter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH&&v.getText().length()>0) {
                    if (list.getAdapter() != searchAdapter) {
                        switchAdapter(true);
                    }
                    searchAdapter.clear();
                    searchAdapter.setKeyword(v.getText().toString());
                    loadFileMessage(v.getText().toString());
                    return true;
                }
                // Any other action, or a search with empty text, returns to the plain list and
                // drops focus. Returning false leaves the event to the default handling.
                if(list.getAdapter() != mAdapter) {
                    switchAdapter(false);
                }
                searchView.getEditText().clearFocus();
                return false;
            }

        });
        searchView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field returns to the plain list without pressing search. The search
                // list keeps its rows until the next search clears it.
                if (s.length() == 0) {
                    switchAdapter(false);
                }
            }
        });
        // Loads the first page for the initial text; with an empty field this is the plain query
        // into mAdapter.
        loadFileMessage(searchView.getEditText().getText().toString());
        // Fetches the member entry for MucSdk.uid() in this session's group from the remote
        // source. Owners and managers get swipeable rows in both lists.
        Observable.fromCallable(new Callable<Member>() {
            @Override
            public Member call() throws Exception {
                return GroupManagerAccessor.getGroupManager().getMember(mSid, MucSdk.uid(), MucSdk.appKey(), DataFetchType.REMOTE);
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<Member>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Member>() {
                    @Override
                    public void accept(Member member) throws Exception {
                        searchAdapter.setAllSwipeable(member.isOwner() || member.isManager());
                        mAdapter.setAllSwipeable(member.isOwner() || member.isManager());
                    }
                }, new ImExceptionConsumer() {
                    // Errors are ignored, leaving swipeability at each adapter's own default.
                    @Override
                    public void onError(String errorCode, String message) {
                    }
                });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void initActionbar(@NonNull Toolbar toolbar) {
        // Adds a search view below the toolbar inside the same app bar; the toolbar's parent is
        // cast to an AppBarLayout.
        super.initActionbar(toolbar);
        appBarLayout = (AppBarLayout) toolbar.getParent();
        searchView = new McSearchView(getContext());
        searchView.setInputEnable(true);
        searchView.setHint(getString(com.branoro.connect.R.string.p_session_roaming_hint_search_by_file));
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
        // No scroll flags, so the search view stays put while the list scrolls.
        layoutParams.setScrollFlags(0);
        appBarLayout.addView(searchView, layoutParams);
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the toolbar and shows cancel; the cancel listener below
                // restores both.
                if (hasFocus) {
                    searchView.showCancelButton(true);
                    getToolbar().setVisibility(View.GONE);
                }
            }
        });
        searchView.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.showCancelButton(false);
                searchView.getEditText().clearFocus();
                getToolbar().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_session_roaming_title_search_by_file;
    }

    /**
     * Attaches the chosen adapter and keeps exactly one sticky decoration, the one built on it, by
     * removing the other before adding.
     */
    private void switchAdapter(boolean isSearch) {
        if (isSearch) {
            list.setAdapter(searchAdapter);
            list.removeItemDecoration(decoration);
            list.addItemDecoration(searchDecoration);
        } else {
            list.setAdapter(mAdapter);
            list.removeItemDecoration(searchDecoration);
            list.addItemDecoration(decoration);
            // The empty layout is shown or hidden here only for the plain list, based on
            // mAdapter's current item count.
            if (mAdapter.getItemCount() > 0) { //有数据
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Queries one page of up to 15 file messages on the IO thread and appends it on the main
     * thread to the adapter attached when the call began. key filters by file name, and an empty
     * key selects the plain query.
     */
    private void loadFileMessage(final String key) {
        // Calls made while a page is loading return at once; scroll callbacks can fire many times
        // near the end.
        if (isLoading) return;
        // Captured now, so the offset and the append both use this adapter even if the list
        // switches adapters before the page arrives.
        final RoamingFileListAdapter target = (RoamingFileListAdapter) list.getAdapter();
        final String sid;
        // Same sid handling as on the date screen: everything from "{&}" on is cut, so "abc{&}x"
        // queries "abc".
        if (mSid.contains("{&}")) {
            sid = mSid.substring(0, mSid.indexOf("{&}"));
        } else {
            sid = mSid;
        }
        // The key is escaped before being wrapped in % for the LIKE patterns, which declare '/' as
        // their escape character.
        final String keyword = SqlUtils.sqliteEscape(key);
        // Worked paging: an adapter already holding 30 rows runs LIMIT 15 OFFSET 30 and receives
        // rows 31 to 45 of the timestamp-descending result.
        Observable.fromCallable(new Callable<List<IMMessage>>() {
            @Override
            public List<IMMessage> call() throws Exception {
                isLoading = true;
                List<IMRawColumn> list;
                if (TextUtils.isEmpty(keyword)) {
                    // The OFFSET is the item count of the adapter the page goes to, so each call
                    // adds the next 15 rows. The plain list only shows messages with
                    // msgDeliveryState 0.
                    list = MessageManagerAccessor.getMessageManager().query("SELECT * FROM Message WHERE sid = ? AND visible = 1 AND msgDeliveryState = 0 AND type = ? AND subtype = ? AND msgIsDeleted = 0 AND visible = 1 ORDER BY timestamp DESC LIMIT ? OFFSET ? ",
                            sid, String.valueOf(MessageType.MESSAGE_CHAT.getTypeValue()), String.valueOf(MessageType.SubType.MESSAGE_CHAT_FILE.getValue()), String.valueOf(15),String.valueOf(target.getItemCount()));
                } else {
                    // The search matches the keyword anywhere in the file name, either the fName
                    // inside the JSON body or the fName column. It excludes only delivery state 3
                    // rather than requiring 0.
                    list = MessageManagerAccessor.getMessageManager().query("SELECT * FROM Message WHERE sid = ? AND visible = 1 AND msgDeliveryState <> 3 AND type = ? AND subtype = ? AND (json_extract(body,'$.fName') LIKE ? ESCAPE '/' OR fName LIKE ? ESCAPE '/') AND msgIsDeleted = 0 AND visible = 1 ORDER BY timestamp DESC LIMIT ? OFFSET ? ",
                            sid, String.valueOf(MessageType.MESSAGE_CHAT.getTypeValue()), String.valueOf(MessageType.SubType.MESSAGE_CHAT_FILE.getValue()), "%" + keyword + "%", "%" + keyword + "%", String.valueOf(15),String.valueOf(target.getItemCount()));
                }
                List<IMMessage> msgList = new ArrayList<>();
                // A null result yields an empty list, so onSuccess always gets a list to append.
                if (list != null) {
                    for (IMRawColumn messageRaw : list) {
                        msgList.add(MessageManagerAccessor.getMessageManager().parse(messageRaw, new IMMessage()));
                    }
                }
                return msgList;
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<List<IMMessage>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<IMMessage>>(this.getContext()) {
                    @Override
                    public void onFinal() {
                        // Clearing the flag here reopens loadFileMessage for the next page.
                        isLoading = false;
                    }

                    @Override
                    public void onSuccess(List<IMMessage> imMessages) throws Exception {
                        target.appendMessages(imMessages);
                    }

                    // A failed page shows nothing and appends nothing.
                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }
                });
    }

    /**
     * Touch and key events go to the instrumentation agent before the framework handles them. The
     * lifecycle overrides below bracket each super call with its begin and end hooks.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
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
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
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
     * Adds a 20 px top gap above the first row of each header group, for whichever adapter is
     * attached, so groups are set apart under the sticky headers.
     */
    public final class HeaderSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            RoamingFileListAdapter adapter = (RoamingFileListAdapter) parent.getAdapter();

            // Position 0 and views with no adapter position (-1) get no gap. With header ids A, A,
            // B, only the third row is offset.
            if (position > 0) {
                long thisHeaderId = adapter.getHeaderId(position);
                long lastHeaderId = adapter.getHeaderId(position - 1);
                if (thisHeaderId != lastHeaderId) {
                    outRect.set(0, 20, 0, 0);
                }
            }
        }
    }
}
