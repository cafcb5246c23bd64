/*
 * Bridges page script calls to the native organization chooser screens and reports the picks back
 * as JSON. execute maps each action name to a branch. Two branches build an intent for the
 * package's ChooseActivity and start it for a result, one asks the application interface for
 * department data right away, and unknown actions go to the base plugin. The latest callback and
 * the department options are kept in fields, so onActivityResult, which matches on the request
 * code, answers the call that opened the screen and reuses the withChild and withUser flags that
 * call set. A second call made before a result comes back replaces the stored callback.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.log.MLog;
import com.branoro.IApplication;
import com.branoro.model.OrganizationNode;
import com.branoro.web.WebAidlManger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织架构选择
 */
public class OrganizationPlugin extends CordovaPlugin {
    /**
     * Set on every execute call and read in onActivityResult; only the most recent call's callback
     * receives a chooser result.
     */
    public CallbackContext mCallbackContext;
    /**
     * Request code for the chooseDepart action; it is also the only code answered with an error
     * when the screen does not return RESULT_OK.
     */
    public static final int ACTIVITY_RESULT_CHOOSE_DEPART = 1;
    /**
     * Request codes for the user picker, the department picker and the forwarding picker; each
     * selects its own branch in onActivityResult.
     */
    public static final int FLAG_GET_USER_LIST = 100;
    public static final int FLAG_DEPART_CHOOSE = 101;
    public static final int FLAG_TRANSFORM_CHOSSE = 102;
    /**
     * Maximum selection count for chooseDepart; it is reset to 1 at the start of that action and
     * forced back to 1 when the option is missing or not positive.
     */
    public int limit = 1;
    /**
     * Kept between calls: chooseDepart and fetchDepart overwrite these only when an options object
     * is passed, and onActivityResult hands them to fillDepart after the department screen
     * returns.
     */
    public boolean withChild = false;
    public boolean withUser = false;
    /**
     * Department id for fetchDepart; it keeps the previous call's value when that action is called
     * with no arguments.
     */
    public String deptId = "";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch so the asynchronous result handler can reply to this call later.
        this.mCallbackContext = callbackContext;

        int type = -1;
        // Maps the action name to a branch number; unmatched names leave it at -1, which reaches
        // the default branch.
        switch (action) {
            case "chooseDepart":
                type = 2;
                break;
            case "fetchDepart":
                type = 3;
                break;
            case "transformSelector":
                type = 0;
                break;
            case "orgSelector":
                type = 1;
                break;
        }

