/*
 * Developer test screen for the IM SDK: each public method that takes a View runs one action, such
 * as checking or changing the database key, converting between encrypted and plaintext databases,
 * bulk-inserting or sending test messages, toggling SDK debug and heartbeat switches, searching
 * groups or uploading the user database. Dialogs collect input on the main thread, and RxJava
 * chains move the database and send work onto the io scheduler or the app pool. exFile and
 * onActivityResult work as a pair through request code 1. onCreate must run first, because the
 * toggle handlers write to the button fields it assigns. The lifecycle overrides wrap each super
 * call in performance-instrumentation hooks.
 */
package com.drarezo.dev.uikit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.Gson;
import com.drarezo.dev.DeveloperBean;
import com.drarezo.dev.uikit.model.ExFileInfo;
import com.drarezo.dev.uikit.model.ExMsg1Info;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.MmkvManager;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.Md5Util;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ChatBean;
import com.branoro.bean.MessageBuilder;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.utils.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.ChatManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SettingManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.dev.demo.listener.DemoExceptionConsumer;
import app.dev.demo.listener.DemoMessageListener;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@NBSInstrumented
public class IMDemoActivity extends McBaseActivity {
    /**
     * Assigned in onCreate; logEnable rewrites its label after each toggle.
     */
    public Button mLogBtn;
    public Button mFailedBtn;
    public Button mHeartBtn;
    public Button mAtMeBtn;
    /**
     * Start timestamp for rekey. It is set on the main thread when OK is tapped and read on an io
     * thread, so the logged time includes the scheduling delay.
     */
    public long rekeyTime;
    /**
     * Start timestamp for insert1w. It is set inside the background callable, so the logged cost
     * covers building the 100,000-entry list as well as the inserts.
     */
    public long insert1wTime;

