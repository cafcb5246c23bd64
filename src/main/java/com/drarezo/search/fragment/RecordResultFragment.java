/*
 * Searches chat messages for the keyword and shows one row per session, each carrying how many
 * matching messages it has. getSearchObservable runs a raw SQL query through the message manager
 * inside a callable. It rebuilds IMMessage objects from the columns, with the count and display
 * name stored as tags. On the main thread it then appends the page to mAdapter. A row with several
 * matches opens SearchLoaderActivity for that session, and a single match opens the chat at that
 * message.
 */
package com.drarezo.search.fragment;

import android.content.Context;
import android.content.Intent;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.search.SearchLoaderActivity;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.RecordSearchAdapter;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.SqlUtils;
import com.branoro.ConnectApplication;

import app.im.manager.MessageManagerAccessor;
import app.core.search.record.SearchSelectionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RecordResultFragment extends SearchResultFragment<IMMessage> {
    @Override
    public BaseSearchAdapter<IMMessage> createAdapter(List<IMMessage> result) {
        BaseSearchAdapter<IMMessage> adapter = new RecordSearchAdapter(result, env());
        adapter.setOnItemEventListener(new BaseSearchAdapter.OnItemEventListener<IMMessage>() {
            @Override
            public void onTabChanged() {
                if (env() != null) {
                    env().setCurrentTab(getPosition());
                }
            }

            @Override
            public void onItemClick(BaseSearchAdapter.ItemHolder holder, IMMessage data) {
                // Tag 1 is the per-session match count set in getSearchObservable.
                int count = (int) data.getTag(1);
                // A session with 3 matches opens the list of its matches, while one with 1 match
                // opens the chat directly at that message.
                if (count > 1) {
                    //多条记录
                    Intent intent = new Intent(getContext(), SearchLoaderActivity.class);
                    // The session name is read back from the row's name view, so it is whatever
                    // the adapter displayed.
                    intent.putExtra("name", ((RecordSearchAdapter.ItemHolder) holder).name.getText().toString());
                    intent.putExtra("sid", data.getSId());
                    intent.putExtra("keyword", env().getKeyword());
                    startActivity(intent);
                } else {
                    //单条记录
                    V5ChatActivity.intent(getContext())
                            .sid(data.getSId())
                            .name(((RecordSearchAdapter.ItemHolder) holder).name.getText().toString())
                            .uid(data.isSender() ? data.getToId() : data.getFId())
                            .message(data)
                            .chatType(1)
                            .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .start();
                }
            }

            @Override
            public void onItemSelected(BaseSearchAdapter.ItemHolder holder, SelectedItem item, boolean yes) {
                // Selection handling is delegated to SearchSelectionHelper.
                SearchSelectionHelper.handleSelection(this, holder, item, yes);
            }

            @Override
            public void onItemChosen(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {

            }
        });
        return adapter;
    }

    @Override
    public McObserver<List<IMMessage>> createSearchJob() {
        // Failures are neither logged nor reported here. The page itself is handled in the map
        // step of getSearchObservable.
        return new McObserver<List<IMMessage>>(getContext()) {
            @Override
            public void onSuccess(List<IMMessage> result) throws Exception {

            }

            @Override
            public void onFailed(Throwable t) {

            }

            @Override
            public void report(Context context, Throwable t) {
            }
        };
    }

    @Override
    public Observable<List<IMMessage>> getSearchObservable(long limit, long offset) {
        Observable<List<IMMessage>> observable = Observable.<List<IMMessage>>fromCallable(new Callable<List<IMMessage>>() {
            @Override
            public List<IMMessage> call() throws Exception {
                // The escaped keyword is wrapped as %keyword% for both LIKE clauses, so "abc"
                // becomes "%abc%". The clauses declare '/' as the ESCAPE character, so a
                // '/'-escaped % or _ matches literally.
                String keyWord = SqlUtils.sqliteEscape(env().getKeyword());
                // Content is built per subType as a JSON array of text objects, with subType 11
                // bodies used as stored, and json_each expands it. A message matches if any
                // element's text, or the sender name, contains the keyword. NULLIF(toId, last uid)
                // is null for messages sent to the user, so otherId falls back to fId. GROUP BY
                // sId yields one row per session with its COUNT(*), ordered by timestamp
                // descending and paged by LIMIT and OFFSET.
                String sql = "SELECT COUNT(*),Message.* ,IFNull(TeamInfo.name,Message.fName) as name,IFNull(NullIF(toId,?),fId) as otherId, " +
                        "CASE WHEN message.subType = 1 THEN json_array(json_object('text',message.body)) " +
                        "WHEN message.subType = 7 THEN json_array(json_object('text',json_extract(message.body,'$.fName'))) " +
                        "WHEN message.subType = 11 THEN message.body " +
                        "WHEN message.subType = 2 THEN json_array(json_object('text',json_extract(message.body,'$.title'))) " +
                        "END AS content FROM Message ,json_each(content) LEFT JOIN TeamInfo ON Message.sId = TeamInfo.team_id " +
                        "WHERE (message.subType = 1 OR message.subType = 2 OR message.subType = 7 OR message.subType = 11) " +
                        "AND Message.type = 1 AND Message.msgDeliveryState <> 3 AND Message.msgIsDeleted = 0 AND Message.visible = 1 AND " +
                        "(json_extract(json_each.value,'$.text') LIKE ? ESCAPE '/' OR message.fName LIKE ? ESCAPE '/') " +
                        "GROUP BY message.sId ORDER BY message.timestamp DESC LIMIT ? OFFSET ? ;";
                // Arguments bind in the order of the ? marks: the last uid for NULLIF, the pattern
                // twice, then limit and offset as strings.
                List<IMRawColumn> rawColumns = MessageManagerAccessor.getMessageManager()
                        .query(sql,
                                ConnectApplication.getInstance().getLastUid(),
                                "%" + keyWord + "%",
                                "%" + keyWord + "%",
                                String.valueOf(limit),
                                String.valueOf(offset));
                List<IMMessage> result = new ArrayList<>();
                for (IMRawColumn column : rawColumns) {
                    IMMessage message = new IMMessage();
                    MessageManagerAccessor.getMessageManager().parse(column, message);
                    // Tag 1 holds the session's match count, which onItemClick reads. Tag 2 holds
                    // the name column, which is the team name or else the sender name.
                    message.setTag(1, column.getInt("COUNT(*)"));
                    message.setTag(2, column.getString("name"));
                    message.serial();
                    result.add(message);
                }
                return result;
            }
        });
        return observable.observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<IMMessage>, List<IMMessage>>() {
                    @Override
                    public List<IMMessage> apply(List<IMMessage> IMMessages) throws Exception {
                        // Rows are sessions, so with mLimit 20 a page of 12 sessions ends paging.
                        setNoMoreData(IMMessages.size() < mLimit);
                        mAdapter.addData(IMMessages);
                        hideListLoading();
                        return IMMessages;
                    }
                })
                .compose(this.<List<IMMessage>>bindToLifecycle());
    }

    @Override
    public void search(long limit, long offset, boolean isLoadMore) {
        Observable<List<IMMessage>> observable = getFilterSearchObservable(limit, offset, isLoadMore);
        // subscribeOn io runs the SQL query off the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSearchJob(isLoadMore));
    }
}
