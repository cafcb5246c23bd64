/*
 * Serves Cordova user actions by calling the host app over AIDL: reading the current user's
 * profile, logging in and out, checking a password, and letting the user pick a contact.
 * mCallbackContext is overwritten by every execute call, and the later replies from the contact
 * picker, the login events and the background profile load all go to whichever callback was stored
 * last. The plugin registers with EventBus in initialize and unregisters in onDestroy, so login
 * results delivered as events reach it only in between. Profile assembly runs on an Rx io thread
 * through runOnBackground.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarezo.log.MLog;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.IApplication;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.wrap.R;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaUserPlugin extends CordovaPlugin {
    /**
     * Request code passed to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    public static final int FLAG_CONTACT = 1;
    public static final int FLAG_DEPART = 2;
    /**
     * Shared reply target for asynchronous results; it is replaced on each execute call, so an
     * older pending request loses its callback.
     */
    public CallbackContext mCallbackContext;
    /**
     * Set only when the host activity implements MideaCommonListener; otherwise logout just
     * replies without calling it.
     */
    public MideaCommonListener listener;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        EventBus.getDefault().register(this);
        Activity activity = cordova.getActivity();
        if (activity instanceof MideaCommonListener) {
            listener = (MideaCommonListener) activity;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns true for every known action, including those that reply later through events or
     * onActivityResult, and false otherwise so Cordova reports an unknown action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        MLog.i("CordovaPlugin exec action:" + action);
        this.mCallbackContext = callbackContext;
        if (action.equals("getUser")) {
            getUserInfo();
        } else if (action.equals("getContact")) {//申请通讯录权限
            String[] mPermissionList = new String[]{Manifest.permission.READ_CONTACTS};
            try {
                // Permission is asked through the host; the picker opens only on grant, and a
                // denial or RemoteException shows a toast without replying to the page.
                WebAidlManger.getInterface().getIPermissions().request(mPermissionList, new IPermissionCallback.Stub() {
                            @Override
                            public void onResult(boolean isGranted) throws RemoteException {
                                if (isGranted) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                    // Routes the picker's result back to this plugin's
                                    // onActivityResult with FLAG_CONTACT.
                                    cordova.setActivityResultCallback(MideaUserPlugin.this);
                                    cordova.startActivityForResult(MideaUserPlugin.this, intent, FLAG_CONTACT);
                                } else {
                                    ToastUtils.showShort(cordova.getActivity(), "请开启通讯录权限");
                                }
                            }
                        }
                );
            } catch (RemoteException e) {
                e.printStackTrace();
                ToastUtils.showShort(cordova.getActivity(), "请开启通讯录权限");
            }
        } else if (action.equals("mideaFinanceLogin")) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String userName = jsonObject.getString("userName");
                String password = jsonObject.getString("password");
                // No reply is sent here; the stored callback is only answered later by the onEvent
                // handlers.
                WebAidlManger.getInterface().getIModule().pwdLogin(userName, password);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (action.equals("isLogin")) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Replies with an object holding isLogin true or false; a RemoteException is
                // logged and no reply is sent.
                jsonObject.put("isLogin", WebAidlManger.getInterface().getIApplication().isMapLogin());
                mCallbackContext.success(jsonObject);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (action.equals("savePw")) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String username = jsonObject.getString("username");
                String password = jsonObject.getString("password");

                // Replies success once both fields are present and the password was encrypted; a
                // missing field or any other failure goes to error with its message.
                String enPassword = AlgorithmUtils.MdCipher.encryptString(password);

                mCallbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                mCallbackContext.error(e.getMessage());
            }
        } else if ("login".equals(action)) {
            try {
                // An existing login is answered at once; otherwise the host login is started and
                // the reply comes through the onEvent handlers.
                if (WebAidlManger.getInterface().getIApplication().isMapLogin()) {
                    mCallbackContext.success("用户已登录!");
                } else {
                    JSONObject jsonObject = args.getJSONObject(0);
                    String username = jsonObject.getString("username");
                    String password = jsonObject.getString("password");

                    WebAidlManger.getInterface().getIModule().login(username, password);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                mCallbackContext.error(e.getMessage());
            }
        } else if (action.equals("logout")) {
            if (listener != null) {
                listener.logout();
            }
            // Replies with an empty string whether or not a listener was present.
            callbackContext.success("");
        } else if (TextUtils.equals(action, "verifyPassword")) {
            // Empty or missing input skips hashing and yields "0".
            String inputPwd = args.optString(0, "");
            boolean verify = false;

            if (!TextUtils.isEmpty(inputPwd)) {
                String hashPwd = AlgorithmUtils.MdCipher.encryptString(inputPwd);//这里加密
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                String existPwd = null;

                try {
                    existPwd = iApplication.getUserPassword();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // If fetching the stored value failed, existPwd stays null and the comparison is
                // false, so the reply is "0"; "1" comes only when the hash equals the stored
                // value.
                verify = TextUtils.equals(hashPwd, existPwd);
            }

            callbackContext.success(verify ? "1" : "0");
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful picks are handled; a cancelled picker or any exception sends nothing to
        // the page.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FLAG_CONTACT:
                    try {
                        Uri uri = intent.getData();

                        // Only the first row of the picked contact is read, and the reply carries
                        // name and phone, with phone possibly empty.
                        Cursor cursor = cordova.getActivity().managedQuery(uri, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            //指定获取NAME这列数据
                            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            //取得电话号码
                            String phoneNo = getContactPhone(cordova.getActivity(), cursor);

                            if (mCallbackContext != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", username);
                                jsonObject.put("phone", phoneNo);
                                //带有value的回调
                                mCallbackContext.success(jsonObject);
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                    break;
            }
        }

    }

    /**
     * Looks up the phone table by the contact's _ID only when HAS_PHONE_NUMBER is positive, and
     * takes the first number. The number is appended with a leading | that is dropped at the end,
     * so "|5551234" becomes "5551234"; no number gives "". Errors are logged and the cursor is
     * closed in finally.
     */
    private String getContactPhone(final Context act, final Cursor cursorCantacts) {
        String phoneNumber = "";
        Cursor cursor = null;
        try {
            if (cursorCantacts.getInt(cursorCantacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                String id = cursorCantacts.getString(cursorCantacts.getColumnIndex(ContactsContract.Contacts._ID));
                cursor = act.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                        null);
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    String number = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!TextUtils.isEmpty(number)) {
                        phoneNumber += ("|" + number);
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber.substring(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent loginEvent) {
        // Only the Success status is handled: the stored callback gets "true", then the profile
        // load starts and answers the same callback again.
        switch (loginEvent.getStatus()) {
            case Success:
                if (mCallbackContext != null) {
                    mCallbackContext.success("true");
                }
                getUserInfo();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent loginEvent) {
        MLog.i("authEvent: AidlLoginFailedEvent");
        // Runs on the main thread, as the subscription asks, so the toast is shown directly; the
        // page receives "false" as a success value, not as an error.
        Toast.makeText(cordova.getActivity(), R.string.tips_login_fail, Toast.LENGTH_SHORT).show();
        if (mCallbackContext != null) {
            mCallbackContext.success("false");
        }
    }


    /**
     * Hook called with json holding only uid, before the other profile fields are added; it is
     * empty here and public, so subclasses may override it.
     */
    public void customUser(JSONObject json) {

    }

    /** Runs the task off the main thread; a failure goes to onError. */
    private void runOnBackground(Callable<Boolean> task, Consumer<Throwable> onError) {
        // The Boolean result is discarded; only a thrown exception reaches onError, which also
        // keeps Rx from treating it as unhandled.
        Observable.fromCallable(task).subscribeOn(Schedulers.io()).subscribe(done -> {
        }, onError);
    }

    /**
     * Builds the profile JSON from the host's current login on an io thread and replies to
     * mCallbackContext. A login with user info present gives the object; otherwise the reply is
     * the error "not login". A RemoteException or JSONException thrown while building goes to the
     * error consumer.
     */
    private void getUserInfo() {

        runOnBackground(() -> {
            IApplication iApplication = WebAidlManger.getInterface().getIApplication();
            JSONObject json;
            //判断是否登录的，
            LoginInfo loginInfo = iApplication.getCurrentUser5();
            boolean errCode = loginInfo == null || loginInfo.getUserInfo() == null;
            if (iApplication.isMapLogin() && !errCode) {
                MLog.i("userinfo loading");
                json = new JSONObject();
                json.put("uid", loginInfo.getUserInfo().getUid());
                customUser(json);

                String extra = iApplication.getOrgUserExtras5(loginInfo.getUserInfo().getEmpId());
                // A non-empty extra is parsed for vendorId; if parsing fails, the raw extra is
                // still added under the extra key.
                if (!TextUtils.isEmpty(extra)) {
                    MLog.d("extra " + extra);
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        json.put("vendorId", jsonObject.optString("vendorId"));
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                    json.put("extra", extra);
                }

                json.put("mail", loginInfo.getUserInfo().getEmail());
                json.put("avatar", iApplication.getAvatar(loginInfo.getUserInfo().getUid(), iApplication.getAppkey()));
                json.put("cn", loginInfo.getUserInfo().getName());
                json.put("gender", loginInfo.getUserInfo().getGender());
                json.put("mobile", loginInfo.getUserInfo().getMobile());
                json.put("empId", loginInfo.getUserInfo().getEmpId());

                // Department and position fields come from the first department entry only, and
                // are left out when the list is null or empty.
                if (loginInfo.getUserInfo().getUserDeptInfoList() != null && loginInfo.getUserInfo().getUserDeptInfoList().size() > 0) {
                    json.put("fullDeptName", loginInfo.getUserInfo().getUserDeptInfoList().get(0).getDeptNamePath());
                    json.put("departmentName", loginInfo.getUserInfo().getUserDeptInfoList().get(0).getDeptName());
                    json.put("dept", loginInfo.getUserInfo().getUserDeptInfoList().get(0).getDeptName());
                    json.put("deptId", loginInfo.getUserInfo().getUserDeptInfoList().get(0).getDeptId());
                    json.put("positionName", loginInfo.getUserInfo().getUserDeptInfoList().get(0).getPositionName());
                }

                json.put("address", loginInfo.getUserInfo().getAddress());
                json.put("employeenumber", loginInfo.getUserInfo().getEmployeeNumber());

                // ssoToken is added only for a non-empty uid, and extraToken only when it is
                // non-empty.
                if (!TextUtils.isEmpty(loginInfo.getUserInfo().getUid())) {
                    json.put("ssoToken", iApplication.getAccessToken());
                }
                String extraToken = iApplication.getExtraToken();
                if (!TextUtils.isEmpty(extraToken)) {
                    json.put("extraToken", extraToken);
                }

                MLog.i("userinfo json built");

                if (mCallbackContext != null) {
                    mCallbackContext.success(json);
                }
            } else if (mCallbackContext != null) {
                mCallbackContext.error("not login");
            }
            return true;
        }, error -> {
            // Reports the exception's message to the stored callback and logs the exception.
            mCallbackContext.error(error.getMessage());
            MLog.e(error);
        });
    }
}
