/*
 * Searches service accounts by name as the user types, lists the matches and opens a detail screen
 * for the one that is tapped. Every edit of the search box calls search: an empty box clears the
 * list; otherwise handleData asks ServiceBean for page pageNo of up to 100 matches. On success,
 * onServiceSearchResult passes the list to refreshView, which updates the adapter and the empty
 * view on the main thread. An unsuccessful result shows its message in a toast, and errors are
 * only logged.
 */
package com.branoro.serviceno;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.drarezo.base.BaseActivity;
import com.drarezo.log.MLog;
import com.drarezo.sticker.emojicon.Emojix;
import com.drarezo.util.ToastUtils;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import serviceno.adapter.ServiceListAdapter2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;

@NBSInstrumented
public class ServiceSearchActivity extends BaseActivity {
    public EditText search;
    public ListView listView;
    public View empty_layout;
    public ServiceListAdapter2 adapter;
    /**
     * This class never changes it, so every search asks for page 1.
     */
    public int pageNo = 1;
    /**
     * Maximum number of matches requested per search.
     */
    public int pageSize = 100;
    public ServiceBean serviceBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_search);
        listView = (ListView) findViewById(R.id.listView);
        empty_layout = findViewById(R.id.empty_layout);
        search = (EditText) findViewById(R.id.search);
        // init creates the adapter that afterViews attaches.
        init();
        afterViews();
        /**
         * 插件埋点的代码
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position);
                ServiceSearchActivity.this.onItemClick(parent, view, position, id);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // The back arrow leaves without setting a result.
        findViewById(R.id.actionbar_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                goBack(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The cancel button leaves through cancel, which sets RESULT_OK first.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                cancel(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void afterViews() {
        search.setHint(R.string.search_service_no_hint);
        listView.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so each keystroke starts a new search request.
                search();
            }
        });
    }

    @Override
    public void afterCreateView(@Nullable View view) {
        Emojix.wrapView(view);
    }

    private void init() {
        adapter = new ServiceListAdapter2();
        serviceBean = ServiceBean.getInstance();
    }

    public void goBack(View view) {
        onBackPressed();
    }

    private void refreshView(final Collection<ServiceInfo> collection) {
        // Posts the adapter update to the main thread. Subscribing on the main-thread scheduler
        // defers the subscription, and the doOnTerminate action runs once the empty Observable
        // completes.
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                // A null or empty result, from a cleared query or a search with no hits, clears the
                // rows and shows the empty layout.
                adapter.setData(collection);
                adapter.notifyDataSetChanged();
                // Decided by the adapter's row count after the new data is set.
                if (adapter.getCount() <= 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }
            }
        }).subscribe();
    }

    private void handleData(int pageNo) {
        String query = search.getText().toString();
        // The query is read when the request starts. The request runs on the io scheduler, and its
        // result comes back on the main thread.
        serviceBean.getServiceForName(query, pageNo, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // A result with isSuccess false shows its message in a toast; a thrown error is only
            // logged.
            if (result.isSuccess()) {
                onServiceSearchResult(result.getData());
            } else {
                ToastUtils.showShort(ServiceSearchActivity.this, result.getMsg());
            }
        }, MLog::e);
    }

    public void cancel(View view) {
        // Only the cancel button reports RESULT_OK; any other view just goes back.
        if (view.getId() == R.id.btn_cancel) {
            setResult(RESULT_OK);
        }
        onBackPressed();
    }

    //搜索
    private void search() {
        // A blank query clears the list without sending a request.
        if (TextUtils.isEmpty(search.getText().toString())) {
            refreshView(null);
            return;
        }
        handleData(pageNo);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position);
        // A null item does nothing.
        ServiceInfo serviceInfo = (ServiceInfo) parent.getAdapter().getItem(position);
        if (serviceInfo != null) {
            Intent intent = new Intent(this, ServiceDetailActivity.class);
            intent.putExtra("sid", serviceInfo.getSid());
            // The info is passed under serviceNo, next to its id under sid. The cast fails at
            // runtime unless ServiceInfo implements Parcelable.
            intent.putExtra("serviceNo", (Parcelable) serviceInfo);
            startActivity(intent);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    public void onServiceSearchResult(ServiceSearchResult searchResult) {
        // Any exception, for example from a null result, is printed, and the tips dialog is then
        // left open because hideTipsDialog is skipped.
        try {
            refreshView(searchResult.getList());
            hideTipsDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插件埋点的代码
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is reported to instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the super call with instrumentation calls.
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
