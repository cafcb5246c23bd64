/*
 * Shares the "skyDriveStr" value from the intent with one chosen chat. returnSingleResult works
 * out the chat sid and the recipient for the item and asks for confirmation. On OK it sends
 * through ChatBean and finishes the activity 500 ms later.
 */
package app.contacts.choose.handler;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.muc.api.MucSdk;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;

import app.contacts.choose.ChooseHost;
import app.im.manager.SidManagerAccessor;

public class SkyDriveShareHandler extends ChooseStrategy {

    public SkyDriveShareHandler(@NonNull ChooseHost target) {
        super(target);
    }

    @Override
    public void saveSelection(Bundle intent) {

    }

    @Override
    public void returnSingleResult(SelectedItem item, Intent intent) {
        String skyDriveStr = intent.getStringExtra("skyDriveStr");
        String sid = null;
        String to = null;
        // Group items and group sessions use their uniqueKey as both the sid and the recipient.
        if (item instanceof GroupSelectedItem) {
            sid = item.uniqueKey();
            to = sid;
        } else if (item instanceof SessionSelectedItem && ((SessionSelectedItem) item).isGroup()) {
            sid = item.uniqueKey();
            to = sid;
        } else if (item instanceof UserSelectedItem || item instanceof SessionSelectedItem && item.avatarKey() instanceof String) {
            SidManager sidManager = SidManagerAccessor.getSidManager();
            String chatSid = sidManager.getChatSid(item.avatarKey().toString(), MucSdk.uid());
            sid = sidManager.createUniqueSid(chatSid, MIMClient.getAppKey(), item.appkey());
            to = item.avatarKey().toString();
        } else {
            // Any other item returns without a dialog or a result.
            return;
        }
        // sid and to are reassigned above, so final copies are needed for the click lambda to
        // capture them.
        String finalSid = sid;
        String finalTo = to;
        new AlertDialog.Builder(activity())
                .setMessage(activity().getString(R.string.mc_share_to) + item.name())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    ChatBean.getInstance().chatSkyDriveShare(activity(),
                            finalSid,
                            finalTo,
                            skyDriveStr, MucSdk.appKey());
                    // The finish is posted 500 ms later on a Handler of the main thread, where the
                    // dialog click is handled.
                    new Handler().postDelayed(() -> {
                        activity().finish();
                    }, 500);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public int getMode() {
        return 0;
    }
}
