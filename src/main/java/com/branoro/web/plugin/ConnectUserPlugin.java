/*
 * Bridges web page calls to native contact and department pickers, a stored password lookup and a
 * contact card screen. execute maps each action name to a local case number. The picker cases
 * start a chooser activity for result, and onActivityResult turns the returned extras into a JSON
 * reply; the password and card cases answer at once. Every reply goes through mCallbackContext,
 * which each execute call overwrites, so a second call made before a chooser returns takes over
 * the first call's answer. Unrecognised actions are passed to the parent class.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.drarezo.util.AlgorithmUtils;
import com.branoro.model.OrganizationNode;
import com.branoro.web.WebAidlManger;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectUserPlugin extends MideaUserPlugin {

    /**
     * Holds the callback of the most recent execute call; onActivityResult replies through it, not
     * through the callback of the call that opened the chooser.
     */
    public CallbackContext mCallbackContext;

    /**
     * 选择联系人
     */
    public static final int FLAG_GET_USER_LIST = 0;

    /**
     * 选择部门
     */
    public static final int FLAG_DEPART_CHOOSE = 1;

    //默认3000
    public static final int DEFAULT_MAX_USER_COUNT = 3000;

    /**
     * 构建联系人选择器
     */
    private Intent buildContactChooser(boolean single, boolean cancelAble,
                                       ArrayList<String> mSelectedUids,
                                       int maxSelectedCount) {
        // The chooser is addressed by an action string built from the host app's package name, so
        // it resolves only to an activity that declares that action.
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".ChooseActivity");
        //单选=true多选=false
        intent.putExtra("isSingle", single);
        // forceMulti is always the inverse of isSingle, so the two flags never contradict each
        // other.
        intent.putExtra("forceMulti", !single);
        intent.putExtra("actionType", 9);
        //cancelAble为true可以点击返回
        intent.putExtra("cancelAble", cancelAble);
        intent.putExtra("canChooseOwn", true);
        //可选最多多少人
        intent.putExtra("maxSelectedCount", maxSelectedCount);
        // Preselected uids are attached only when there is at least one; a null or empty list
        // leaves the extra absent rather than empty.
        if (mSelectedUids != null && !mSelectedUids.isEmpty()) {
            intent.putStringArrayListExtra("uids", mSelectedUids);
        }
        return intent;
    }

    /**
     * Opens the same chooser action as buildContactChooser, switched to department mode; only the
     * selection limit varies.
     */
    private Intent buildDepartChooser(int maxSelectedCount) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".ChooseActivity");
        intent.putExtra("actionType", 9);
        intent.putExtra("chooseDepart", true);
        //可选最多多少部门
        intent.putExtra("maxSelectedCount", maxSelectedCount);
        return intent;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch so that the immediate replies below and a later onActivityResult
        // use this call's callback.
        mCallbackContext = callbackContext;
        int flag;
        // Action names map to local case numbers that differ from the request codes; for example
        // orgMuChoose becomes case 1 here but is started with request code FLAG_GET_USER_LIST (0).
        switch (action) {
            case "orgChoose":
                flag = 0;
                break;
            case "orgMuChoose":
                flag = 1;
                break;
            case "orgMuChooseNotDel":
                flag = 2;
                break;
            case "departmentChoose":
                flag = 3;
                break;
            case "getUserPassword":
                flag = 4;
                break;
            case "vcard":
                flag = 5;
                break;
            default:
                flag = -1;
                break;
        }

        switch (flag) {
            case 0: {

                // Registering this plugin as the result callback is needed for Cordova to route
                // the chooser's result to onActivityResult.
                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(this, buildContactChooser(true, true, null, DEFAULT_MAX_USER_COUNT), FLAG_GET_USER_LIST);
                return true;

            }
            case 1: {
                // Each argument is read as a uid to preselect; when args is null the list stays
                // null and no preselection extra is sent.
                ArrayList<String> uids = null;
                if (args != null) {
                    try {
                        uids = new ArrayList<>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            uids.add(args.optString(i));
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(this, buildContactChooser(false, true, uids, DEFAULT_MAX_USER_COUNT), FLAG_GET_USER_LIST);
                return true;
            }
            // Same as orgMuChoose, except the uids are lowercased and the chooser is opened with
            // cancelAble false, so the back action is not allowed.
            case 2: {
                ArrayList<String> uids = null;
                if (args != null) {
                    try {
                        uids = new ArrayList<>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            uids.add(args.optString(i).toLowerCase());
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(this, buildContactChooser(false, false, uids, DEFAULT_MAX_USER_COUNT), FLAG_GET_USER_LIST);
                return true;
            }
            case 3: {//部门选择
                // The limit is 20 when no argument is given; a given object must carry a positive
                // limit, because optInt yields 0 for a missing key and 0 is rejected below.
                int limit = 20;
                // If args is null or the first entry is not an object, the exception is caught
                // before limit is reassigned, so the chooser still opens with 20.
                try {
                    if (args.length() > 0) {
                        JSONObject object = args.optJSONObject(0);
                        limit = object.optInt("limit");
                        if (limit <= 0) {
                            this.mCallbackContext.error("error: limit must > 0");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(this, buildDepartChooser(limit), FLAG_DEPART_CHOOSE);
                return true;
            }
            case 4: {

                try {
                    // Both values come from the remote interface; a failure in either lookup is
                    // caught below and answered with an empty error.
                    String openIdentifier = WebAidlManger.getInterface().getIPlugin().getOpenIdentifier();
                    String userPassword = WebAidlManger
                            .getInterface()
                            .getIApplication()
                            .getUserPassword();
                    // Callers in this first group get the decrypted password, or the stored value
                    // when decryption yields an empty string; an empty stored password is reported
                    // as an error.
                    if (TextUtils.equals(openIdentifier, "com.branoro.global.mail") ||
                            TextUtils.equals(openIdentifier, "com.branoro.mlearning.in") ||
                            TextUtils.equals(openIdentifier, "M-Learning-in-test") ||
                            TextUtils.equals(openIdentifier, "com.branoro.financeNewAppDependence") ||
                            TextUtils.equals(openIdentifier, "com.cnd.jffc.asms") ||
                            TextUtils.equals(openIdentifier, "com.cnd.jffc.lqmp") ||
                            TextUtils.equals(openIdentifier, "com.cnd.jff") ||
                            TextUtils.equals(openIdentifier, "com.cnd.jffc.tyypt") ||
                            TextUtils.equals(openIdentifier, "com.cnd.jffc.roomcheck") ||
                            TextUtils.equals(openIdentifier, "com.branoro.financeContract") ||
                            TextUtils.equals(openIdentifier, "com.drarezo.consult")) {
                        if (!TextUtils.isEmpty(userPassword)) {
                            if (TextUtils.isEmpty(AlgorithmUtils.MdCipher.decryptString(userPassword))) {
                                mCallbackContext.success(userPassword);
                            } else {
                                mCallbackContext.success(AlgorithmUtils.MdCipher.decryptString(userPassword));
                            }
                        } else {
                            mCallbackContext.error("");
                        }

                    } else if (TextUtils.equals(openIdentifier, "com.branoro.msd.meixinCourse")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingExam")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingCourse")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingResearch")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.learning")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.iSales.survey")) {

                        // Callers in this second group get the decrypted password re-encrypted
                        // with DES under a fixed key, with newline characters stripped from the
                        // result.
                        if (!TextUtils.isEmpty(userPassword)) {
                            String desKey = "C00E59A1";
                            String md5Password = AlgorithmUtils.MdCipher.decryptString(userPassword);
                            String desPassword = AlgorithmUtils.DES.encryptString(desKey, desKey.getBytes(), md5Password)
                                    .replaceAll("\\n", "");
                            mCallbackContext.success(desPassword);
                        } else {
                            mCallbackContext.error("");
                        }

                    } else {
                        // Any other caller gets the stored value unchanged, even when it is empty,
                        // and no error is raised.
                        mCallbackContext.success(userPassword);
                    }
                } catch (Exception e) {
                    MLog.e(e.getLocalizedMessage());
                    mCallbackContext.error("");
                }

                return true;

            }

            // Opens a contact card: one argument is the uid, two are the uid and an app key, and
            // any other count is rejected with the error shown.
            case 5:
                String uid;
                // With a single argument appKey stays null, so the appkey extra is put as a null
                // string.
                String appKey = null;
                int length = args.length();
                switch (length) {
                    case 1: {
                        uid = args.optString(0);
                        break;
                    }
                    case 2: {
                        uid = args.optString(0);
                        appKey = args.optString(1);
                        break;
                    }
                    default:
                        mCallbackContext.error("参数错误");
                        return true;
                }
                Intent intent = new Intent(cordova.getActivity().getPackageName() + ".VCardActivity");
                intent.putExtra("uid", uid);
                intent.putExtra("appkey", appKey);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cordova.getActivity().startActivity(intent);
                // The page gets success as soon as the card is launched, without waiting for the
                // card to close.
                mCallbackContext.success();
                return true;
            case -1:
            default:
                // Unmapped actions (case -1) go to the parent plugin, which decides the return
                // value.
                return super.execute(action, args, callbackContext);
        }
    }

    /**
     * Turns a chooser's return into a JSON reply. Only RESULT_OK is handled, so a chooser that
     * returns any other code leaves the page's callback unanswered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 联系人选择
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FLAG_GET_USER_LIST) {
                try {
                    JSONObject json = new JSONObject();
                    Bundle bundle = data.getExtras();
                    // result is false when the chooser did not set EXTRA_CHOOSE_RESULT.
                    boolean chooseStatus = data.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                    if (bundle != null && bundle.containsKey("EXTRA_CHOOSE_USER")) {
                        // The users come back as a JSON array string; a malformed string throws
                        // JSONException, which is sent as an error.
                        String array = data.getStringExtra("EXTRA_CHOOSE_USER");
                        json.put("result", chooseStatus);
                        json.put("array", new JSONArray(array));
                    } else {
                        json.put("result", chooseStatus);
                        // When no users come back, array is an empty string rather than an empty
                        // array, so the page receives two different types for this key.
                        json.put("array", "");
                    }
                    if (mCallbackContext != null) {
                        mCallbackContext.success(json);
                    }
                } catch (JSONException e) {
                    MLog.e(e.getLocalizedMessage());
                    mCallbackContext.error(e.getMessage());
                }
            } else if (requestCode == FLAG_DEPART_CHOOSE) {
                try {
                    // Departments arrive as a serialized list. Each node becomes an object with
                    // orgId and orgName, so two nodes give an array of two objects and result
                    // true.
                    ArrayList<OrganizationNode> nodes = (ArrayList<OrganizationNode>)
                            data.getSerializableExtra("chooseDepart");
                    if (nodes != null && nodes.size() > 0) {
                        JSONArray array = new JSONArray();
                        for (OrganizationNode node : nodes) {
                            JSONObject obj = new JSONObject();
                            obj.put("orgId", node.getOrgId());
                            obj.put("orgName", node.getName());
                            array.put(obj);
                        }
                        JSONObject json = new JSONObject();
                        json.put("array", array);
                        json.put("result", true);
                        mCallbackContext.success(json);
                        MLog.i("chooseDepart : " + json.toString());
                    } else {
                        // A null or empty selection goes through error, with result false and an
                        // empty array.
                        JSONObject json = new JSONObject();
                        json.put("array", new JSONArray());
                        json.put("result", false);
                        mCallbackContext.error(json);
                        MLog.i("chooseDepart : empty");
                    }

                } catch (Exception e) {
                    JSONObject json = new JSONObject();
                    // Any other failure, including a failed cast of the extra, is reported as an
                    // error string.
                    mCallbackContext.error("error occurred:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
