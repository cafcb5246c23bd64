/*
 * Creates a group chat from the chooser's current selection and opens it. saveSelection checks the
 * first selected item: a department item sends the whole set to createDeptGroup, which names the
 * group from department names and creates it by department ids. Anything else goes to
 * createUserGroup, which adds the current user, names the group from member names and creates it
 * from parallel uid, appkey and name arrays. Both paths build the name on an io thread, show
 * loading on subscribe and are bound to the activity lifecycle. On success, both open the new
 * chat, set RESULT_OK and finish the chooser.
 */
package com.drarezo.contacts.choose.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.StringUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.ErrorTipBean;
import com.branoro.connect.R;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.contacts.choose.ChooseHost;
import app.contacts.choose.handler.ChooseStrategy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CreateGroupHandler extends ChooseStrategy {

    public CreateGroupHandler(@NonNull ChooseHost host) {
        super(host);
    }

    @Override
    public int getMode() {
        return 0;
    }

    /**
     * Items with no dept or an empty department name are skipped, so they add neither a name nor
     * an id. deptIds is filled inside the callable and read in flatMap, which works because
     * flatMap only runs after the callable has returned the name.
     */
    private void createDeptGroup(Set<DeptSelectedItem> selectedItems) {
        List<String> deptIds = new ArrayList<>();
        Observable.fromCallable(() -> {
            StringBuilder builder = new StringBuilder();
            for (DeptSelectedItem selectedItem : selectedItems) {
                if (selectedItem != null && selectedItem.getDept() != null && !TextUtils.isEmpty(selectedItem.getDept().getDepartmentName())) {
                    builder.append(selectedItem.getDept().getDepartmentName()).append(",");
                    deptIds.add(selectedItem.getDept().getDeptId());
                }
            }
            // Truncation happens before the trailing comma is dropped, so a cut name is returned
            // as cut. For example, with a limit of 8, 'Sales,Ops,' (10 chars) becomes 'Sales,Op'.
            // With a limit of 20 it is not cut, and the next check turns it into 'Sales,Ops'.
            if (builder.length() > BuildConfigHelper.groupNameLength()) {
                return builder.substring(0, BuildConfigHelper.groupNameLength());
            }
            if (builder.lastIndexOf(",") == builder.length() - 1) {
                return builder.deleteCharAt(builder.length() - 1).toString();
            }
            return builder.toString();
        }).subscribeOn(Schedulers.io())
                .flatMap(content -> GroupManagerAccessor.getGroupManager().createByDepart(MucSdk.appKey(), content, deptIds.toArray(new String[0])))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> activity().showLoading())
                .compose(activity().bindToLifecycle())
                .subscribe(new McObserver<TeamInfo>(activity()) {
                    @Override
                    public void onSuccess(TeamInfo groupInfo) throws Exception {
                        // Dismisses the dialog shown by showLoading at subscribe time, then opens
                        // the new team's chat by its team id and name.
                        activity().hideTipsDialog();
                        V5ChatActivity.intent(activity())
                                .sid(groupInfo.getTeam_id())
                                .name(groupInfo.getName())
                                .start();
                        activity().setResult(Activity.RESULT_OK);
                        activity().finish();
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }


                    @Override
                    public void onFailed(Throwable e) {
                        // IM server errors become a message built from their code and text by
                        // ErrorTipBean, shown in the tips dialog. Any other failure is logged, the
                        // dialog is hidden and the exception message is toasted.
                        if (e instanceof ImResponseException) {
                            ImResponseException responseException = (ImResponseException) e;
                            activity().showTips(3, ErrorTipBean.getErrorMsg(responseException.getErrorCode(), responseException.getErrorMsg()));
                        } else {
                            MLog.e(e);
                            activity().hideTipsDialog();
                            ToastUtils.showShort(activity(), e.getMessage());
                        }
                    }

                });
    }

    /**
     * Adds the current user to the set it is given, which is what getHost().getSelectedItemSet()
     * returned in saveSelection. The new member is therefore iterated both for the name and for
     * the arrays built in map.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void createUserGroup(Set<SelectedItem> selectedItems) {
        Observable.fromCallable(() -> {
            StringBuilder builder = new StringBuilder();
            // The current user is always a member of the new group
            OrganizationUser currentUser = new OrganizationUser();
            currentUser.setUid(MucSdk.uid());
            currentUser.setAppkey(MucSdk.appKey());
            currentUser.setCn(OrgUtils.getShowName(MucSdk.curUserInfo().getName(), MucSdk.curUserInfo().getNameEn()));
            selectedItems.add(new UserSelectedItem(currentUser));
            for (SelectedItem selectedItem : selectedItems) {
                builder.append(selectedItem.name()).append(",");
                // Stops appending once the name passes the limit. Every append ends with a comma,
                // so the last character is always a separator, which the deletion below removes.
                // For example, members 'Ann' and 'Bo' give 'Ann,Bo,' and then 'Ann,Bo'.
                if (builder.length() > BuildConfigHelper.groupNameLength()) {
                    break;
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> activity().showLoading())
                .compose(activity().bindToLifecycle())
                .map(content -> {
                    // The arrays are sized after the current user was added, so they hold every
                    // member including that user, and all three line up by index.
                    String[] uids = new String[selectedItems.size()];
                    String[] appkeys = new String[selectedItems.size()];
                    String[] names = new String[selectedItems.size()];
                    int index = 0;
                    for (SelectedItem selectedItem : selectedItems) {
                        // Session items take their appkey from the cross-domain lookup on their
                        // session id; other items use their own appkey().
                        if (selectedItem instanceof SessionSelectedItem) {
                            SessionSelectedItem sessionSelectedItem = (SessionSelectedItem) selectedItem;
                            String sid = sessionSelectedItem.getSession().getSid();
                            String theirAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
                            appkeys[index] = theirAppkey;
                        } else {
                            appkeys[index] = selectedItem.appkey();
                        }
                        uids[index] = selectedItem.avatarKey().toString();
                        names[index] = selectedItem.name();
                        index++;
                    }
                    // The name can still exceed the limit because the loop stops only after
                    // passing it, so it is ellipsized to groupNameLength here. This call runs on
                    // the io scheduler, before observeOn moves to the main thread.
                    return GroupManagerAccessor.getGroupManager().create(uids, appkeys, names,null, MucSdk.uid(), StringUtils.ellipsize(content, BuildConfigHelper.groupNameLength()));
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<TeamInfo>(activity()) {
                    @Override
                    public void onSuccess(TeamInfo groupInfo) throws Exception {
                        activity().hideTipsDialog();
                        // Unlike the department path, this also passes teamId and
                        // FLAG_ACTIVITY_CLEAR_TOP to the chat screen.
                        V5ChatActivity.intent(activity())
                                .sid(groupInfo.getTeam_id())
                                .teamId(groupInfo.getTeam_id())
                                .name(groupInfo.getName())
                                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .start();
                        activity().setResult(Activity.RESULT_OK);
                        activity().finish();
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public void onFailed(Throwable e) {
                        if (e instanceof ImResponseException) {
                            ImResponseException responseException = (ImResponseException) e;
                            activity().showTips(3, ErrorTipBean.getErrorMsg(responseException.getErrorCode(), responseException.getErrorMsg()));
                        } else {
                            MLog.e(e);
                            activity().hideTipsDialog();
                            ToastUtils.showShort(activity(), e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void saveSelection(Bundle data) {
        // An empty selection does nothing. The type of the first element from the set's iterator
        // decides the path for the whole set, and the raw Set cast lets the same set be passed as
        // department items.
        if (getHost().getSelectedItemSet().size() > 0) {
            SelectedItem item = getHost().getSelectedItemSet().iterator().next();
            if (item instanceof DeptSelectedItem) {
                createDeptGroup((Set) getHost().getSelectedItemSet());
            } else {
                createUserGroup(getHost().getSelectedItemSet());
            }
        }
    }

    @Override
    public boolean isSelfSelectable() {
        // The current user is not offered because createUserGroup adds that user itself.
        return false;
    }

    @Override
    public boolean isUserOnly() {
        return true;
    }

    @Override
    public String getTitle() {
        return activity().getString(R.string.p_contacts_create_group);
    }
}
