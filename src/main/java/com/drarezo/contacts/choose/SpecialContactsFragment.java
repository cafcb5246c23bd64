/*
 * Loads the server's contact groups and shows each as a collapsible section of users, with a
 * search box as the list header. fetchContactsData builds one SpecialContactsAdapter per group and
 * wraps them all in headerAdapter. A search action filters user names across those adapters off
 * the main thread and swaps the list to searchHeaderAdapter. Clearing the box swaps back to the
 * group view. doOnViewCreated must run before a fetch completes or a search starts, because it
 * creates the search view, the search adapter and the item listener those paths use.
 */
package com.drarezo.contacts.choose;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.contacts.adapter.SpecialContactsAdapter;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.sticky.layoutmanager.StickyHeadersLinearLayoutManager;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SpecialContactsFragment extends McChooseFragment {
    @BindView(R.id.contacts_list)
    public RecyclerView contactsList;

    /**
     * One adapter per fetched group, in server order. It stays null until a fetch returns at least
     * one group. filterByKeyword, notifyItemChange and setMultiMode all read it.
     */
    public SpecialContactsAdapter[] contactsAdapters;
    public McSearchView searchView;
    public HeaderAdapter headerAdapter;
    public SpecialContactsAdapter.ItemActionListener onItemClickListener;

    public McEmptyLayout emptyLayout;
    /**
     * Holds only the current search results. Its header adapter reuses the same searchView as
     * headerAdapter, so the box stays on screen whichever adapter the list shows.
     */
    public SpecialContactsAdapter searchAdapter;
    public HeaderAdapter searchHeaderAdapter;

    private McSearchView createSearchView() {
        // The view is inflated against contactsList without attaching it, so it gets RecyclerView
        // layout params and can then be handed to a HeaderAdapter as its header row.
        McSearchView searchView =  (McSearchView) LayoutInflater.from(getContext()).inflate(R.layout.p_contacts_recycle_header_search,contactsList,false);
        searchView.setInputEnable(true);
        searchView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //文本为空时,切换到树状结构视图
                if (s.length() == 0 && headerAdapter != null) {
                    emptyLayout.setVisibility(View.GONE);
                    contactsList.setAdapter(headerAdapter);
                }
            }
        });
        searchView.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // Only the search key with non-empty text triggers filtering. Returning false for
            // anything else leaves the editor's default handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                filterByKeyword(v.getText().toString());
                KeyboardUtils.hideSoftInput(v);
                return true;
            }
            return false;
        });
        return searchView;
    }

    private void fetchContactsData() {
        // Asks for department and position names in both languages plus contact extras. The
        // loading indicator starts on subscribe and is closed in onFinal, so it closes on success
        // and on failure.
        Organization.getInstance(getContext()).
                getListContactsGroup(OrgRequestHeaderBuilder.min()
                        .withDepartmentName()
                        .withDepartmentNameEn()
                        .withPositionName()
                        .withPositionNameEn()
                        .withContactExtras())
                .doOnSubscribe(disposable -> showLoading())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrgObserver<Result<List<ContactGroup>>>(getContext()) {
                    @Override
                    public void onFailed(Throwable e) {
                        // A failed load is only logged, and the list keeps whatever adapter it
                        // had.
                        MLog.e(e);
                    }

                    @Override
                    public void onFinal() {
                        hideTipsDialog();
                    }

                    // An empty group list returns early, leaving contactsAdapters and
                    // headerAdapter as they were, which is null on the first load.
                    @Override
                    public void onSuccess(Result<List<ContactGroup>> groupListResult) throws Exception {
                        //联系人组为空时，不做任何处理
                        if (groupListResult.getData().size() == 0)
                            return;
                        else {
                            // Each successful fetch replaces the whole array, so adapters from an
                            // earlier fetch are no longer reachable from this fragment.
                            contactsAdapters = new SpecialContactsAdapter[groupListResult.getData().size()];
                            for (int i = 0; i < groupListResult.getData().size(); i++) {
                                ContactGroup group = groupListResult.getData().get(i);
                                List<UserSelectedItem> items = new ArrayList<>();
                                // A group with no members still gets an adapter, just with an
                                // empty item list.
                                if (group.getContactUserMaps().size() > 0) {
                                    for (ContactUserMap map:group.getContactUserMaps()) {
                                        items.add(new UserSelectedItem(map.getUser()));
                                    }
                                }
                                String name;
                                // A type-1 group is the focused group and shows a localized title
                                // instead of its server name.
                                if (group.getType() == 1) //重点关注
                                  name = getString(R.string.p_contacts_focused);
                                else
                                  name = group.getName();
                                contactsAdapters[i] = new SpecialContactsAdapter(name,items,env());
                                // onItemClickListener is assigned in doOnViewCreated, and this
                                // line passes along whatever value it holds at that moment.
                                contactsAdapters[i].setItemActionListener(onItemClickListener);
                            }
                            headerAdapter = new HeaderAdapter(searchView, contactsAdapters);
                            contactsList.setAdapter(headerAdapter);
                        }
                    }
                });
    }

    private void filterByKeyword(String keyword){
        // The search runs on the io thread over the adapters' current items. It is a
        // case-sensitive substring test: keyword "an" matches "Jiang" but not "ANDY". A user who
        // belongs to two groups is added twice.
        Observable.fromCallable((Callable<List<UserSelectedItem>>) () -> {
            List<UserSelectedItem> items=new ArrayList<>();
            if (contactsAdapters != null) {
                for (SpecialContactsAdapter adapter : contactsAdapters) {
                    if (adapter != null) {
                        for (UserSelectedItem item : adapter.getSelectedItems()) {
                            String name = item.getUser().getName();
                            if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
                                items.add(item);
                            }
                        }
                    }
                }
            }
            return items;
        })  .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<UserSelectedItem>>(getContext()) {
                    // Filter errors are dropped without any message, because report is also left
                    // empty.
                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void onSuccess(List<UserSelectedItem> items) throws Exception {
                        // The results go into searchAdapter, which emptyLayout watches, and the
                        // list then switches to the search view.
                        searchAdapter.setItems(items);
                        contactsList.setAdapter(searchHeaderAdapter);
                    }

                    @Override
                    public void report(Context context, Throwable throwable) {

                    }
                });
    }
    public static SpecialContactsFragment newInstance() {
        return new SpecialContactsFragment();
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so inflation and ButterKnife binding happen only the first
        // time. Later calls return the same view.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.p_contacts_fragment_special_contacts, container, false);
            ButterKnife.bind(this,fragmentView);
        }
        return fragmentView;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView.LayoutManager layoutManager = new StickyHeadersLinearLayoutManager(getContext());
        contactsList.setHasFixedSize(true);
        contactsList.setLayoutManager(layoutManager);

        //初始化搜索框
        searchView = createSearchView();
        searchAdapter=new SpecialContactsAdapter(env());
        searchHeaderAdapter=new HeaderAdapter(searchView,searchAdapter);
        // A single click returns the item as the final result. A checkbox change adds the item to,
        // or removes it from, the running selection.
        onItemClickListener=   new SpecialContactsAdapter.ItemActionListener() {
            @Override
            public void onItemClicked(SpecialContactsAdapter.ItemHolder itemHolder, SelectedItem selectedItem) {
                if (env() != null){
                    env().setResult(selectedItem);
                }
            }

            @Override
            public void onCheckChanged(SpecialContactsAdapter.ItemHolder itemHolder, SelectedItem selectedItem, boolean argBoolean) {
                if (argBoolean){
                    env().addSelected(selectedItem);
                }else{
                    env().removeSelected(selectedItem);
                }
            }

            @Override
            public void onHeaderToggled(SpecialContactsAdapter adapter, boolean isExpanded) {
                adapter.setCollapsed(isExpanded);
            }
        };
        // Search results share the group adapters' listener, so clicking or checking a user
        // behaves the same in both views.
        searchAdapter.setItemActionListener(onItemClickListener);
        emptyLayout = McEmptyLayout.bindTarget(contactsList);
        // Registers the no-result tip text and image that the empty layout shows for search
        // results.
        emptyLayout.setStateAppearance(3, R.string.p_search_no_result_tip, R.drawable.mc_ic_empty_layout_no_result);
        emptyLayout.bindAdapter(searchAdapter);
        emptyLayout.requestShowTargetView();
    }

    @Override
    public void fetchData() {
        fetchContactsData();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only the group view is refreshed. The search adapter is not notified here.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChange(final @NonNull SelectedItem selectedItem) {
        // Stops at the first adapter that reports a match, so a user listed in several groups is
        // updated only in the earliest one.
        if (contactsAdapters != null) {
            for (SpecialContactsAdapter adapter : contactsAdapters) {
                if (adapter.updateItemChecked(selectedItem)) {
                    break;
                }
            }
        }
    }

    @Override
    public void setMultiMode(boolean isMulti) {
        // Only the group adapters get the mode. If this runs before a fetch, adapters created
        // later start in their own default mode.
        if (contactsAdapters != null) {
            for (SpecialContactsAdapter adapter : contactsAdapters) {
                adapter.setMultiple(isMulti);
            }
        }
    }
}
