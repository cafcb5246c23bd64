/*
 * Adds newly chosen members to an existing group. saveSelection subtracts the original items from
 * the host's selection and sends only the additions to the group manager on an IO thread. Back on
 * the main thread it hides the tips dialog and either finishes the activity or shows an error
 * toast. The strategy also reports isSelfSelectable false and isUserOnly true.
 */
package app.contacts.choose.handler;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.branoro.bean.ErrorTipBean;
import com.branoro.connect.R;

import app.contacts.choose.ChooseHost;
import app.im.manager.GroupManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

public class AddMembersHandler extends ChooseStrategy {
    public AddMembersHandler(@NonNull ChooseHost target) {
        super(target);
    }

    @Override
    public void saveSelection(Bundle intent) {
        // Working on a copy leaves the host's set unchanged; for example, selected {A, B, C} with
        // original {A} leaves {B, C} to add.
        final Set<SelectedItem> updateSelectedItem = new HashSet<>(getHost().getSelectedItemSet());
        Set<SelectedItem> initSelectItem = getHost().getOriginalSelectedItemSet();
        if (initSelectItem != null) {
            updateSelectedItem.removeAll(initSelectItem);
        }
        Observable.fromCallable(() -> {
            // One pass fills all three arrays, so index i in each refers to the same item. If
            // nothing new was selected the arrays are empty and addMembers is still called.
            String[] avatars = new String[updateSelectedItem.size()];
            String[] appkeys = new String[updateSelectedItem.size()];
            String[] nicknames = new String[updateSelectedItem.size()];
            int index = 0;
            for (SelectedItem item : updateSelectedItem) {
                avatars[index] = item.avatarKey().toString();
                appkeys[index] = item.appkey();
                nicknames[index] = item.name();
                index++;
            }
            // Only the "sid" value of the bundle is read. It goes to addMembers with the current
            // IM username.
            String sid = intent.getString("sid");
            GroupManagerAccessor.getGroupManager().addMembers(sid, MIMClient.getUsername(), avatars, appkeys, nicknames, "");
            return true;
        }).subscribeOn(Schedulers.io())
                .compose(getHost().context().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseModel -> {
                            getHost().context().hideTipsDialog();
                            getHost().context().finish();
                        },
                        new ImExceptionConsumer() {
                            @Override
                            public void onError(String code, String message) {
                                // On failure the activity stays open, and the toast text comes
                                // from ErrorTipBean for the error code and message.
                                getHost().context().hideTipsDialog();
                                Toast.makeText(getHost().context(), ErrorTipBean.getErrorMsg(code, message), Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    @Override
    public boolean isSelfSelectable() {
        return false;
    }

    @Override
    public boolean isUserOnly() {
        return true;
    }

    @Override
    public String getTitle() {
        return activity().getString(R.string.p_contacts_add_group_member);
    }

    @Override
    public int getMode() {
        return 0;
    }
}
