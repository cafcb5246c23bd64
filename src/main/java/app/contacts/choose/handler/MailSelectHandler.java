/*
 * Returns the chosen people to the caller as JSON. On confirm it collects an OrganizationUser from
 * each user item and from each session item whose tag is one. It writes the list with Gson under
 * "users", sets RESULT_OK and finishes. Picking a single item returns nothing, and the strategy
 * reports isSelfSelectable false and isUserOnly true.
 */
package app.contacts.choose.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.branoro.model.OrganizationUser;
import com.branoro.wrap.R;

import app.contacts.choose.ChooseHost;

import java.util.ArrayList;
import java.util.List;

public class MailSelectHandler extends ChooseStrategy {

    public static final String TYPE_MAIL = "mail";

    public MailSelectHandler(@NonNull ChooseHost target) {
        super(target);
    }

    @Override
    public void saveSelection(Bundle intent) {
        // With an empty selection nothing happens and the activity stays open.
        if (getHost().getSelectedItemSet().size() > 0) {
            List<OrganizationUser> users = new ArrayList<>();
            for (SelectedItem item : getHost().getSelectedItemSet()) {
                if (item instanceof UserSelectedItem) {
                    users.add(((UserSelectedItem) item).getUser());
                }
                if (item instanceof SessionSelectedItem) {
                    SessionSelectedItem sessionItem = (SessionSelectedItem) item;
                    // Session items whose tag isn't an OrganizationUser, and items of other types,
                    // are left out. The JSON list can therefore be shorter than the selection, or
                    // empty.
                    if (sessionItem.getTag() instanceof OrganizationUser) {
                        users.add((OrganizationUser) sessionItem.getTag());
                    }
                }
            }
            Intent result = new Intent();
            result.putExtra("users", new Gson().toJson(users));
            activity().setResult(Activity.RESULT_OK, result);
            activity().finish();
        }
    }

    @Override
    public void returnSingleResult(SelectedItem item, Intent intent) {
        //do nothing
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
        return activity().getString(R.string.lm_choose_member_to_send);
    }

    @Override
    public int getMode() {
        return 0;
    }
}
