/*
 * Keeps one lazily created instance, bound to the application context, that offers phone-related
 * helpers: a sheet listing up to two numbers that dials the picked one, an action sheet built from
 * string resource ids, SMS intents, and an image download. The showCall overloads all end in the
 * five-argument version. That version drops the callActionIds entries unless UserAppAccess grants
 * phone access, keeps the surviving ids in a list parallel to the labels, and maps the tapped
 * position back to an id to choose an intent, an event post or a copy. Activities are started with
 * FLAG_ACTIVITY_NEW_TASK because the stored context need not be an activity.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.util.PhoneUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.events.VcardContactEvent;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ArrayUtil;
import com.branoro.widget.ActionSheet;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SystemBean {

    /**
     * Set only by getInstance; objects made with the public constructor never become the shared
     * instance.
     */
    public static SystemBean instance;
    /**
     * Used for toasts, resources and startActivity; from getInstance this is the application
     * context.
     */
    public Context context;
    // Actions that are only offered with meixin phone access
    public static final Integer[] callActionIds = {
            R.string.number_action_meixin_call,
            R.string.number_action_special_call,
            R.string.number_action_network_call
    };

    public SystemBean(Context context){
        this.context = context;
    }

    /**
     * The first call creates the instance with the application context, and later calls return
     * that same object.
     */
    public static SystemBean getInstance(){
        if(instance == null){
            instance = new SystemBean(CommonApplication.getAppContext());
        }
        return instance;
    }

    @Deprecated
    public void copy(Context context, String text) {
        PhoneUtils.copy(context, text);
    }

    /**
     * Opens the URL and decodes the stream on the calling thread, so it does network I/O wherever
     * it is called.
     */
    public Drawable downloadUrl(String url){
        Drawable img = null;
        try {
            InputStream is = new URL(url).openStream();
            img = Drawable.createFromStream(is, "image.jpg");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This return in finally decides the result on every path; after an exception img is
            // still null, so the caller gets null either way.
            return img;
        }
    }

    public void goToCall(FragmentActivity fragmentActivity, final String phone_number, final String phone) {
        if(fragmentActivity == null) return;

        // Keeps the non-empty numbers in argument order. For example ("123", "") gives ["123"],
        // while ("123", "123") keeps both entries.
        final List<String> list = new ArrayList<>();
        if(!TextUtils.isEmpty(phone_number)) list.add(phone_number);
        if(!TextUtils.isEmpty(phone)) list.add(phone);

        // Both numbers empty: show a hint and open no sheet.
        if(list.size()==0){
            Toast.makeText(context, R.string.tips_phone_null, Toast.LENGTH_SHORT).show();
            return;
        }

        // Array order matches the button order, so the click index picks the matching number
        // directly.
        final String[] call_numberlist = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            call_numberlist[i] = list.get(i);
        }

        // Icons are matched by position, not by which argument a number came from; if only phone
        // is given, it is shown with the cell_phone icon.
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.cell_phone);
        icons.add(R.drawable.home_call);

        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // Dials through AppUtil with the number at the tapped position.
                AppUtil.doCallAction(call_numberlist[index], context);
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };
        ActionSheet.createBuilder(context, fragmentActivity.getSupportFragmentManager()).setCancelButtonTitle(com.branoro.wrap.R.string.cancel).setOtherButtonTitles(call_numberlist).setOtherButtonIcons(icons).setCancelableOnTouchOutside(true).setListener(listener).build().show();
    }

    /**
     * Does nothing when the number fails isGlobalPhoneNumber. If starting the activity throws, for
     * example because no app handles smsto, a short toast is shown instead.
     */
    public void sendSms(String phone_number, String body) {
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone_number)) {
            try {
                Uri uri = Uri.parse("smsto:" + phone_number);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body",body);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            } catch (Exception e) {
                ToastUtils.showShort(context, R.string.no_support_sms);
            }
        }
    }

    /**
     * Unboxes into an int array for the array overload; a null element in the list would throw a
     * NullPointerException during unboxing.
     */
    public void showCall(FragmentActivity fragmentActivity, String phone_number, String phone, @NonNull List<Integer> actionIds) {
        int[] actionIdsArray = new int[actionIds.size()];
        for (int i = 0; i < actionIds.size(); i++) actionIdsArray[i] = actionIds.get(i);
        showCall(fragmentActivity, phone_number, phone, actionIdsArray);
    }

    /**
     * Passes the caller's phone as phone and null as number_content. Only phone reaches the
     * message-forward action, so that action forwards the caller's phone from this overload.
     */
    public void showCall(FragmentActivity fragmentActivity, final String phone_number, final String phone, @NonNull int[] actionIds) {
        showCall(fragmentActivity, phone_number, phone, null, actionIds);
    }

    /**
     * Returns without showing anything when phone_number is empty.
     */
    public void showCall(@NonNull FragmentActivity fragmentActivity, @NonNull final String phone_number, @Nullable final String phone, String number_content, @NonNull int[] actionIds) {
        if(TextUtils.isEmpty(phone_number)) return;
        // Read once when the sheet is built, so a change in access while the sheet is open does
        // not change its items.
        boolean hasAccess = UserAppAccess.hasMeixinPhoneAccess();

        // ids and labels stay parallel: index i of the adapter's labels belongs to ids.get(i).
        final List<Integer> ids = new ArrayList<>(actionIds.length);
        List<String> labels = new ArrayList<>(actionIds.length);

        for (int i = 0; i < actionIds.length; i++) {
            // Example: without access, {local_call, meixin_call, sms} becomes {local_call, sms};
            // with access, all three are kept.
            if (hasAccess || !ArrayUtil.contain(callActionIds, actionIds[i])) {
                ids.add(actionIds[i]);
                labels.add(fragmentActivity.getResources().getString(actionIds[i]));
            }
        }

        McActionSheet.ListAdapter<String> adapter = new McActionSheet.ListAdapter<>(labels.toArray(new String[0]));
        adapter.setOnItemClickListener(new McActionSheet.OnItemClickListener<String>() {
            @Override
            public void onItemClick(final McActionSheet mcActionSheet, McActionSheet.ItemHolder itemHolder, String label) {
                // Adapter position indexes the filtered ids, not the original actionIds array.
                final int key = ids.get(itemHolder.getAdapterPosition());
                int tangsdk_call = context.getResources().getIdentifier("tangsdk_call", "string", context.getPackageName());
                if (key == R.string.number_action_message_forward) {
                    // Uses the body-only sendSms overload, so phone becomes the message text and
                    // no recipient is set.
                    sendSms(phone);
                } else if (key == R.string.number_action_local_call) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Uri uri = Uri.parse("tel:" + phone_number);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } else if (key == R.string.number_action_save_number) {
                    // The event carries no data; whoever subscribes decides what to save.
                    EventBus.getDefault().post(new VcardContactEvent());
                } else if (key == R.string.number_action_sms) {
                    sendSms(phone_number, "");
                } else if (key == R.string.number_action_copy_number) {
                    copy(mcActionSheet.getContext(),phone_number);
                } else {
                    // Any id not matched above, including the callActionIds entries, ends up here
                    // and opens an SMS to phone_number.
                    sendSms(phone_number, "");
                }
                // Runs after every branch, so the sheet closes whichever action was taken.
                mcActionSheet.dismiss();
            }
        });

        new McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
                .show(fragmentActivity.getSupportFragmentManager());
    }

    /**
     * Opens an SMS composer with only a body and no recipient; unlike the two-argument overload it
     * has no try/catch, so a failure in startActivity reaches the caller.
     */
    public void sendSms(String body) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", body);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);
    }
}
