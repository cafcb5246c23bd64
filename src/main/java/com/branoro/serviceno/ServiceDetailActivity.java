/*
 * Shows one service's detail screen and lets the user subscribe, open its chat, view its history,
 * clear its messages, unsubscribe or pick a receive mode. onCreate binds views, reads the intent
 * extras, and then fills the screen in up to three passes: an immediate render from a parcelled
 * ServiceInfo, a local database lookup that decides isSubcribe, and a server fetch that refreshes
 * the stored record. Every pass funnels into refreshView, which reads the shared curSubscribeInfo
 * and isSubcribe fields. Subscription changes are carried out by ServiceBean and come back as
 * EventBus events, which decide whether the screen navigates away, closes or reloads.
 */
package com.branoro.serviceno;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drarezo.base.BaseActivity;
import com.drarezo.http.result.Result;
import com.drarezo.sticker.emojicon.Emojix;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.util.pinyin.PinyinFormat;
import com.branoro.map.sdk.util.pinyin.PinyinHelper;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.event.ServiceRecModeChangeEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.rx.transformer.BindingTransformer;
import serviceno.core.util.MessageHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ServiceDetailActivity extends BaseActivity<CommonApplication> {

    /**
     * Intent extra keys: FROM_SCAN only needs to be present, SID_EXTRA must hold an Integer,
     * SERVICE_NO_EXTRA a ServiceInfo parcelable, and ENABLE_SUBSCRIPT defaults to true when
     * absent.
     */
    public static final String FROM_SCAN = "from_scan";
    public static final String SID_EXTRA = "sid";
    public static final String SERVICE_NO_EXTRA = "serviceNo";
    public static final String ENABLE_SUBSCRIPT = "enableSubscript";

    /**
     * Stays null when the extra is missing, and afterViews then closes the screen before any query
     * runs.
     */
    public Integer sid;
    public ServiceBean serviceBean;
    public ServiceInfo serviceNo;
    /**
     * The record every action works on; it is written by refreshFirst, the local lookup and the
     * server result, whichever ran last.
     */
    public ServiceInfo curSubscribeInfo;
    /**
     * Only the local database lookup sets this true; the server result never changes it.
     */
    public boolean isSubcribe;
    /**
     * True whenever the FROM_SCAN key exists, whatever its value; together with isSubcribe it
     * makes refreshView jump straight to the chat.
     */
    public boolean fromScan = false;

    /**
     * Handle returned by regLinkBean and handed back to unRegLinkBean in onDestroy.
     */
    public Object linkBeanHandler;

    public ImageView icon_iv;
    public TextView name_tv;
    public TextView summary_tv;
    public Button subscribe_btn;

    public TextView tv_rec_mode;


    public String service_clear;
    public String message_unsubscribe;

    public View ll_option;

    /**
     * Must run after init, because injectExtras is what fills sid and serviceNo.
     */
    private void afterViews() {
        setToolbarTitle(R.string.service_detail);
        disableToolbarElevation();
        // Registration happens before the sid check, so a screen that closes at once still
        // unregisters in onDestroy.
        linkBeanHandler = ((CommonApplication) getApplication()).regLinkBean(this);

        if (sid == null) {
            finish();
            return;
        }

        // Draws any parcelled info first so the page is not blank while the two asynchronous
        // queries run.
        refreshFirst();
        handleData();
        refreshRecMode();
    }

    /**
     * The second entry's label follows isSubcribe at the moment the sheet opens, so it reads as
     * unsubscribe or subscribe.
     */
    private void clickMore() {
        McActionSheet.ListAdapter<String> listAdapter = new McActionSheet.ListAdapter<String>(
                new String[]{getString(R.string.service_clear), getString(isSubcribe ? R.string.sn_unsubscribe : R.string.sn_subscribe)});
        listAdapter.setOnItemClickListener(new McActionSheet.OnItemClickListener<String>() {
            @Override
            public void onItemClick(McActionSheet sheet, McActionSheet.ItemHolder vh, String item) {
                // Position 0 clears stored messages after confirmation, and position 1
                // unsubscribes after confirmation or subscribes directly; both do nothing while
                // curSubscribeInfo is null.
                switch (vh.getAdapterPosition()) {
                    case 0:
                        if (curSubscribeInfo != null) {
                            // The dialog title is the service title joined directly to the clear
                            // label, with no separator.
                            new AlertDialog.Builder(ServiceDetailActivity.this)
                                    .setTitle(curSubscribeInfo.getTitle() + service_clear)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        serviceBean.clearMessage(curSubscribeInfo);
                                        ToastUtils.showShort(ServiceDetailActivity.this, R.string.sn_clear_content_success);
                                    })
                                    .setNegativeButton(R.string.cancel, null).show();
                        }
                        break;
                    case 1:
                        if (curSubscribeInfo != null) {
                            if (isSubcribe) {
                                new AlertDialog.Builder(ServiceDetailActivity.this)
                                        .setTitle(R.string.sn_cancel_unfollow_msg)
                                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                                            serviceBean.delSubscribe(curSubscribeInfo);
                                        })
                                        .setNegativeButton(R.string.cancel, null).show();
                            } else {
                                handleAdd();
                            }
                        }
                        break;
                }
            }
        });
        new McActionSheet.Builder()
                .setAdapter(listAdapter)
                .build()
                .show(getSupportFragmentManager());
    }

    /**
     * The outcome arrives later as a ServiceSubscribeChangeEvent, not as a return value.
     */
    private void handleAdd() {
        serviceBean.addSubscribe(curSubscribeInfo);
    }


    /**
     * Starts two independent streams, a local lookup and a server fetch, which can finish in
     * either order.
     */
    private void handleData() {
        //先查询本地获取订阅状态
        Observable.just(sid)
                .doOnSubscribe(o -> showLoading())
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(sid -> {
                    // Runs on the io scheduler; a null result (no active row for this sid) means
                    // not subscribed.
                    ServiceInfo serviceInfo = new ServiceDao(this).findActiveBySid(sid);
                    curSubscribeInfo = serviceInfo;
                    isSubcribe = serviceInfo != null;
                    return sid;
                })
                .doOnTerminate(this::hideTipsDialog)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    refreshView();
                }, e -> {

                });

        //后查询服务器获取详情
        ServiceBean.getInstance().getSnRestClient().getServiceById(sid + "")
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(new BindingTransformer<>())
                .doOnTerminate(this::hideTipsDialog)
                .map(res -> {
                    // A null payload is passed through untouched, skipping the letter and database
                    // update.
                    if (res.getData() != null) {
                        ServiceInfo info = res.getData();
                        // The letter field gets the title as toneless pinyin with no separator
                        // between syllables, in upper case.
                        info.setLetter(PinyinHelper.convertToPinyinString(
                                info.getTitle(),
                                "",
                                PinyinFormat.WITHOUT_TONE).toUpperCase());
                        // A failed database update is only printed, and the result still reaches
                        // onSuccess.
                        try {
                            new ServiceDao(CommonApplication.getAppContext()).getDao().update(info);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    return res;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SNRestObserver<Result<ServiceInfo>>() {

                    // Any server failure shows its message and closes the detail screen.
                    @Override
                    public void onFailed(Throwable e) {
                        MessageHelper.from(ServiceDetailActivity.this).showError(e.getMessage());
                        ServiceDetailActivity.this.finish();
                    }

                    @Override
                    public void onSuccess(Result<ServiceInfo> serviceInfoResult) {
                        // Replaces the displayed record with server data while keeping the
                        // isSubcribe value from the local lookup.
                        curSubscribeInfo = serviceInfoResult.getData();
                        refreshView();
                    }
                });
    }

    /**
     * Reads the extras before wiring the listeners, so that sid is ready for afterViews.
     */
    private void init() {
        serviceBean = ServiceBean.getInstance();
        injectExtras();

        subscribe_btn.setOnClickListener(v -> {
            clickSubscribe();
        });
        // The subscribe button is hidden when the caller passes ENABLE_SUBSCRIPT as false;
        // refreshView applies the same rule again.
        subscribe_btn.setVisibility(getIntent().getBooleanExtra(ENABLE_SUBSCRIPT, true) ? View.VISIBLE : View.GONE);

        findViewById(R.id.history_lyout).setOnClickListener(v -> {
            clickHistoryMsg();
        });

        findViewById(R.id.rec_mode).setOnClickListener(v -> {
            selectRecMode();
        });
    }

    /**
     * If the new intent has no extras bundle, sid, serviceNo and fromScan keep their earlier
     * values.
     */
    private void injectExtras() {
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            if (intent.containsKey(SID_EXTRA))
                sid = (Integer) intent.getSerializable(SID_EXTRA);
            if (intent.containsKey(SERVICE_NO_EXTRA))
                serviceNo = intent.getParcelable(SERVICE_NO_EXTRA);
            fromScan = intent.containsKey(FROM_SCAN);
        }
    }

    /**
     * Treats a parcelled service as not subscribed until the local lookup says otherwise.
     */
    private void refreshFirst() {
        if (serviceNo != null) {
            curSubscribeInfo = serviceNo;
            isSubcribe = false;
            refreshView();
        }
    }

    /**
     * Stored mode 0 shows the normal label and 2 shows the aid label; any other value leaves the
     * text unchanged.
     */
    private void refreshRecMode() {
        int recmode = CommonApplication.getAppContext().getServiceRecMode(sid);

        switch (recmode) {
            case 0:
                tv_rec_mode.setText(R.string.sn_rec_mode_normal);
                break;
            case 2:
                tv_rec_mode.setText(R.string.sn_rec_mode_aid);
                break;
        }

    }

    /**
     * With no record yet, only the subscribe button is hidden, and the other views keep their
     * current content.
     */
    private void refreshView() {
        if (curSubscribeInfo != null) {
            // Stamps the record with the last user id before it is shown or passed to ServiceBean.
            curSubscribeInfo.setUid(getAppContext().getLastUid());
            name_tv.setText(curSubscribeInfo.getServiceTitle(LocaleHelper.getLocale(getContext()).toString()));
            summary_tv.setLinkTextColor(Color.parseColor("#3DA5FE"));
            summary_tv.setText(curSubscribeInfo.getServiceSubTitle(LocaleHelper.getLocale(getContext()).toString()));
            // A subscribed user sees the enter label, which opens the chat in clickSubscribe.
            subscribe_btn.setText(getString(isSubcribe ? R.string.service_entry : R.string.sn_subscribe));
            ll_option.setVisibility(isSubcribe ? View.VISIBLE : View.GONE);
            // Makes onCreateOptionsMenu run again so the more menu follows the new isSubcribe.
            supportInvalidateOptionsMenu();
            subscribe_btn.setVisibility(getIntent().getBooleanExtra(ENABLE_SUBSCRIPT, true) ? View.VISIBLE : View.GONE);

            Glide.with(this)
                    .load(curSubscribeInfo.getIcon())
                    .apply(new RequestOptions()
                            .placeholder(new ColorDrawable(Color.GRAY))
                            .transforms(
                                    new CenterCrop(),
                                    new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.wrap_profile_rounded_corner_radius))))
                    .into(icon_iv);

            // Deleted wins over blocked: when both flags are 1, the deleted text is written last.
            if (curSubscribeInfo.isBlockedOrDeleted()) {
                subscribe_btn.setEnabled(false);
                if (curSubscribeInfo.getIsBlock() == 1) {
                    subscribe_btn.setText(R.string.service_is_disable);
                }
                if (curSubscribeInfo.getIsDeleted() == 1) {
                    subscribe_btn.setText(R.string.service_is_delete);
                }
            }
            // A scan of a service the user already follows goes straight to its chat and closes
            // this screen.
            if (isSubcribe && fromScan) {
                Intent messageIntent = new Intent(this, ServiceChatActivity.class);
                messageIntent.putExtra(SID_EXTRA, curSubscribeInfo.getSid());
                startActivity(messageIntent);
                finish();
            }
        } else {
            subscribe_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterCreateView(@Nullable View view) {
        Emojix.wrapView(view);
    }

    public void clickHistoryMsg() {
        if (sid != null) {
            Intent intent = new Intent(this, ServiceHistoryActivity.class);
            intent.putExtra(SID_EXTRA, sid);
            startActivity(intent);
        }
    }

    /**
     * Does nothing until a record has loaded; when not subscribed it only starts the subscribe
     * request, and the screen changes when the ADD event arrives.
     */
    public void clickSubscribe() {
        if (curSubscribeInfo != null) {
            if (!isSubcribe) {
                handleAdd();
            } else {
                Intent intent = new Intent(this, ServiceChatActivity.class);
                intent.putExtra(SID_EXTRA, curSubscribeInfo.getSid());
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);

        icon_iv = (ImageView) findViewById(R.id.icon_iv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        summary_tv = (TextView) findViewById(R.id.summary_tv);
        subscribe_btn = (Button) findViewById(R.id.subscribe_btn);
        tv_rec_mode = (TextView) findViewById(R.id.tv_rec_mode);
        ll_option = findViewById(R.id.ll_option);

        service_clear = getString(R.string.service_clear);
        message_unsubscribe = getString(R.string.sn_unsubscribe);

        init();
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_detail, menu);
        // The menu is emptied when not subscribed, so the more action appears only for
        // subscribers.
        if (!isSubcribe) {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        ((CommonApplication) getApplication()).unRegLinkBean(linkBeanHandler);
        super.onDestroy();
    }

    /**
     * ADD opens the chat with a welcome flag and closes this screen, DELETE just closes it, and
     * REFRESH runs both queries again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        switch (event.getAction()) {
            case ADD:
                Intent messageIntent = new Intent(this, ServiceChatActivity.class);
                // Depends on curSubscribeInfo already being set, since a subscribe can only start
                // from a loaded record.
                messageIntent.putExtra(SID_EXTRA, curSubscribeInfo.getSid());
                messageIntent.putExtra("need_welcome", true);
                startActivity(messageIntent);
                finish();
                break;
            case DELETE:
                finish();
                break;
            case REFRESH:
                handleData();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_more) {
            clickMore();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * List position 1 maps to stored mode 2, not 1; for example, picking the second entry posts
     * mode 2, and refreshRecMode then shows the aid label.
     */
    public void selectRecMode() {
        McActionSheet.ListAdapter<String> listAdapter = new McActionSheet.ListAdapter<String>(
                getResources().getStringArray(R.array.sn_rec_mode));
        listAdapter.setOnItemClickListener(new McActionSheet.OnItemClickListener<String>() {
            @Override
            public void onItemClick(McActionSheet sheet, McActionSheet.ItemHolder vh, String item) {
                switch (vh.getAdapterPosition()) {
                    case 0:
                        // This only asks for a change; the label is updated once a
                        // ServiceRecModeChangeEvent comes back.
                        EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(sid, 0));
                        break;
                    case 1:
                        EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(sid, 2));
                        break;
                }
                // The sheet is dismissed for any position, including ones that post nothing.
                sheet.dismiss();
            }
        });
        new McActionSheet.Builder()
                .setAdapter(listAdapter)
                .build()
                .show(getSupportFragmentManager());
    }

    /**
     * Re-reads the extras so later reads of sid, serviceNo and fromScan follow the replacement
     * intent; the displayed data is not reloaded here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Runs after a mode change elsewhere and re-reads the stored mode for the current sid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceRecModeChangeEvent event) {
        refreshRecMode();
    }
}