    /**
     * Builds count messages in memory and writes them in one batch createOrUpdate call, then logs
     * the count and the elapsed milliseconds. For count 500, i runs from 0 to 499, so every body
     * differs by its MD5 of the text plus index. Any SQLException goes to the caller.
     */
    private void insertMessageList(int count) throws SQLException {
        long start = System.currentTimeMillis();
        List<IMMessage> temp = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // The loop index goes into the hashed text so each message gets a distinct body. The
            // doubled digest is used as both body and push text.
            String md5 = Md5Util.getMd5("测试内容123456789" + i) + AndroidManagerAccessor.getAndroidManager().r123();
            IMMessage message = MessageBuilder.builder()
                    .sid("20181206123456789")
                    .atAppkeys(MucSdk.appKey())
                    .atIds("")
                    .body(md5 + md5)
                    .push(md5 + md5)
                    .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                    .toAppkey(MucSdk.appKey())
                    .uid(MucSdk.uid())
                    .build();
            temp.add(message);
        }
        // A single batch write, unlike insert1w, which writes rows one at a time; this is what the
        // logged timing measures.
        MessageManagerAccessor.getMessageManager().createOrUpdate(temp);
        MLog.d("Insert message list 插入条数：" + count + " 耗时：" + (System.currentTimeMillis() - start));
    }

    /**
     * Asks for a database key and reports whether it matches. authDbKey throwing any exception is
     * treated as a wrong key, and a normal return as a correct one. The dialog can't be dismissed
     * by tapping outside it.
     */
    public void authkey(View view) {
        View authkeyView = LayoutInflater.from(getContext()).inflate(R.layout.view_im_authkey, null);
        AppCompatEditText authkey = authkeyView.findViewById(R.id.authkey);
        new AlertDialog.Builder(this)
                .setView(authkeyView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String oauthkey = authkey.getText().toString();
                    try {
                        SettingManagerAccessor.getSettingManager().authDbKey(authkey.getText().toString());
                        ToastUtils.showShort(getContext(), "数据库密码正确：" + oauthkey);
                    } catch (Exception e) {
                        MLog.e(e);
                        ToastUtils.showShort(getContext(), "数据库密码错误：" + oauthkey);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Passes the entered key to decryptToPlaintextDb. Failures are only logged, with no toast, so
     * the result has to be checked in the log.
     */
    public void decryptToPlaintextDb(View view) {
        View authkeyView = LayoutInflater.from(getContext()).inflate(R.layout.view_im_authkey, null);
        AppCompatEditText authkey = authkeyView.findViewById(R.id.authkey);
        new AlertDialog.Builder(this)
                .setTitle("请输入转化为plainttext数据库密码")
                .setView(authkeyView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        SettingManagerAccessor.getSettingManager().decryptToPlaintextDb(authkey.getText().toString());
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Mirror of decryptToPlaintextDb: converts the plaintext database to an encrypted one under
     * the entered key, and only logs failures.
     */
    public void encryptPlaintextDb(View view) {
        View authkeyView = LayoutInflater.from(getContext()).inflate(R.layout.view_im_authkey, null);
        AppCompatEditText authkey = authkeyView.findViewById(R.id.authkey);
        new AlertDialog.Builder(this)
                .setTitle("请输入转化成加密数据库密码")
                .setView(authkeyView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        SettingManagerAccessor.getSettingManager().encryptPlaintextDb(authkey.getText().toString());
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    public void exCommon(View view) {
        ChatBean.getInstance().chatExCommon(view.getContext());
    }

    public void exFile(View view) {
        // Request code 1 is the value onActivityResult checks before reading the picked file
        // paths.
        startActivityForResult(new Intent(getActivity(), FilePickerAcitivty.class), 1);
    }

    /**
     * Sends an extension message whose payload carries fixed sid and cid values and a four-item
     * list, through ChatBean.chatExOther.
     */
    public void exOther(View view) {
        BaseInfo<ExMsg1Info> baseInfo = new BaseInfo<>();

        ExMsg1Info exMsg1Info = new ExMsg1Info();
        List<String> list = new ArrayList<>();
        list.add("J");
        list.add("K");
        list.add("H");
        list.add("I");
        exMsg1Info.setExField3(list);

        baseInfo.setSid("sid");
        baseInfo.setCid("cid");
        baseInfo.setData(exMsg1Info);
        ChatBean.getInstance().chatExOther(baseInfo);
    }

    /**
     * Inserts 100,000 messages one createOrUpdate call at a time on an io thread. The first
     * exception stops the remaining inserts and is logged; the timing line is logged only when
     * every insert succeeds.
     */
    public void insert1w(View view) {
        Observable.fromCallable(() -> {
            insert1wTime = System.currentTimeMillis();
            List<Integer> mList = new ArrayList<>(1000 * 100);
            // 1000 * 100 gives 100,000 indices, 0 to 99,999, and each becomes one message body.
            for (int i = 0; i < 1000 * 100; i++) {
                mList.add(i);
            }
            return mList;
        }).subscribeOn(Schedulers.io()).doOnNext(list -> {
            try {
                for (Integer i : list) {
                    IMMessage message = MessageBuilder.builder()
                            .sid("testuser1")
                            .uid("testuser2")
                            .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                            .body(String.valueOf(i))
                            .atIds("")
                            .atAppkeys("")
                            .toAppkey(MIMClient.getAppKey())
                            .build();
                    MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                }
                MLog.d("insert1w cost time: " + (System.currentTimeMillis() - insert1wTime));
            } catch (Exception e) {
                MLog.e(e);
            }
        }).subscribe();
    }

    public void logEnable(View view) {
        // Flips the SDK debug flag, then reads it back so the label shows the state actually
        // stored.
        MIMClient.setIsDebug(!MIMClient.isDebug());
        mLogBtn.setText(String.format("IM Log is enable: %s", MIMClient.isDebug() + ""));
    }

    public void logHeart(View view) {
        // Passes 4 when heartBeatCode is currently 3 and 3 otherwise; the label then shows Yes
        // only when the code read back is 3.
        MIMClient.setCommand(MIMClient.getCommand().heartBeatCode == 3 ? 4 : 3);
        mHeartBtn.setText(String.format("HeartBeat log open: %s", MIMClient.getCommand().heartBeatCode == 3 ? "Yes" : "NO"));
    }

    public void loginFailed(View view) {
        // Alternates between 1 and 2; a loginCode of 1 is labelled as login failure off (NO), and
        // anything else as YES.
        MIMClient.setCommand(MIMClient.getCommand().loginCode == 1 ? 2 : 1);
        mFailedBtn.setText(String.format("IM Login Failed: %s", MIMClient.getCommand().loginCode == 1 ? "NO" : "YES"));

    }

    /**
     * Moves the result onto the main thread before building the AlertDialog, so callers on
     * background threads can use it.
     */
    public void showResultDialog(String result) {
        Flowable.just(result)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> new AlertDialog.Builder(getActivity())
                        .setTitle("扩展消息成功返回")
                        .setMessage(s)
                        .setPositiveButton("确认", null)
                        .show());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the file picker started by exFile, with request code 1. Cancelled picks and
        // results without data are passed straight to super.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The picker returns its selected paths as a string list under the "data" extra.
            ArrayList<String> files = data.getStringArrayListExtra("data");
            for (String path : files) {
                // Empty paths are skipped. Every other path becomes its own chatExFile call,
                // carrying the file's name, path and size serialized to JSON with Gson.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    ExFileInfo fileInfo = new ExFileInfo();
                    fileInfo.setFileName(file.getName());
                    fileInfo.setFilePath(file.getPath());
                    fileInfo.setFileSize(file.length());
                    fileInfo.setTextField("test1");
                    // A literal placeholder text, sent unchanged as the task id.
                    fileInfo.setTaskId("%taskid_pattern%");
                    ChatBean.getInstance().chatExFile(path, new Gson().toJson(fileInfo));
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The begin and end instrumentation calls bracket the whole of onCreate, so the measured
        // time includes layout inflation and listener registration.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_demo);
        mLogBtn = findViewById(R.id.log_enable_btn);
        mFailedBtn = findViewById(R.id.log_failed_btn);
        mHeartBtn = findViewById(R.id.heart_log_btn);

        // Sets the initial labels from current SDK state, using the same formatting as the toggle
        // handlers so that text stays consistent after each tap.
        mLogBtn.setText(String.format("IM Log is enable: %s", MIMClient.isDebug() + ""));
        mFailedBtn.setText(String.format("IM Login Failed: %s", MIMClient.getCommand().loginCode == 1 ? "NO" : "YES"));
        mHeartBtn.setText(String.format("HeartBeat log open: %s", MIMClient.getCommand().heartBeatCode == 3 ? "Yes" : "NO"));

        setToolbarTitle("IM Demo");

        // The listener is registered with this activity's Lifecycle and receives the activity
        // itself.
        MIMClient.registerListener(getLifecycle(), new DemoMessageListener(this));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Re-encrypts the database from the old key to the new one on an io thread. Both fields are
     * read when the background work runs, after the dialog has closed. Failures are only logged.
     */
    public void rekey(View view) {

        View rekeyView = LayoutInflater.from(getContext()).inflate(R.layout.view_im_rekey, null);
        AppCompatEditText oldKey = rekeyView.findViewById(R.id.oldKey);
        AppCompatEditText newKey = rekeyView.findViewById(R.id.newKey);
        new AlertDialog.Builder(this)
                .setTitle("请输入新旧密码")
                .setView(rekeyView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Observable.just evaluates its argument at once, so rekeyTime is stamped on
                    // the main thread before the io work is scheduled.
                    Observable.just(rekeyTime = System.currentTimeMillis())
                            .subscribeOn(Schedulers.io())
                            .doOnNext(temp -> {
                                try {
                                    SettingManagerAccessor.getSettingManager().rekey(oldKey.getText().toString(), newKey.getText().toString());
                                    MLog.d("rekey cost time: " + (System.currentTimeMillis() - rekeyTime));
                                } catch (Exception e) {
                                    MLog.e(e);
                                }
                            })
                            .subscribe();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    // Replaces the current database file with its "temp_" copy
    public void resetTempDb(View view) {
        // For an emp id of 42 this gives im_42.db, and the copy is temp_im_42.db in the same
        // directory.
        String dbName = String.format("im_%s.db", MIMClient.getEmpId());
        File dbPath = MIMClient.getContext().getDatabasePath(dbName);
        File backup = new File(dbPath.getParent(), "temp_" + String.format("im_%s.db", MIMClient.getEmpId()));
        // With no temp copy, it returns before touching the current database, so the current file
        // is never deleted without a replacement ready.
        if (!backup.exists()) return;
        dbPath.delete();
        backup.renameTo(dbPath);
    }

    /**
     * Reuses the auth-key layout as a plain text input with a new hint. The chain has no
     * scheduler, so the search runs on the main thread inside the click callback.
     */
    public void searchTeams(View view) {
        View searchTeamsView = LayoutInflater.from(getContext()).inflate(R.layout.view_im_authkey, null);
        AppCompatEditText authkey = searchTeamsView.findViewById(R.id.authkey);
        authkey.setHint("输入群名称");
        new AlertDialog.Builder(this)
                .setView(searchTeamsView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> Observable.just(authkey.getText().toString())
                        .filter(s -> !TextUtils.isEmpty(s))
                        .map(s -> GroupManagerAccessor.getGroupManager().search(s, 1, 100))
                        .subscribe(teamInfoList -> {
                            if (teamInfoList != null) MLog.d(new Gson().toJson(teamInfoList));
                        }, new DemoExceptionConsumer(this)))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Sends one random test message to every stored session. queryAll sits inside fromCallable so
     * that it runs on the app pool rather than the main thread. The loading dialog is hidden, and
     * the completion toast shown, whether the stream completes, fails or is disposed by the
     * lifecycle binding.
     */
    public void sendGroupAndContactMessageList(View view) {
        showLoading(false);
        Observable.fromCallable(() -> SessionManagerAccessor.getSessionManager().queryAll())
                .flatMap(Observable::fromIterable)
                .doOnNext(session -> {
                    // Math.random() * 10 + 1 lies in [1, 11), so the cast gives a number from 1 to
                    // 10.
                    String body = "测试内容:" + (int) (Math.random() * 10 + 1);
                    IMMessage message = MessageBuilder.builder()
                            .sid(SidManagerAccessor.getSidManager().getOriginalSid(session.getSid()))
                            .atIds("")
                            .body(body)
                            .push(body)
                            .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                            .toAppkey(MucSdk.appKey())
                            .uid(MucSdk.uid())
                            .build();
                    message.setVisible(1);
                    ChatManagerAccessor.getChatManager().sendMsg(message);
                }).compose(bindToLifecycle())
                .doFinally(() -> {
                    hideTipsDialog();
                    ToastUtils.showShort(getContext(), "发送完毕");
                }).subscribeOn(AppUtil.appPool()).subscribe();

    }

    /**
     * Sends one message, named after the group, to each locally cached group. getTeams is an
     * argument to fromIterable, so it runs on the main thread when the chain is built; only the
     * per-group sends run on the app pool.
     */
    public void sendGroupMessageList(View view) {
        showLoading(false);
        Observable.fromIterable(GroupManagerAccessor.getGroupManager().getTeams(DataFetchType.LOCAL))
                .doOnNext(teamInfo -> {
                    String body = "测试内容:" + teamInfo.getName();
                    IMMessage message = MessageBuilder.builder()
                            .sid(teamInfo.getTeam_id())
                            .atIds("")
                            .body(body)
                            .push(body)
                            .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                            .toAppkey(MucSdk.appKey())
                            .uid(MucSdk.uid())
                            .build();
                    message.setVisible(1);
                    ChatManagerAccessor.getChatManager().sendMsg(message);
                }).compose(bindToLifecycle())
                .doFinally(() -> {
                    hideTipsDialog();
                    ToastUtils.showShort(getContext(), "发送完毕");
                }).subscribeOn(AppUtil.appPool()).subscribe();
    }

    /**
     * Builds a two-field dialog in code for a recipient uid and a message count, prefilled from
     * the values saved in MMKV by the previous run. Parsing, saving and sending all run on the app
     * pool after Start is tapped.
     */
    public void sendMessageList(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入发送参数");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(SizeUtils.dp2px(this, 15), SizeUtils.dp2px(this, 20), SizeUtils.dp2px(this, 15), SizeUtils.dp2px(this, 20));
        AppCompatEditText appCompatEditText = new AppCompatEditText(this);
        appCompatEditText.setHint("接收人uid");
        appCompatEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        appCompatEditText.setText(MmkvManager.Companion.get().mmkv().getString("sendUid", ""));
        layout.addView(appCompatEditText);
        AppCompatEditText number = new AppCompatEditText(this);
        number.setHint("消息条数");
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The count defaults to "0" the first time, so the loop sends nothing unless it is
        // changed.
        number.setText(MmkvManager.Companion.get().mmkv().getString("sendNumber", "0"));
        layout.addView(number);

        builder.setView(layout);
        builder.setNegativeButton("取消", null);

        builder.setPositiveButton("开始", (dialog, which) -> Observable.just(true)
                .doOnNext(aBoolean -> {
                    String aUid = appCompatEditText.getText().toString().trim();
                    int n;
                    try {
                        // An empty or non-numeric count throws NumberFormatException. It is
                        // logged, and the method returns before the inputs are saved or any
                        // message is sent.
                        n = Integer.valueOf(number.getText().toString());
                    } catch (NumberFormatException e) {
                        MLog.e(e);
                        return;
                    }
                    // The inputs are saved only after the count parses, so a bad entry leaves the
                    // previous saved values in place.
                    MmkvManager.Companion.get().mmkv().putString("sendUid", aUid);
                    MmkvManager.Companion.get().mmkv().putString("sendNumber", String.valueOf(n));
                    sendMessageList(aUid, n);
                })
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .subscribe());
        builder.create().show();
    }

    /**
     * Runs the six batch sizes one after another on the app pool, 21,500 messages in all. Because
     * each call can throw, an exception in one size stops the larger sizes after it.
     */
    public void testInsertMessage(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("测试插入消息");
        builder.setMessage("点击开始进行消息插入，有500，1000，2000，3000，5000，10000用例");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("开始", (dialog, which) -> Observable.just(true)
                .doOnNext(aBoolean -> {
                    insertMessageList(500);
                    insertMessageList(1000);
                    insertMessageList(2000);
                    insertMessageList(3000);
                    insertMessageList(5000);
                    insertMessageList(10000);
                })
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .subscribe());
        builder.create().show();
    }

    /**
     * Uploads the current user's database file as multipart form data on an io thread. The map
     * step ignores its input and supplies the fixed upload URL. enqueue returns at once, and the
     * Callback shows the failure message or a success toast.
     */
    public void uploadDbLog(View view) {
        Callback call = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.showShort(IMDemoActivity.this, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                ToastUtils.showShort(IMDemoActivity.this, "success!");
            }
        };
        Observable.just(call).subscribeOn(Schedulers.io())
                .map(aBoolean -> {
                    return "https://logs.example/packService/log/uploadLog";
                }).doOnNext(logUrl -> {
            // The file is the user's database, resolved through the app's database directory and
            // the SDK's user database name.
            File file = CommonApplication.getApp().getDatabasePath(MIMClient.getUserDatabaseName());
            OkHttpClient okHttpClient = NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder());
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);//创建RequestBody
            MultipartBody multiBody = new MultipartBody.Builder().setType(MultipartBody.FORM)//创建MultipartBody
                    .addFormDataPart("uploadfile", file.getName(), requestBody)
                    .addFormDataPart("tag", DeveloperBean.buildUploadTag())
                    .addFormDataPart("logType", "im")
                    .build();

            Request request = new Request.Builder()
                    .post(multiBody)
                    .url(logUrl)
                    .build();
            okHttpClient.newCall(request).enqueue(call);
        }).subscribe();

    }

    /**
     * Creates one subscription per message on the app pool instead of looping inside a single
     * task. For count 3 that is three chains, with bodies ending in 0, 1 and 2. The sid comes from
     * getChatSid with the recipient and the current user, and the recipient uid is set as the
     * message uid.
     */
    private void sendMessageList(String uid, int count) {
        for (int i = 0; i < count; i++) {
            Observable.just(i).doOnNext(integer -> {
                String body = "测试内容:" + String.valueOf(integer);
                IMMessage message = MessageBuilder.builder()
                        .sid(SidManagerAccessor.getSidManager().getChatSid(uid, MucSdk.uid()))
                        .atIds("")
                        .body(body)
                        .push(body)
                        .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                        .toAppkey(MucSdk.appKey())
                        .uid(uid)
                        .build();
                ChatManagerAccessor.getChatManager().sendMsg(message);
            }).compose(bindToLifecycle())
                    .subscribeOn(AppUtil.appPool())
                    .subscribe();
        }
    }

    public void atMe(View view) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch to the instrumentation before normal dispatch; the return value is
        // unchanged from super.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The instrumentation begin and end calls bracket super.onRestart so that only the
        // framework call is timed; onResume and onStart follow the same pattern.
        NBSAppInstrumentation.activityRestartBeginIns(IMDemoActivity.this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(IMDemoActivity.this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(IMDemoActivity.this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Unlike the other lifecycle hooks, stop is a single instrumentation call made before
        // super.onStop.
        NBSAppInstrumentation.activityStop(IMDemoActivity.this);
        super.onStop();
    }
}
