/*
 * Drives the contact picker from launch intent extras: the title, whether groups may be chosen,
 * self-selection, which fragment opens first and which ids are preselected. In department mode the
 * result is the chosen department objects. Otherwise the chosen users are resolved on the io
 * thread, filling in missing profiles from Organization, and returned as JSON. Errors finish the
 * activity with the error message under msgKey.
 */
package com.drarezo.contacts.choose.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.drarezo.contacts.choose.ChooseIndexFragment;
import com.drarezo.contacts.choose.McChooseFragment;
import com.drarezo.contacts.choose.SelectedViewModel;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.contacts.fragment.OrganizationFragment;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;

import app.contacts.choose.ChooseHost;
import app.contacts.choose.handler.ChooseStrategy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CordovaPluginSelectHandler extends ChooseStrategy {
    /**
     * Bundle keys shared with the caller that launches the picker and reads its result.
     */
    public static final String uidsKey = "uids";
    public static final String departIdsKey="departIds";
    public static final String chooseDepartKey = "chooseDepart";
    public static final String navDeptIdKey = "navDeptId";
    //选部门异常时传回值
    public static final String msgKey="msg";
    public CordovaPluginSelectHandler(@NonNull ChooseHost host) {
        super(host);
    }

    /**
     * 只选择用户
     */
    @Override
    public boolean isUserOnly() {
        // Any non-empty value, even "false", turns on group selection.
        String choose = getIntentExtra("canChooseGroup");
        if (!TextUtils.isEmpty(choose)){
            return false;
        }
        return true;
    }

    @Override
    public boolean isSelfSelectable() {
        // Self-selection is allowed whenever supportFileTransfer is present with any non-empty
        // value.
        String fileTrans=getIntentExtra("supportFileTransfer");
        return !TextUtils.isEmpty(fileTrans);
    }

    private String getIntentExtra(String name){
        return getHost().getIntent().getStringExtra(name);
    }

    @Override
    public String getTitle() {
        String title=getIntentExtra("title");
        if (TextUtils.isEmpty(title)){
            title = super.getTitle();
        }
        return title;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    private boolean isChooseDepart(Bundle extras){
        return extras.getBoolean(chooseDepartKey);
    }

    /**
     * 若进行单选部门,则单选
     */
    @Override
    public boolean isItemSelectable(@NonNull SelectedItem item) {
        // For single-department picking (chooseDepart true, maxSelectedCount 1), choosing a new
        // item first clears the existing selection, so at most one stays selected. Choosing the
        // already-selected item leaves the set unchanged. The superclass still makes the final
        // decision.
        Bundle bundle = activity().getIntent().getExtras();
        if (bundle != null){
            if(isChooseDepart(bundle) && bundle.getInt("maxSelectedCount") == 1){
                if(!getHost().getSelectedItemSet().contains(item)){
                    getHost().clearSelected();
                }
            }
        }
        return super.isItemSelectable(item);
    }

    @Override
    public McChooseFragment createFragment(@NonNull Bundle bundle) {
        boolean isChooseDept = isChooseDepart(bundle);
        //选择部门或指定navDeptId时显示组织架构
        if (!isChooseDept&& TextUtils.isEmpty(bundle.getString(navDeptIdKey))){
            return new ChooseIndexFragment();
        }else{
            String navDeptId = bundle.getString(navDeptIdKey);
            OrganizationFragment fragment= OrganizationFragment.newInstance(this.getChooseType(bundle)).deptId(navDeptId);
            return fragment;
        }
    }

    @Nullable
    @Override
    public Set<SelectedItem> restoreSelection(Bundle bundle) {
        // reset is called once for each key present, users first and then departments. A missing
        // or empty id list passes an empty set. cancelAble defaults to false when absent.
        SelectedViewModel viewModel=SelectedViewModel.Companion.obtain(activity());
        if (bundle.containsKey(uidsKey)){
            LinkedHashSet<SelectedItem> usersSet = new LinkedHashSet<>();
            ArrayList<String> uidsList = bundle.getStringArrayList(uidsKey);
            if(uidsList != null&&uidsList.size()>0) {
                for (String userId:uidsList){
                    usersSet.add(UserSelectedItem.compact(userId));
                }
            }
            viewModel.reset(usersSet,bundle.getBoolean("cancelAble"));
        }
        if(bundle.containsKey(departIdsKey)){
            LinkedHashSet<SelectedItem> deptSet=new LinkedHashSet<>();
            ArrayList<String> deptIdsList=bundle.getStringArrayList(departIdsKey);
            if(deptIdsList!=null&&deptIdsList.size()>0){
                for (String deptId:deptIdsList){
                    deptSet.add(DeptSelectedItem.compact(deptId));
                }
            }
            viewModel.reset(deptSet,bundle.getBoolean("cancelAble"));
        }
        // Returns the view model's initial items even when neither key was supplied.
        return viewModel.getInitialItems();
    }

    @Override
    public void saveSelection(Bundle bundle) {
         if (isChooseDepart(bundle)) {
            // Only DeptSelectedItem entries are returned, and any other selected item is dropped
            // from the department result.
            ArrayList<Object> list = new ArrayList<>(getHost().getSelectedItemSet().size());
            for (SelectedItem item : getHost().getSelectedItemSet()) {
                if (item instanceof DeptSelectedItem){
                    list.add(((DeptSelectedItem) item).getDept());
                }
            }
            Intent intent = new Intent();
            intent.putExtra(chooseDepartKey, list);
            activity().setResult(Activity.RESULT_OK,intent);
            activity().finish();
        } else {
            // resolveUsers can block on network lookups, so it runs on the io thread. The loading
            // dialog covers subscribe to terminate.
            Observable.fromCallable(() -> resolveUsers(getHost().getSelectedItemSet()))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> activity().showLoading())
                    .doOnTerminate(() -> activity().hideTipsDialog())
                    .compose(activity().bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new McObserver<List<OrganizationUser>>(activity()) {
                        @Override
                        public void onFailed(Throwable throwable) {
                            MLog.e(throwable);
                        }
                        @Override
                        public void onSuccess(List<OrganizationUser> users) throws Exception {
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_CHOOSE_RESULT", true);
                            intent.putExtra("EXTRA_CHOOSE_USER", new Gson().toJson(users));
                            // Alongside the resolved users as JSON, the raw selected items are
                            // returned as a list.
                            intent.putExtra("EXTRA_CHOOSE_LIST", new ArrayList<>(getHost().getSelectedItemSet()));
                            activity().setResult(Activity.RESULT_OK,intent);
                            activity().finish();
                        }
                        @Override
                        public void report(Context context, Throwable throwable) {
                        }
                    });
        }
    }

    @Override
    public void returnSingleResult(SelectedItem item, Intent intent) {
        // In department mode this method does nothing.
        if (!isChooseDepart(intent.getExtras())){
            Observable.fromCallable(() -> resolveUsers(Collections.singleton(item)))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> activity().showLoading())
                    .doOnTerminate(() -> activity().hideTipsDialog())
                    .compose(activity().bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new McObserver<List<OrganizationUser>>(activity()) {
                        @Override
                        public void onFailed(Throwable throwable) {
                            MLog.e(throwable);
                        }
                        @Override
                        public void onSuccess(List<OrganizationUser> users) throws Exception {
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_CHOOSE_RESULT", true);
                            intent.putExtra("EXTRA_CHOOSE_USER", new Gson().toJson(users));
                            activity().setResult(Activity.RESULT_OK,intent);
                            activity().finish();
                        }
                        @Override
                        public void report(Context context, Throwable throwable) {
                        }
                    });
        }
    }

    @Override
    public void onError2(Throwable throwable) {
        // Even on error the activity finishes with RESULT_OK. A null throwable leaves the intent
        // with no msg extra.
        super.onError2(throwable);
        Intent intent=new Intent();
        if (throwable!=null){
            intent.putExtra(msgKey,throwable.getMessage());
        }
        activity().setResult(Activity.RESULT_OK,intent);
        activity().finish();
    }

    @NonNull
    private List<OrganizationUser> resolveUsers(Collection<SelectedItem> items) throws Exception {
        List users = new ArrayList<>();
        for (SelectedItem item : items) {
            // Items with an empty unique key, and items that are neither user nor session items,
            // are skipped, so the result can be shorter than the selection.
            if (TextUtils.isEmpty(item.uniqueKey())) {
                continue;
            }
            BaseOrganizationUser user = null;
            if (item instanceof UserSelectedItem) {
                user = ((UserSelectedItem) item).getUser();
            } else if (item instanceof SessionSelectedItem) {
                user = (OrganizationUser) ((SessionSelectedItem) item).getTag();
            } else {
                continue;
            }
            // A missing or nameless user is fetched synchronously with toFuture().get(), which
            // blocks, so this must stay off the main thread. A null reply keeps the original user.
            if (user == null || TextUtils.isEmpty(user.getName())) {
                BaseOrganizationUser u = Organization.getInstance(activity())
                        .getUser(
                                OrgRequestHeaderBuilder.max(),
                                item.avatarKey().toString(), item.appkey()
                        )
                        .toFuture().get();
                if (u != null) {
                    user = u;
                }
            }
            // As a last resort a placeholder user is built that carries only the uid and appkey
            // taken from the item.
            if (user == null) {
                user = new OrganizationUser();
                user.setUid(item.avatarKey().toString());
                user.setAppkey(item.appkey());
            }
            users.add(user);
        }
        return users;
    }

    private int getChooseType(Bundle bundle) {
        // Returns 3 in department mode and 2 otherwise. The value is passed to
        // OrganizationFragment.newInstance.
        if (bundle.getBoolean(chooseDepartKey)) {
            return 3;
        } else {
            bundle.getBoolean("isSingle");
            return 2;
        }
    }
}