        switch (type) {
            case 0:
                transformSelector(args, callbackContext);//消息中转
                return true;
            case 1:
                orgSelector(args, callbackContext);
                return true;
            case 2:
                limit = 1;
                if (args.length() > 0) {
                    try {
                        // If the first argument is not an object, options is null and optInt
                        // throws; the catch then keeps limit at 1 and leaves the flags unchanged.
                        // Example: {"limit":0,"withChild":true} gives limit 1, withChild true and
                        // withUser false.
                        JSONObject options = args.optJSONObject(0);
                        limit = options.optInt("limit");
                        if (limit <= 0) {
                            limit = 1;
                        }
                        withChild = options.optBoolean("withChild");
                        withUser = options.optBoolean("withUser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Registers this plugin as the receiver of the result before the chooser is
                // started.
                cordova.setActivityResultCallback(this);
                Intent i_buid = buildDepartChooser(limit);
                this.cordova.startActivityForResult((CordovaPlugin) this, i_buid, ACTIVITY_RESULT_CHOOSE_DEPART);
                return true;
            case 3:
                if (args.length() > 0) {
                    try {
                        JSONObject obj = args.optJSONObject(0);
                        deptId = obj.optString("departId");
                        withChild = obj.optBoolean("withChild");
                        withUser = obj.optBoolean("withUser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // No screen is started in this branch; the answer is sent synchronously below.
                cordova.setActivityResultCallback(this);
                try {
                    // Any exception thrown while fetching becomes an error callback carrying its
                    // message.
                    String result = fetchDepart(deptId, withChild, withUser);
                    callbackContext.success(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }

                return true;
            default:
                return super.execute(action, args, callbackContext);
        }
    }

    /**
     * Builds an intent whose action string is the host package name followed by .ChooseActivity;
     * only the maximum selection count is passed, and the result comes back under
     * ACTIVITY_RESULT_CHOOSE_DEPART.
     */
    private Intent buildDepartChooser(int limit) {
        Intent i = new Intent(cordova.getActivity().getPackageName() + ".ChooseActivity");
        i.putExtra("maxSelectedCount", limit);
        return i;
    }

    /**
     * Delegates to the application interface and returns its string unchanged; the caller sends it
     * as the success payload.
     */
    private String fetchDepart(String deptId, boolean child, boolean user) throws Exception {
        IApplication iApplication = WebAidlManger.getInterface().getIApplication();
        return iApplication.getFetchDepart(deptId, child, user);
    }

    /**
     * 消息中转
     */
    private void transformSelector(JSONArray args, CallbackContext callbackContext) {
        // getJSONObject throws when the first argument is missing or is not an object; that case
        // is reported as an error and no screen is opened.
        try {
            JSONObject obj = args.getJSONObject(0);
            int targetNum = obj.optInt("min", 1);
            int max = obj.optInt("max", 1);
            boolean chooseMe = obj.optBoolean("chooseMe", true);
            String title = obj.optString("indexTitle");
            // A maximum of one item means single mode. Example: max 3 gives isSingle false and
            // forceMulti true. min defaults to 1 and chooseMe defaults to true.
            boolean isSingle = max == 1 ? true : false;

            Intent i = new Intent(cordova.getActivity().getPackageName() + ".ChooseActivity");
            i.putExtra("actionType", 9);
            i.putExtra("mimSelectedCount", targetNum);
            i.putExtra("maxSelectedCount", max);
            i.putExtra("isSingle", isSingle);
            i.putExtra("forceMulti", !isSingle);
            i.putExtra("canChooseOwn", chooseMe);
            i.putExtra("title", title);
            // Enables file-transfer targets and group picking as string flags; the reply is
            // handled under FLAG_TRANSFORM_CHOSSE and has the same JSON shape as the user
            // picker's.
            i.putExtra("supportFileTransfer", "yes");
            i.putExtra("canChooseGroup", "yes");
            cordova.setActivityResultCallback(this);
            cordova.startActivityForResult(this, i, FLAG_TRANSFORM_CHOSSE);//跳转
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens the chooser for users or departments with the given ids preselected; the type field
     * decides which extras are added and which request code is used.
     */
    private void orgSelector(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject obj = args.getJSONObject(0);
            int targetNum = obj.optInt("min", 1);
            int max = obj.optInt("max", 1);
            String type = obj.optString("type");
            boolean isSingle = max == 1 ? true : false;

            JSONArray chooseList = obj.optJSONArray("chooseList");
            JSONArray chooseListNotDel = obj.optJSONArray("chooseListNotDel");
            // A non-empty chooseList takes precedence and marks the preset picks as removable;
            // otherwise chooseListNotDel is used and cancelAble is false. Example: chooseList []
            // with chooseListNotDel [{"uid":"a"}] passes uids ["a"] with cancelAble false.
            boolean cancelAble = chooseList != null && chooseList.length() > 0;
            JSONArray chooseParam = cancelAble ? chooseList : chooseListNotDel;

            String navDeptId = obj.optString("navDeptId");
            Intent i = new Intent(cordova.getActivity().getPackageName() + ".ChooseActivity");
            i.putExtra("actionType", 9);
            i.putExtra("mimSelectedCount", targetNum);
            i.putExtra("maxSelectedCount", max);
            i.putExtra("isSingle", isSingle);
            i.putExtra("forceMulti", !isSingle);
            i.putExtra("cancelAble", cancelAble);
            i.putExtra("navDeptId", navDeptId);

            // optString returns an empty string when type is absent, and that value falls to the
            // error branch without opening a screen.
            switch (type) {
                case "user":
                    boolean canChooseMe = obj.optBoolean("chooseMe", true);
                    i.putExtra("canChooseOwn", canChooseMe);
                    if (chooseParam != null) {
                        ArrayList<String> userIds = new ArrayList<>();
                        for (int index = 0; index < chooseParam.length(); index++) {
                            JSONObject jsonObject = chooseParam.getJSONObject(index);
                            // An entry without uid adds an empty string; the extra is set only
                            // when at least one entry was read.
                            userIds.add(jsonObject.optString("uid"));
                        }
                        if (!userIds.isEmpty()) {
                            i.putStringArrayListExtra("uids", userIds);
                        }
                    }
                    cordova.setActivityResultCallback(this);
                    cordova.startActivityForResult(this, i, FLAG_GET_USER_LIST);
                    break;
                case "depart":
                    i.putExtra("chooseDepart", true);
                    if (chooseParam != null) {
                        ArrayList<String> departIds = new ArrayList<>();
                        for (int index = 0; index < chooseParam.length(); index++) {
                            JSONObject jsonObject = chooseParam.getJSONObject(index);
                            // Works like the user branch, but reads departId and sends the ids as
                            // departIds.
                            departIds.add(jsonObject.optString("departId"));
                        }
                        if (!departIds.isEmpty()) {
                            i.putStringArrayListExtra("departIds", departIds);
                        }
                    }
                    cordova.setActivityResultCallback(this);
                    cordova.startActivityForResult(this, i, FLAG_DEPART_CHOOSE);
                    break;
                default:
                    callbackContext.error("unKnow type:" + type);
                    break;
            }
        } catch (Exception e) {
            // Any exception while reading the entries or starting the screen is returned as an
            // error.
            callbackContext.error(e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are converted. For any other result code only the chooseDepart
        // request replies, so the other pickers send nothing back on cancel.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_CHOOSE_DEPART) {
                if (mCallbackContext == null) {
                    return;
                }
                // The chosen departments arrive as a string, which fillDepart expands using the
                // withChild and withUser flags set by the starting call.
                String extraData = intent.getStringExtra("choose_depart");
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                try {
                    String jsonData = iApplication.fillDepart(extraData, withChild, withUser);
                    // When fillDepart returns the string "no choose", it is treated as an empty
                    // pick and sent as the error message.
                    if (TextUtils.equals("no choose", jsonData)) {
                        mCallbackContext.error(jsonData);
                    } else {
                        mCallbackContext.success(jsonData);
                    }
                } catch (Exception e) {
                    mCallbackContext.error(e.getMessage());
                }
            } else if (requestCode == FLAG_GET_USER_LIST) {
                try {
                    // Builds {result, users} from the chooser extras; users is parsed from the
                    // EXTRA_CHOOSE_USER JSON string, or is an empty array when that extra is
                    // absent.
                    JSONObject result = new JSONObject();
                    Bundle extras = intent.getExtras();
                    boolean resultBoolean = intent.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                    if (extras != null && extras.containsKey("EXTRA_CHOOSE_USER")) {
                        String result_user = intent.getStringExtra("EXTRA_CHOOSE_USER");

                        result.put("result", resultBoolean);
                        result.put("users", new JSONArray(result_user));
                    } else {
                        result.put("result", resultBoolean);
                        result.put("users", new JSONArray());
                    }
                    // groups and sessions are added only when EXTRA_CHOOSE_LIST holds at least one
                    // item; each group becomes its team info serialized with Gson, and each
                    // session becomes an object holding only sessionid.
                    if (extras != null) {
                        if (extras.getSerializable("EXTRA_CHOOSE_LIST") != null) {
                            ArrayList<Serializable> list = (ArrayList<Serializable>) extras.getSerializable("EXTRA_CHOOSE_LIST");
                            if (list != null && list.size() > 0) {
                                JSONArray groups = new JSONArray();
                                JSONArray sessions = new JSONArray();
                                for (Serializable sel : list) {
                                    if (sel instanceof GroupSelectedItem) {//分组
                                        String json = new Gson().toJson(((GroupSelectedItem) sel).getTeamInfo());
                                        groups.put(new JSONObject(json));
                                    }
                                    if (sel instanceof SessionSelectedItem) {//会话
                                        SessionSelectedItem sessionSelectedItem = (SessionSelectedItem) sel;
                                        Map<String, String> maps = new HashMap<>();
                                        maps.put("sessionid", sessionSelectedItem.getSession().getSid());
                                        String json = new Gson().toJson(maps);
                                        sessions.put(new JSONObject(json));
                                    }
                                }
                                result.put("groups", groups);
                                result.put("sessions", sessions);
                            }
                        }
                    }
                    // The JSON is built even when no callback is stored, but it is sent only when
                    // one exists.
                    if (mCallbackContext != null)
                        mCallbackContext.success(result);
                } catch (JSONException e) {
                    // A malformed EXTRA_CHOOSE_USER string throws JSONException and is reported as
                    // an error.
                    MLog.e(e.getLocalizedMessage());
                    mCallbackContext.error(e.getMessage());
                }
            } else if (requestCode == FLAG_TRANSFORM_CHOSSE) {
                // Performs the same conversion as the user-list branch, so both pickers return the
                // same result, users, groups and sessions keys.
                try {
                    JSONObject result = new JSONObject();
                    Bundle extras = intent.getExtras();
                    boolean resultBoolean = intent.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                    if (extras != null && extras.containsKey("EXTRA_CHOOSE_USER")) {
                        String result_user = intent.getStringExtra("EXTRA_CHOOSE_USER");

                        result.put("result", resultBoolean);
                        result.put("users", new JSONArray(result_user));
                    } else {
                        result.put("result", resultBoolean);
                        result.put("users", new JSONArray());
                    }
                    if (extras != null) {
                        if (extras.getSerializable("EXTRA_CHOOSE_LIST") != null) {
                            ArrayList<Serializable> list = (ArrayList<Serializable>) extras.getSerializable("EXTRA_CHOOSE_LIST");
                            if (list != null && list.size() > 0) {
                                JSONArray groups = new JSONArray();
                                JSONArray sessions = new JSONArray();
                                for (Serializable sel : list) {
                                    if (sel instanceof GroupSelectedItem) {//分组
                                        String json = new Gson().toJson(((GroupSelectedItem) sel).getTeamInfo());
                                        groups.put(new JSONObject(json));
                                    }
                                    if (sel instanceof SessionSelectedItem) {//会话
                                        SessionSelectedItem sessionSelectedItem = (SessionSelectedItem) sel;
                                        Map<String, String> maps = new HashMap<>();
                                        maps.put("sessionid", sessionSelectedItem.getSession().getSid());
                                        String json = new Gson().toJson(maps);
                                        sessions.put(new JSONObject(json));
                                    }
                                }
                                result.put("groups", groups);
                                result.put("sessions", sessions);
                            }
                        }
                    }
                    if (mCallbackContext != null) {
                        mCallbackContext.success(result);
                    }
                } catch (JSONException e) {
                    MLog.e(e.getLocalizedMessage());
                    mCallbackContext.error(e.getMessage());
                }
            } else if (requestCode == FLAG_DEPART_CHOOSE) {
                try {
                    // The chooser returns a serializable list of nodes, and each node is reduced
                    // to orgId and orgName.
                    ArrayList<OrganizationNode> departBeans = (ArrayList<OrganizationNode>) intent.getSerializableExtra("chooseDepart");
                    if (departBeans != null && departBeans.size() > 0) {
                        JSONArray departs = new JSONArray();
                        for (OrganizationNode node : departBeans) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("orgId", node.getOrgId());
                            jsonObject.put("orgName", node.getName());
                            departs.put(jsonObject);
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("departs", departs);
                        jsonObject.put("result", true);
                        // A non-empty pick succeeds with result true and the departs array.
                        mCallbackContext.success(jsonObject);
                        MLog.i("chooseDepart : " + jsonObject.toString());
                    } else {
                        // A null or empty list goes to the error callback, still as a JSON object
                        // with an empty departs array and result false.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("departs", new JSONArray());
                        jsonObject.put("result", false);
                        mCallbackContext.error(jsonObject);
                        MLog.i("chooseDepart : empty");
                    }
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();
                    // Any failure, including a failed cast of the extra, is reported as a prefixed
                    // message string rather than a JSON object.
                    mCallbackContext.error("error occurred:" + e.getMessage());
                    e.printStackTrace();
                }

            }
        } else {
            if (requestCode == ACTIVITY_RESULT_CHOOSE_DEPART) {
                // For a cancelled or failed department chooser, the error carries the screen's msg
                // extra, or null when no intent came back.
                mCallbackContext.error(intent != null ? intent.getStringExtra("msg") : null);
            }
        }
    }
}
