/*
 * Turns a decoded barcode image, or typed text, into a parsed result, picks a result handler by
 * its parsed type, and lets handleDecode either hand the text back to the caller through setResult
 * or open another screen, usually finishing the host activity afterwards. onViewCreated wires the
 * album, mode, manual-input and flash buttons to onClick. An album pick comes back through
 * onActivityResult, which resolves the image path on an IO thread and feeds it to the fragment's
 * decodeFile, which leads back into the analyze callbacks. Every path shares the host activity
 * taken in the constructor and mFromType, read once from the launching intent, which decides
 * whether results go back to the caller or open new screens.
 */
package com.drarezo.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.Result;
import com.drarezo.log.MLog;
import com.drarezo.matisse.Matisse;
import com.drarezo.matisse.MimeType;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.wx.scan.WxScanFragment;
import com.branoro.brcode.DisplayUtil;
import com.branoro.brcode.activity.ResultActivity;
import com.branoro.brcode.activity.ScanFragment;
import com.branoro.brcode.fragment.CaptureFragment;
import com.branoro.brcode.result.DefaultAnalyzeCallback;
import com.branoro.brcode.result.MideaAddressBookParsedResult;
import com.branoro.brcode.result.MideaAddressBookResultHandler;
import com.branoro.brcode.result.MideaDefaultResultHandler;
import com.branoro.brcode.result.MideaParsedResult;
import com.branoro.brcode.result.MideaWalletParsedResult;
import com.branoro.brcode.result.ParsedResult;
import com.branoro.brcode.result.ResultHandler;
import com.branoro.brcode.result.ResultParser;
import com.branoro.brcode.result.SiGeCodeResultHandler;
import com.branoro.web.util.ImageUtil;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.PluginUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.wrap.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MideaScanCallback extends DefaultAnalyzeCallback {
    /**
     * Request codes that onActivityResult uses to tell a system image pick (REQUEST_IMAGE) from a
     * Matisse album pick (REQUEST_CODE_ALBUM); anything else is left to the caller.
     */
    public static final int REQUEST_IMAGE = 112;
    public static final int REQUEST_CODE_ALBUM = 113;

    /**
     * Values for the EXTRA_FROM intent extra. Only FROM_TYPE_H5 is tested in this class: it makes
     * handleDecode return the scanned text through setResult instead of launching a screen.
     */
    public static int FROM_TYPE_APP = 0;
    public static int FROM_TYPE_H5 = 1;
    public static int FROM_TYPE_QR_CODE = 2;
    public static final String EXTRA_FROM = "from";
    /**
     * Read by finishActivity; when the launching intent lacks this extra it counts as true, so the
     * scanner closes after a handled scan.
     */
    public static final String EXTRA_FINISH_AFTER_SCAN = "finish_after_scan";

    /**
     * Host activity, used to launch screens, set results, show toasts and finish.
     */
    public Activity activity;
    public int mFromType = FROM_TYPE_APP;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. handleFrom runs here
     * so that mFromType is set before any decode reaches handleDecode.
     */
    public MideaScanCallback(@NonNull Context context) {
        super(context);
        activity = (Activity) context;
        handleFrom(activity);
    }

    /**
     * With force true the activity always finishes; otherwise it finishes unless the caller passed
     * EXTRA_FINISH_AFTER_SCAN=false. Example: extra false and force false leaves the scanner open;
     * extra false and force true still closes it.
     */
    private void finishActivity(boolean force) {
        if (force || activity.getIntent().getBooleanExtra(EXTRA_FINISH_AFTER_SCAN, true)) {
            activity.finish();
        }
    }

    /**
     * mFromType is only replaced when the EXTRA_FROM key is present, so a missing intent or
     * missing extras keep FROM_TYPE_APP.
     */
    private void handleFrom(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_FROM)) {
            mFromType = intent.getIntExtra(EXTRA_FROM, FROM_TYPE_APP);
        }
    }

    @Override
    public void onAnalyzeFailed(@Nullable Bitmap image) {
        // The toast is posted with runOnUiThread so it is shown on the UI thread even when
        // decoding reports from another thread.
        activity.runOnUiThread(() -> ToastUtils.showShort(activity,"无法识别此二维码/条码"));
    }

    @Override
    public void onAnalyzeSuccess(@Nullable Bitmap image, @NonNull Result result) {
        result.getText().toLowerCase();
        // Handler choice: the address-book type gets the address-book handler, five proprietary
        // types share the default handler, the two SIGE types get their own handler, and any other
        // type falls back to the generic ResultHandler. handleDecode then branches on
        // resultHandler.getType().
        ParsedResult parsedResult = parseResult(result);
        ResultHandler resultHandler;
        switch (parsedResult.getType()) {
            case MIDEA_ADDRESS_BOOK:
                resultHandler = new MideaAddressBookResultHandler(activity, parsedResult);
                break;
            case MIDEA:
            case MIDEA_WALLET:
            case MXP:
            case MIDEA_CLOUD:
            case MIDEA_JSON:
                resultHandler = new MideaDefaultResultHandler(activity, parsedResult);
                break;
            case SIGE_JSON:
            case SIGE_URL:
                resultHandler = new SiGeCodeResultHandler(activity, parsedResult);
                break;
            default:
                resultHandler = new ResultHandler(activity, parsedResult);
                break;
        }

        handleDecode(resultHandler, result);
    }

    /**
     * Runs the same dispatch as onAnalyzeSuccess for plain text. The Result is built with null raw
     * bytes, points and format, so getBarcodeFormat is null and SCAN_RESULT_TYPE is sent as "".
     */
    public void onAnalyzeText(String input) {
        Result result = new Result(input, null, null, null);
        ParsedResult parsedResult = parseResult(result);
        ResultHandler resultHandler;
        switch (parsedResult.getType()) {
            case MIDEA_ADDRESS_BOOK:
                resultHandler = new MideaAddressBookResultHandler(activity, parsedResult);
                break;
            case MIDEA:
            case MIDEA_WALLET:
            case MXP:
            case MIDEA_CLOUD:
            case MIDEA_JSON:
                resultHandler = new MideaDefaultResultHandler(activity, parsedResult);
                break;
            case SIGE_JSON:
            case SIGE_URL:
                resultHandler = new SiGeCodeResultHandler(activity, parsedResult);
                break;
            default:
                resultHandler = new ResultHandler(activity, parsedResult);
                break;
        }

        handleDecode(resultHandler, result);
    }

    /**
     * Static, so the parse step can be used without a callback instance; it simply delegates to
     * ResultParser.m.
     */
    public static ParsedResult parseResult(Result theResult) {
        return ResultParser.m(theResult);
    }

    @Override
    public boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data) {
        // Returns true only for the two request codes owned here, telling the caller the result
        // was consumed; other codes return false after the super call.
        super.onActivityResult(fragment, requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            // The result code is not checked for REQUEST_IMAGE; only a null intent skips decoding,
            // and the request still counts as handled.
            if (data != null) {
                Uri imageUri = data.getData();
                // subscribeOn moves the path lookup to the IO scheduler; with no observeOn,
                // decodeFile also runs on that IO thread. Errors are only logged through MLog.e.
                Observable.fromCallable(() -> ImageUtil.getImagePath(activity, imageUri))
                        .subscribeOn(Schedulers.io())
                        .subscribe(path -> fragment.decodeFile(activity, path), MLog::e);
            }
            return true;
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            // Only RESULT_OK is decoded. firstElement takes the first selected path, so an empty
            // selection completes without any decode.
            if (resultCode == Activity.RESULT_OK) {
                Observable.fromIterable(Matisse.obtainPathResult(data))
                        .firstElement()
                        .subscribeOn(Schedulers.io())
                        .subscribe(path -> fragment.decodeFile(activity, path), MLog::e);
            }
            return true;
        }
        return false;
    }

    /**
     * 点击按钮处理.
     *
     * @param view     view
     * @param fragment fragment
     */
    @Override
    public void onClick(@NonNull View view, @Nullable Fragment fragment) {
        // Manual input: builds a dialog with 15dp padding around a text field. OK puts the typed
        // text into SCAN_RESULT with an empty type and finishes right away, so typed text is not
        // parsed here and EXTRA_FINISH_AFTER_SCAN is ignored.
        if (view.getId() == R.id.btn_input) {
            FrameLayout frameLayout = new FrameLayout(view.getContext());
            int padding15 = SizeUtils.dp2px(view.getContext(), 15f);
            frameLayout.setPadding(padding15, padding15, padding15, padding15);
            TextInputLayout textInputLayout = new TextInputLayout(view.getContext());
            frameLayout.addView(textInputLayout);
            TextInputEditText editText = new TextInputEditText(view.getContext());
            textInputLayout.addView(editText);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setHint("请输入编码/条码");
            if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setTitle("手动输入")
                        .setView(frameLayout)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            Intent data = new Intent();
                            data.putExtra("SCAN_RESULT", editText.getText() != null ? editText.getText().toString() : null);
                            data.putExtra("SCAN_RESULT_TYPE", "");
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        } else if (view.getId() == R.id.btn_album) {
            // The picker opens only after the read-storage permission is granted; a denial does
            // nothing. The picker allows one portrait-mode image and delivers its result with
            // REQUEST_CODE_ALBUM, which onActivityResult handles.
            RxPermissionsUtils.getInstance(CommonApplication.getAppContext())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            Matisse.from(fragment)
                                    .choose(MimeType.ofImage(), false)
                                    .countable(true)
                                    .maxSelectable(1)
                                    .thumbnailScale(0.85f)
                                    .showSingleMediaType(true)
                                    .actionText(view.getContext().getString(android.R.string.ok))
                                    .countable(false)
                                    .originalEnable(true)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .forResult(REQUEST_CODE_ALBUM);
                        }
                    });
        } else if (view.getId() == R.id.btn_flash) {
            // The checkbox's checked state becomes the flash on/off request; the click is ignored
            // unless both the view and the fragment have the expected types.
            if (view instanceof CheckBox && fragment instanceof CaptureFragment) {
                CheckBox btnFlash = (CheckBox) view;
                ((CaptureFragment) fragment).flashAction(btnFlash.isChecked());
            }
        } else if (view.getId() == com.branoro.connect.R.id.torch_btn) {
            // Same flash toggle for the torch button of the WxScanFragment screen.
            if (view instanceof CheckBox && fragment instanceof WxScanFragment) {
                CheckBox btnFlash = (CheckBox) view;
                ((WxScanFragment) fragment).flashAction(btnFlash.isChecked());
            }

        }
    }

    @Override
    public void onViewCreated(@NonNull Fragment fragment, @NonNull View view) {
        // Buttons are looked up from the root view, so controls outside the fragment's own view
        // are found too. Each one is optional and skipped when absent.
        View rootView = view.getRootView();
        View album = rootView.findViewById(R.id.btn_album);
        if (album != null) {
            album.setOnClickListener(v -> onClick(v, fragment));
        }

        CheckBox btnMode = (CheckBox) rootView.findViewById(R.id.btn_mode);
        TextView modeLabel = (TextView) rootView.findViewById(R.id.mode_label);
        if (btnMode != null) {
            // The resource flag shows or hides the parent of the mode switch, so its label row
            // goes with it.
            boolean showBarcodeButton = view.getContext().getResources().getBoolean(R.bool.show_barcode_button);
            ((View) btnMode.getParent()).setVisibility(showBarcodeButton ? View.VISIBLE : View.GONE);
            modeLabel.setText("条码模式");

            // Toggling passes the checked state to the fragment's setScanMode, which requires the
            // fragment to be a ScanFragment, and swaps the label between two strings; the label
            // starts on the unchecked text.
            btnMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
                ((ScanFragment) fragment).setScanMode(isChecked);
                if (isChecked) {
                    modeLabel.setText("正常模式");
                } else {
                    modeLabel.setText("条码模式");
                }
            });
        }

        View btnInput = rootView.findViewById(R.id.btn_input);
        if (btnInput != null) {
            ((View) btnInput.getParent()).setVisibility(fragment.getArguments() != null && fragment.getArguments().getBoolean("show_manual_input") ? View.VISIBLE : View.GONE);
            btnInput.setOnClickListener(v -> onClick(btnInput, fragment));
        }

        View btnFlash = rootView.findViewById(R.id.btn_flash);
        if (btnFlash != null) {
            btnFlash.setOnClickListener(v -> onClick(btnFlash, fragment));
        }

        // This runs after the change listener is registered, so setChecked(true) also fires the
        // listener, calling setScanMode(true) and updating the label.
        if (DisplayUtil.barcodeScanMode && btnMode != null) {
            btnMode.setChecked(true);
        }
    }

    /**
     * Acts on the handler's type. Any exception thrown inside the switch, such as a failed number
     * parse or a bad cast, ends in the error toast and a log entry, and the activity is left open.
     */
    private void handleDecode(ResultHandler resultHandler, Result rawResult) {
        if (resultHandler == null) {
            return;
        }

        try {
            String result = "";
            switch (resultHandler.getType()) {
                case URI:
                    result = rawResult.getText();
                    if (!result.contains("http://") && !result.contains("https://") && !result.contains("ftp://")) {
                        result = "http://" + result;
                    }

                    // For FROM_TYPE_H5 callers the raw text, without the added scheme, goes back
                    // to the caller, except for URLs carrying the login widget marker, which are
                    // always opened in the web view. Both paths then finish according to the flag.
                    if (mFromType == FROM_TYPE_H5 && !result.contains("mc_widget_identifier=muc_login_qrcode")) {
                        Intent data = new Intent();
                        data.putExtra("SCAN_RESULT", rawResult.getText());
                        data.putExtra("SCAN_RESULT_TYPE", "");
                        activity.setResult(Activity.RESULT_OK, data);
                    } else {
                        WebHelper.intent(activity).url(result).from(From.WEB).start();
                    }

                    finishActivity(false);
                    break;
                case MXP:
                    result = rawResult.getText();
                    // Only text containing "ServiceNumber" is handled, as JSON. "param" is read
                    // with optString and parsed again, so it may be a nested JSON string or
                    // object, e.g. {"action":"open_detail","param":{"service_id":"12"}} opens the
                    // detail with sid 12. A non-numeric service_id throws from parseInt and
                    // reaches the outer catch; a JSONException is only printed, and the scanner
                    // stays open.
                    if (result.contains("ServiceNumber")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String action = jsonObject.optString("action");

                            if (!TextUtils.isEmpty(action)) {
                                if (TextUtils.equals(action, "open_detail")) {
                                    String params = jsonObject.optString("param");
                                    JSONObject paramsJson = new JSONObject(params);
                                    String service_id = paramsJson.optString("service_id");

                                    if (!TextUtils.isEmpty(service_id)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("sid", Integer.parseInt(service_id));
                                        intent.putExtra("from_scan", true);
                                        intent.setClassName(activity, "com.branoro.serviceno.ServiceDetailActivity");
                                        activity.startActivity(intent);

                                        finishActivity(false);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MIDEA_JSON:
                    result = rawResult.getText();
                    // Three cases: scan_login with the task target opens the login screen with the
                    // uuid and force-finishes; scan_login with any other target converts param.url
                    // through the plugin helper and opens it in the web view; open_h5 or
                    // scan_open_h5 returns the raw JSON to FROM_TYPE_H5 callers and otherwise
                    // stores it as scan extras and opens the target by identifier.
                    try {
                        PluginUtil plugin = PluginUtil.getInstance(activity);
                        JSONObject json = new JSONObject(result);
                        String target = json.optString("target");
                        String action = json.optString("action");
                        JSONObject param = json.optJSONObject("param");
                        if (param != null && TextUtils.equals(action, "scan_login") && TextUtils.equals(target, "com.branoro.msd.taskScanLogin")) {
                            String uuid = param.optString("uuid");

                            Intent intent = new Intent();
                            intent.putExtra("uuid", uuid);
                            intent.setClassName(activity, "com.branoro.activity.ScanLoginActivity");
                            activity.startActivity(intent);

                            finishActivity(true);
                        } else if (param != null && TextUtils.equals(action, "scan_login")) {
                            String base64_url = param.optString("url");
                            String realUrl = plugin.getScanLoginUrl(base64_url);

                            WebHelper.intent(activity).from(From.WEB)
                                    .url(realUrl)
                                    .shareFlag(false)
                                    .start();
                        } else if (TextUtils.equals(action, "open_h5") || TextUtils.equals(action, "scan_open_h5")) {
                            if (mFromType == FROM_TYPE_H5) {
                                Intent data = new Intent();
                                data.putExtra("SCAN_RESULT", result);
                                activity.setResult(Activity.RESULT_OK, data);
                                finishActivity(false);
                            } else {
                                plugin.setScanExtras(result);
                                WebHelper.intent(activity).from(From.MAIN).identifier(target).skipInstallDialog(true).shareFlag(false).start();

                                finishActivity(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block applies the finish rule after every branch, including
                        // when no action matched or parsing threw, so with the default flag the
                        // scanner closes even for unrecognized JSON.
                        finishActivity(false);
                    }
                    break;
                case MIDEA:
                    MideaParsedResult mideaParsedResult = (MideaParsedResult) resultHandler.getResult();
                    // Only results whose option is "ow" are acted on. H5 callers get the text
                    // back; otherwise the w_id value is the identifier to open, and an empty w_id
                    // does nothing and leaves the scanner open.
                    if (mideaParsedResult != null && mideaParsedResult.getOption().equals("ow")) {
                        if (mFromType == FROM_TYPE_H5) {
                            Intent data = new Intent();
                            data.putExtra("SCAN_RESULT", mideaParsedResult.getText());
                            data.putExtra("SCAN_RESULT_TYPE", "");
                            activity.setResult(Activity.RESULT_OK, data);
                            finishActivity(false);
                        } else {
                            result = mideaParsedResult.getValue().get("w_id");
                            if (!TextUtils.isEmpty(result)) {
                                PluginUtil pluginUtil = PluginUtil.getInstance(activity);
                                if (pluginUtil != null) {
                                    // The whole parsed value map goes to the plugin helper before
                                    // the launch by identifier, with empty title and URL.
                                    pluginUtil.createExtra(mideaParsedResult.getValue());
                                }

                                WebHelper.intent(activity).from(From.MAIN)
                                        .identifier(result)
                                        .title("").url("").defTitle("").shareFlag(false)
                                        .start();

                                finishActivity(false);
                            }
                        }
                    }
                    break;
                case MIDEA_WALLET:
                    MideaWalletParsedResult mideaWalletParseResult = (MideaWalletParsedResult) resultHandler.getResult();
                    // Only receipt-type wallet codes are handled. The action, money and jid
                    // entries are copied when present; a non-numeric money value throws from
                    // parseDouble and ends in the outer catch toast.
                    if (mideaWalletParseResult != null && mideaWalletParseResult.getMideaWalletQRCodeType() == MideaWalletParsedResult.MideaWalletQRCodeType.RECEIPT) {
                        Intent intent = new Intent();
                        HashMap<String, String> extra = mideaWalletParseResult.getValue();
                        Set<String> keys = extra.keySet();
                        if (keys.contains("action")) {
                            intent.putExtra("action", extra.get("action"));
                        }
                        if (keys.contains("money")) {
                            intent.putExtra("money", Double.parseDouble(extra.get("money")));
                        }
                        if (keys.contains("jid")) {
                            intent.putExtra("jid", extra.get("jid"));
                        }

                        intent.setClassName(activity, "com.branoro.wallet.activity.TransferActivity_");
                        activity.startActivity(intent);

                        finishActivity(false);
                    }
                    break;
                case MIDEA_KIT_QRCODE:
                    // This type always returns the display text and barcode format to the caller,
                    // whatever mFromType is.
                    CharSequence displayContents = resultHandler.getDisplayContents();
                    Intent data = new Intent();
                    data.putExtra("SCAN_RESULT", displayContents);
                    data.putExtra("SCAN_RESULT_TYPE", rawResult.getBarcodeFormat() != null ? rawResult.getBarcodeFormat().toString() : "");
                    activity.setResult(Activity.RESULT_OK, data);
                    finishActivity(false);
                    break;
                case MIDEA_ADDRESS_BOOK:
                    MideaAddressBookParsedResult mideaAddressBookParsedResult = (MideaAddressBookParsedResult) resultHandler.getResult();
                    if (mideaAddressBookParsedResult != null) {
                        // The identifier is split on '#' as id#type#uid#appkey, with missing parts
                        // left null. Example: "7#chat#u1#k1" gives type "chat", uid "u1" and
                        // appkey "k1". An empty or missing type does nothing.
                        String[] uidsplit = mideaAddressBookParsedResult.getXIdentify().split("#");
                        String id = uidsplit.length > 0 ? uidsplit[0] : null;
                        String type = uidsplit.length > 1 ? uidsplit[1] : null;
                        String uid = uidsplit.length > 2 ? uidsplit[2] : null;
                        String appkey = uidsplit.length > 3 ? uidsplit[3] : null;

                        try {
                            if (!TextUtils.isEmpty(type)) {
                                switch (type) {
                                    case "chat":
                                        // Candidate classes are tried in order and the first that
                                        // loads is launched. The inner break leaves only the for
                                        // loop; if no class loads, nothing is launched and the
                                        // scanner stays open.
                                        String[] vcardClasses = {"com.drarezo.contacts.activity.V5VCardActivity", "com.branoro.activity.VCardActivity"};
                                        int i = 0;
                                        for (; i < vcardClasses.length; i++) {
                                            String className = vcardClasses[i];
                                            boolean present = isPresent(className);
                                            if (present) {
                                                Intent intent = new Intent();
                                                intent.putExtra("uid", uid);
                                                intent.putExtra("appkey", appkey);
                                                intent.setClassName(activity, className);
                                                activity.startActivity(intent);

                                                finishActivity(false);
                                                break;
                                            }
                                        }

                                        break;
                                    case "groupchat":
                                        // Same lookup for group joins; here the uid part is passed
                                        // as "sid".
                                        String[] groupJoinClasses = {"com.drarezo.session.activity.GroupJoinActivity", "com.branoro.activity.GroupJoinActivity"};
                                        int j = 0;
                                        for (; j < groupJoinClasses.length; j++) {
                                            String className = groupJoinClasses[j];
                                            boolean present = isPresent(className);
                                            if (present) {
                                                Intent intent = new Intent();
                                                intent.setClassName(activity, className);
                                                intent.putExtra("sid", uid);
                                                activity.startActivity(intent);

                                                finishActivity(false);
                                                break;
                                            }
                                        }
                                        break;
                                    // Unknown types, and any exception in this block, fall back to
                                    // adding the card as a contact.
                                    default:
                                        handleDefaultVcard(resultHandler);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            handleDefaultVcard(resultHandler);
                        }
                    }
                    break;
                case MIDEA_CLOUD:
                    // Nothing is done for this type and the scanner is not finished.
                    break;
                default:
                    // H5 callers get the display text and format back; other callers see the
                    // display text in ResultActivity. Both then finish according to the flag.
                    if (mFromType == FROM_TYPE_H5) {
                        data = new Intent();
                        data.putExtra("SCAN_RESULT", resultHandler.getDisplayContents());
                        data.putExtra("SCAN_RESULT_TYPE", rawResult.getBarcodeFormat() != null ? rawResult.getBarcodeFormat().toString() : "");
                        activity.setResult(Activity.RESULT_OK, data);
                        finishActivity(false);
                    } else {
                        Intent intent = new Intent(activity, ResultActivity.class);
                        intent.putExtra("result", resultHandler.getDisplayContents());
                        activity.startActivity(intent);
                        finishActivity(false);
                    }
                    break;
            }

        } catch (Exception e) {
            // Posted with runOnUiThread so the error toast is shown on the UI thread whichever
            // thread reported the decode.
            activity.runOnUiThread(() -> ToastUtils.showShort(activity,"二维码格式有误"));
            MLog.e(e);
        }
    }

    /**
     * Class.forName loads and initializes the class; any Exception, including
     * ClassNotFoundException, counts as absent.
     */
    private boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only called from the address-book case, so the cast matches. Only the first address and the
     * first address type are used, each null when its array is null or empty; all other fields are
     * passed to addContact unchanged.
     */
    private void handleDefaultVcard(ResultHandler resultHandler) {
        MideaAddressBookParsedResult mideaAddressBookParsedResult = (MideaAddressBookParsedResult) resultHandler.getResult();
        String[] addressEs = mideaAddressBookParsedResult.getAddresses();
        String address = addressEs == null || addressEs.length < 1 ? null : addressEs[0];
        String[] addressT = mideaAddressBookParsedResult.getAddressTypes();
        String addressType = addressT != null && addressT.length >= 1 ? addressT[0] : null;
        resultHandler.addContact(mideaAddressBookParsedResult.getNames(),
                mideaAddressBookParsedResult.getNicknames(),
                mideaAddressBookParsedResult.getPronunciation(),
                mideaAddressBookParsedResult.getPhoneNumbers(),
                mideaAddressBookParsedResult.getPhoneTypes(),
                mideaAddressBookParsedResult.getEmails(),
                mideaAddressBookParsedResult.getEmailTypes(),
                mideaAddressBookParsedResult.getNote(),
                mideaAddressBookParsedResult.getInstantMessenger(),
                address,
                addressType,
                mideaAddressBookParsedResult.getOrg(),
                mideaAddressBookParsedResult.getTitle(),
                mideaAddressBookParsedResult.getURLs(),
                mideaAddressBookParsedResult.getBirthday(),
                mideaAddressBookParsedResult.getGeo());
    }
}
