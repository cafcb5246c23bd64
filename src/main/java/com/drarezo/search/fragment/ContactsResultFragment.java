/*
 * Searches organization users by the current keyword and shows them in a paged list. Each row can
 * be selected, chosen, called or opened as a contact card. getSearchObservable runs the search,
 * then on the main thread marks each user's friend status, appends the page to mAdapter and
 * updates the no-more-data flag. Because the stream does that work, the observers only log errors
 * and hide spinners. search fetches the first page through the base class filter observable, while
 * loadMore replaces searchJob and fetches the following page. Selection and result state live in
 * env(), which is shared with the hosting search screen.
 */
package com.drarezo.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.drarezo.search.adapter.ContactsSearchAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;

import app.im.manager.SessionManagerAccessor;
import app.search.ContactActionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;

public class ContactsResultFragment extends SearchResultFragment<OrganizationUser> {

    @Override
    public BaseSearchAdapter<OrganizationUser> createAdapter(List<OrganizationUser> result) {
        BaseSearchAdapter<OrganizationUser> adapter = new ContactsSearchAdapter(result, env());
        // Routes row events to env(). Only onTabChanged checks env() for null; the other callbacks
        // assume it is set.
        adapter.setOnItemEventListener(new ContactsSearchAdapter.ContactSearchListener() {
            @Override
            public void onTabChanged() {
                if (env() != null) {
                    env().setCurrentTab(getPosition());
                }
            }

            @Override
            public void onItemSelected(BaseSearchAdapter.ItemHolder holder, SelectedItem item, boolean yes) {
                if (yes) {
                    // Checking a row adds it to the shared selection in env(), and unchecking
                    // removes it again.
                    env().addSelected(item);
                } else {
                    env().removeSelected(item);
                }
            }

            @Override
            public void onCallClick(ContactsSearchAdapter.ItemHolder holder, OrganizationUser user) {
                // The third argument comes from isMobilePhoneVisible, which is always true here.
                ContactActionHelper.showContactActions(ContactsResultFragment.this, user, isMobilePhoneVisible());
            }

            @Override
            public void onItemChosen(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {
                env().setResult(item);
            }

            @Override
            public void onItemClick(BaseSearchAdapter.ItemHolder holder, OrganizationUser data) {
                Intent intent = new Intent(mContext, V5VCardActivity.class);
                // The card activity receives the user's org id under the key "uid", together with
                // the appkey and deptId.
                intent.putExtra("uid", data.getOrgId());
                intent.putExtra("appkey", data.getAppkey());
                intent.putExtra("deptId", data.getDeptId());
                startActivity(intent);
            }
        });
        return adapter;
    }

    @Override
    public McObserver<List<OrganizationUser>> createSearchJob() {
        // The page is already appended to the adapter inside getSearchObservable's map, so
        // onSuccess has nothing left to do. Errors are only logged, and onFinal hides the list
        // spinner.
        return new OrgObserver<List<OrganizationUser>>(getContext()) {
            @Override
            public void onSuccess(List<OrganizationUser> users) throws Exception {

            }

            @Override
            public void onFailed(Throwable t) {
                MLog.e(t);
            }

            @Override
            public void onFinal() {
                hideListLoading();
            }
        };
    }

    /**
     * Always returns true. It is passed to showContactActions as its visibility flag.
     */
    private boolean isMobilePhoneVisible() {
        return true;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.doOnViewCreated(view, savedInstanceState);
    }

    @Override
    public Observable<List<OrganizationUser>> getSearchObservable(final long limit, final long offset) {
        // If the session lookup throws, the uid keeps its initial value and the search still runs.
        String currentUid = "";
        try {
            currentUid = SessionManagerAccessor.getSessionManager().getLastUidString();
        } catch (Exception ignore) {
        }

        // The header builder asks for position names, phone, pinyin, mobile, mail, extras and
        // department names on each returned user. limit and offset are narrowed from long to int.
        return Organization.getInstance(getContext())
                .searchUser(OrgRequestHeaderBuilder.min().withPositionName().withPositionNameEn().withTelNumber().withPinyin().withMobile().withMail().withContactExtras().withDepartmentName().withDepartmentNameEn(), env().getKeyword(), currentUid, (int) limit, (int) offset)
                .observeOn(AndroidSchedulers.mainThread())
                .map(users -> {
                    // Paging stops once a page comes back short. With mLimit 20, a page of 15
                    // users sets no more data, while a full page of 20 leaves loading enabled. The
                    // check compares against mLimit, not the limit argument.
                    setNoMoreData(users.size() < mLimit);
                    for (OrganizationUser user : users) {
                        // Tags each user with the friend lookup for its uid and appkey. This runs
                        // on the main thread because observeOn comes before this map.
                        user.setTag(ContactBean.getInstance(getContext()).isFriend(user.getUid(), user.getAppkey()));
                    }
                    // The page is appended here, as a side effect of the stream, before any
                    // observer receives it.
                    mAdapter.addData(users);
                    hideListLoading();
                    return users;
                })
                .compose(this.<List<OrganizationUser>>bindToLifecycle());
    }

    @Override
    public void loadMore() {
        if (searchJob != null) {
            // Disposing the previous job means only the newest load-more subscription goes on to
            // deliver its page.
            searchJob.dispose();
        }
        this.searchJob = new OrgObserver<List<OrganizationUser>>(getContext()) {
            @Override
            public void onSuccess(List<OrganizationUser> result) throws Exception {
                // mOffset advances only after a page arrived, so a failed page is asked for again.
                mOffset += mLimit;
            }

            @Override
            public void onFailed(Throwable t) {
                MLog.e(t);
            }

            @Override
            public void onFinal() {
                hideLoadMore();
            }
        };
        // Requests the page after the current one: with mOffset 0 and mLimit 20 this asks for rows
        // 20 to 39, and onSuccess then sets mOffset to 20.
        Observable<List<OrganizationUser>> observable = getSearchObservable(mLimit, mOffset + mLimit);
        // Subscribing on io starts the search off the main thread, and searchJob then receives the
        // result on the main thread.
        observable.subscribeOn(Schedulers.io())
                .compose(this.<List<OrganizationUser>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchJob);
    }

    @Override
    public void search(long limit, long offset, boolean isLoadMore) {
        // The base class wraps getSearchObservable in getFilterSearchObservable. The subscription
        // starts on io, and the job from getSearchJob(isLoadMore) gets results on the main thread.
        Observable<List<OrganizationUser>> observable = getFilterSearchObservable(limit, offset, isLoadMore);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSearchJob(isLoadMore));
    }
}
