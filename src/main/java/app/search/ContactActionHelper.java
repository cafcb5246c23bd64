/*
 * Collects the dialable numbers of an organization user into an action sheet and dials the one the
 * user picks, or shows a tip when there are none. The mobile number and the short numbers from the
 * JSON extras are offered only when phoneNumberEnable is true. The telephone number is offered
 * whenever it is present.
 */
package app.search;

import android.text.TextUtils;

import com.drarezo.base.BaseFragment;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.connect.R;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactActionHelper {

    public static void showContactActions(BaseFragment fragment, OrganizationUser user, boolean phoneNumberEnable) {
        // A null user shows nothing, not even the no-number tip.
        if (user == null) {
            return;
        }
        List<String> actions = new ArrayList<>();
        if (!TextUtils.isEmpty(user.getMobile()) && phoneNumberEnable) {
            actions.add(fragment.getString(R.string.p_search_mobile_format, user.getMobile()));
        }
        if (!TextUtils.isEmpty(user.getContactExtras()) && phoneNumberEnable) {
            try {
                // The extras are parsed as a JSON object. optString yields an empty string for an
                // absent key, which is then skipped, and malformed JSON is printed and ignored.
                JSONObject object = new JSONObject(user.getContactExtras());
                String shortPhone = object.optString("short_phone");
                String shortTel = object.optString("short_tel");

                if (!TextUtils.isEmpty(shortPhone)) {
                    actions.add(fragment.getString(R.string.p_search_phone_no_format, shortPhone));
                }
                if (!TextUtils.isEmpty(shortTel)) {
                    actions.add(fragment.getString(R.string.p_search_phone_no_format, shortTel));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        if (!TextUtils.isEmpty(user.getTelephonenumber())) {
            actions.add(fragment.getString(R.string.p_search_tel_format, user.getTelephonenumber()));
        }
        if (actions.isEmpty()) {
            fragment.showTips(4, fragment.getString(R.string.p_search_no_contact_number));
        } else {
            McActionSheet.ListAdapter adapter = new McActionSheet.ListAdapter<>(actions.toArray(new String[]{}));
            adapter.setOnItemClickListener((McActionSheet.OnItemClickListener<String>) (sheet, holder, item) -> {
                // The number is taken as the second space-separated token of the chosen label, so
                // each format string must place it right after the first space.
                AppUtil.doCallAction(item.split(" ")[1], fragment.getContext());
            });
            McActionSheet.Builder builder = new McActionSheet.Builder();
            builder.setAdapter(adapter).build().show(fragment.getFragmentManager());
        }
    }
}
