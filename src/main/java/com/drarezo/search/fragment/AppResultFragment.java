/*
 * Drives the apps search tab. search subscribes to the base class's filtered search on the io
 * scheduler, and its observer hides the loading row when the search ends. Each query reads one
 * page of modules for the keyword and appends it to the adapter. Data is marked as exhausted when
 * a page comes back shorter than mLimit. Clicking a result opens the app through ModuleUIHelper,
 * relabels the row's button and marks the item as a favourite.
 */
package com.drarezo.search.fragment;

import android.content.Context;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.search.adapter.AppSearchAdapter;
import com.drarezo.search.adapter.BaseSearchAdapter;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;

import app.search.helper.SearchSelectionHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 应用 结果页面
 */
public class AppResultFragment extends SearchResultFragment<ModuleInfo> {

    @Override
    public BaseSearchAdapter<ModuleInfo> createAdapter(List<ModuleInfo> data) {
        BaseSearchAdapter<ModuleInfo> adapter = new AppSearchAdapter(data, env());
        adapter.setOnItemEventListener(new BaseSearchAdapter.OnItemEventListener<ModuleInfo>() {
            @Override
            public void onMoreClick() {
                // A more click switches the pager to this fragment's own tab, using the position
                // the pager set.
                env().setCurrentTab(getPosition());
            }

            @Override
            public void onItemClick(BaseSearchAdapter.ItemHolder holder, ModuleInfo item) {
                ModuleUIHelper.handleSearchAppResultClick(getActivity(), item);
                ((AppSearchAdapter.ItemHolder) holder).btnAdd.setText(R.string.open_app);
                item.setFavorite(true);
            }

            @Override
            public void onItemSelected(BaseSearchAdapter.ItemHolder holder, SelectedItem item) {

            }

            @Override
            public void onItemChecked(BaseSearchAdapter.ItemHolder holder, SelectedItem item, boolean isChecked) {
                // Selection does nothing in this tab, while check changes are passed on to
                // SearchSelectionHelper.
                SearchSelectionHelper.notifySelection(this, holder, item, isChecked);
            }
        });
        return adapter;
    }

    @Override
    public void search(long limit, long offset, boolean canTrimml) {
        getFilterSearchObservable(limit, offset, canTrimml).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSearchJob(canTrimml));
    }

    @Override
    public McObserver<List<ModuleInfo>> createSearchJob() {
        return new McObserver<List<ModuleInfo>>(getContext()) {
            @Override
            public void report(Context context, Throwable throwable) {

            }

            @Override
            public void onFailed(Throwable throwable) {
                // Failures are only logged; the data is already added inside the observable, so
                // success has nothing left to do.
                MLog.d(throwable);
            }

            @Override
            public void onFinal() {
                hideListLoading();
            }

            @Override
            public void onSuccess(List<ModuleInfo> moduleInfos) throws Exception {

            }
        };
    }

    @Override
    public Observable<List<ModuleInfo>> getSearchObservable(long limit, long offset) {
        return Observable.fromCallable(() -> {
            return ModuleBean.getInstance(getContext()).queryModuleByKeyword(env().getKeyword(), limit, offset);
        }).observeOn(AndroidSchedulers.mainThread())
                .map((list) -> {
                    // The page size is compared with the mLimit field, not the limit argument:
                    // with mLimit 20, a page of 12 marks the end, while a full page of 20 leaves
                    // more to load.
                    setNoMoreData(list.size() < mLimit);
                    // addData appends, so each further page is added below the earlier ones.
                    mAdapter.addData(list);
                    hideListLoading();
                    return list;
                }).compose(bindToLifecycle());
    }
}
