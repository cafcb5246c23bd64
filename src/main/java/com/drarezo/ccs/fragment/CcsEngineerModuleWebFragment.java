/*
 * Shows a module's H5 page in a web view and ties it to app services that are reached through AIDL
 * interfaces. onViewCreated defers initCordova to the first idle moment of the main looper.
 * initCordova builds and configures the web view and creates a ServiceConnectListener. Once the
 * service is bound, that listener fills the interface fields and calls doAfterWebServiceBinding,
 * which loads the module, registers a download receiver and fetches service info. The module is
 * loaded from the local package or updated first; EventBus progress events then drive the loading
 * overlay and trigger the load when installation completes. The nested web and chrome clients
 * handle URLs, fill in credentials, react to errors and track progress; the options menu builds a
 * share sheet from page metadata.
 */
package com.drarezo.ccs.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.exmidea.R;
import com.google.zxing.Result;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.log.MLog;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.start.activity.LoginActivity;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.RxBus;
import com.drarezo.util.ToastUtils;
import com.drarezo.webcore.McWebView;
import com.drarezo.webcore.McWebViewChromeClient;
import com.drarezo.webcore.McWebViewClient;
import com.drarezo.webcore.McWebViewEngine;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.ConnectApplication;
import com.branoro.IApplication;
import com.branoro.map.sdk.util.SystemUtil;
import com.drarezo.util.URLParser;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.event.WebViewOnResumeEvent;
import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.fragment.MCShareFragment;
import com.branoro.fragment.MideaCordovaFragment;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.utils.AppUtil;
import com.branoro.utils.GalleryUtil;
import com.branoro.web.IAttachment;
import com.branoro.web.IMap;
import com.branoro.web.IModule;
import com.branoro.web.IMop;
import com.branoro.web.IPlugin;
import com.branoro.web.IServiceNo;
import com.branoro.web.McModuleWeb;
import com.branoro.web.ModuleWebLoadEvent;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.cb.IGetServiceInfoCallBack;
import com.branoro.web.events.OpenWebviewEvent;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.network.signal.ModuleHelper;
import app.qrcode.QrDecoder;
import app.prefs.JsCallHelper;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CcsEngineerModuleWebFragment extends CcsBaseFragment implements McModuleWeb {
  /**
   * Script run in the page to collect share metadata and return it as a JSON string. It reads meta
   * tags named title, description, shareRange and loading, and the href of a link with rel
   * 'shortcut icon'. wxUrl comes from the content of the first head element with class wxUrl.
   * shareRange starts as '2' and is replaced only by a non-empty meta value. The title found in
   * meta tags is always overwritten by document.title before returning. handlerJsResult parses the
   * result.
   */
  public static final String jsStr = "(function() {\n" +
      "    var metaArray = document.head.getElementsByTagName('meta'),\n" +
      "    linkArray = document.head.getElementsByTagName('link'),\n" +
      "    obj = {\n" +
      "        title: '',\n" +
      "        description: '',\n" +
      "        shareRange: '2',\n" +
      "        loading: '',\n" +
      "        title: '',\n" +
      "        shortcutIcon: '',\n" +
      "        wxUrl: ''\n" +
      "    };\n" +
      "    for (var i = 0; i < metaArray.length; i++) {\n" +
      "        if (metaArray[i].getAttribute('name') == 'title' || metaArray[i].getAttribute('name') == 'title') {\n" +
      "            obj.title = metaArray[i].getAttribute('content');\n" +
      "        } else if (metaArray[i].getAttribute('name') == 'description') {\n" +
      "            obj.description = metaArray[i].getAttribute('content');\n" +
      "        } else if (metaArray[i].getAttribute('name') == 'shareRange') {\n" +
      "           if(metaArray[i].getAttribute('content'))\n" +
      "               obj.shareRange = metaArray[i].getAttribute('content');\n" +
      "        } else if(metaArray[i].getAttribute('name') == 'loading') {\n" +
      "               obj.loading = metaArray[i].getAttribute('content');\n" +
      "       } \n" +
      "    }\n" +
      "    for (var i = 0; i < linkArray.length; i++) {\n" +
      "        if (linkArray[i].getAttribute('rel') == 'shortcut icon') {\n" +
      "            obj.shortcutIcon = linkArray[i].getAttribute('href');\n" +
      "        }\n" +
      "    }\n" +
      "    obj.title = document.title;" +
      "    if(document.head.getElementsByClassName('wxUrl')&&document.head.getElementsByClassName('wxUrl')[0]){" +
      "    obj.wxUrl = document.head.getElementsByClassName('wxUrl')[0].getAttribute('content');" +
      "}" +
      "    return JSON.stringify(obj);\n" +
      "})();\n";

  /**
   * Service-number id; onPageFinished sends it to the page and getServiceInfo uses it, both only
   * when it is greater than zero. fillInUrl also sets it from a URL's sid parameter.
   */
  public Integer serviceNoId;
  public String identifier;
  public String title;
  public String sharePageTitle;
  public String content;
  public String imageUrl;
  public String wxUrl;
  public ModuleInfo moduleInfo;
  public From from = From.MAIN;
  public ServiceInfo serviceInfo;
  public String url;
  /**
   * Share audience passed to the share sheet. handlerJsResult replaces it from the page only while
   * it is not 0, -1 or EXTRA_SHARE_OPT_HIDE, and the share is skipped when it is -1.
   */
  public int shareRange = 2;

  public McWebView webView;
  public boolean autoUpdate;
  public boolean updateCheck = false;
  public BroadcastReceiver attachmentReceiver;
  public boolean isLoad;
  /**
   * True until closeLoading runs; reLoadWebView shows the retry button only while this is true, so
   * load errors reported after the page has finished change nothing.
   */
  public boolean isLoading = true;
  public boolean mideaPay = false;
  /**
   * Set when a load error reports net::ERR_FILE_NOT_FOUND, so the retry button updates the module
   * package instead of just reloading the page; the retry clears it.
   */
  public boolean isReloadWebFile = false;

  public UserAgentType userAgentType = UserAgentType.Unknown;
  public boolean isFromChainWork;
  public boolean isEngineer = false;
  public boolean isFirstLoadingFinished = false;
  public boolean isFirstCheckUpdate = true;
  /**
   * Sentinel shareRange value that, like 0 and -1, keeps handlerJsResult from taking the page's
   * shareRange.
   */
  public static final int EXTRA_SHARE_OPT_HIDE = -100;
  public H5WalletInfo h5WalletInfo;
  public boolean showWaitView = false;
  /**
   * Script stored by setH5CallbackFunction and run once on the next fragmentResume, then cleared.
   */
  public String mH5CallbackFunction;

  @BindView(com.branoro.connect.R.id.loading_tv)
  public TextView loading_tv;
  @BindView(com.branoro.connect.R.id.loading_bg)
  public RelativeLayout loading_bg;
  @BindView(com.branoro.wrap.R.id.loading_progress)
  public MaterialProgressBar loading_progress;
  @BindView(com.branoro.connect.R.id.loading_img)
  public ImageView loading_img;
  @BindView(com.branoro.connect.R.id.re_loading_btn)
  public Button re_loading_btn;
  @BindView(R.id.container)
  public RelativeLayout container;
  @BindView(com.branoro.connect.R.id.goback_iv)
  public ImageView goback_iv;
  @BindView(com.branoro.connect.R.id.drag_layout)
  public CoordinatorLayout drag_layout;
  @BindView(com.branoro.out.css.R.id.progress_bar)
  public ProgressBar progress_bar;
  @BindView(com.branoro.connect.R.id.layout_loading)
  public LinearLayout layout_loading;
  @Nullable
  @BindView(com.branoro.wrap.R.id.toolbar)
  public Toolbar toolbar;
  /**
   * File name inside the module package that loadModuleWebInit passes to getSDFile2 to build the
   * page URL.
   */
  public String h5File;
  /**
   * Last title reported by the chrome client; handlerJsResult uses it as the share content when
   * the page gives no description.
   */
  public String titleWeb;
  // aidl
  public IModule iModule;
  public IApplication iApplication;
  public IServiceNo iServiceNo;
  public IAttachment iAttachment;
  public IMap iMap;
  public IMop iMop;
  public IPlugin iPlugin;
  public IntentFilter filter;
  /**
   * Kept so onDestroy can unregister it from EventBus if the service was never bound.
   */
  private ServiceConnectListener serviceConnectListener;

  private boolean isNeedNativeLoading() {
    return false;
  }

  public void setH5CallbackFunction(String function) {
    this.mH5CallbackFunction = function;
  }

  /**
   * Reveals the web view and hides the loading overlay and retry button. Clearing isLoading also
   * stops reLoadWebView from bringing the retry button back.
   */
  private void closeLoading() {
    isLoading = false;
    webView.setVisibility(View.VISIBLE);
    loading_bg.setVisibility(View.GONE);
    re_loading_btn.setVisibility(View.GONE);
    container.setVisibility(View.VISIBLE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
    View view = inflater.inflate(com.branoro.connect.R.layout.activity_css_module_web, container, false);
    // Binds the @BindView fields to the inflated view; initCordova and every UI method read those
    // fields, so this must happen before they run.
    ButterKnife.bind(this, view);
    NBSFragmentSession.fragmentOnCreateViewEnd(this);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
    getIntentExtras();
    hideTitle();

    // Deferring initCordova to an idle moment lets the first layout pass finish first. Returning
    // false removes the handler, so initCordova runs only once.
    Looper.myQueue().addIdleHandler((MessageQueue.IdleHandler) () -> {
      initCordova();
      return false;
    });

  }


  private void getIntentExtras() {
    try {
      // The identifier is fixed to this module rather than read from intent extras;
      // handleLoadModule, fragmentResume and the plugin scan all use it.
      identifier = "com.branoro.engineer.oaiamModule.ms";
    } catch (Exception e) {
      //can not get extras
    }
  }

  private void initCordova() {
    // isNeedNativeLoading returns false, so this branch does not show the native loading view.
    if (from != From.MAIN && WebHelper.isWebUrl(url) && isNeedNativeLoading()) {
      showLoading();
    }
    progress_bar.setVisibility(View.VISIBLE);
    // The base fragment's init creates appView; the web view is taken from it, so this must
    // precede any use of webView.
    super.init();
    webView = (McWebView) this.appView.getView();
    // Kept invisible behind the loading overlay until closeLoading runs, which happens on page
    // finish or OpenWebviewEvent.
    webView.setVisibility(View.INVISIBLE);
    // Both clients are built around the parent engine, so the base engine behaviour still runs
    // through their super calls.
    webView.setWebViewClient(new ModuleWebViewClient(webView.getParentEngine()));
    webView.setWebChromeClient(new ModuleChromeClient(webView.getParentEngine()));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    } else {
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    container.addView(webView,
        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    WebSettings ws = webView.getSettings();
    ws.setGeolocationEnabled(true);
    ws.setDomStorageEnabled(true);
    ws.setJavaScriptEnabled(true);
    ws.setJavaScriptCanOpenWindowsAutomatically(true);
    // Fixes text scaling at 100 percent so the system font size does not resize page text.
    ws.setTextZoom(100);
    ws.setSupportZoom(true);
    ws.setBuiltInZoomControls(true);
    ws.setDisplayZoomControls(false);
    ws.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
    // Appends a suffix to the default user agent. The suffix is built from userAgentType's format
    // with the app version name and current language filled in, which lets the page detect the
    // host app and its locale.
    String ua = String.format(userAgentType.getAgent(),
        SystemUtil.getVersionName(getContext()),
        LocaleHelper.getLanguage(getContext()));
    String userAgentString = ws.getUserAgentString();
    userAgentString = userAgentString + String.format("/mideaConnect %s", ua);
    MLog.d("ModuleWebActivity#UserAgent : %s", userAgentString);
    ws.setUserAgentString(userAgentString);
    CookieManager.getInstance().setAcceptCookie(true);

    // Before KitKat, image loading starts off and onPageFinished switches it on after the first
    // page finishes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      ws.setLoadsImagesAutomatically(true);
    } else {
      ws.setLoadsImagesAutomatically(false);
    }
    // Creating the listener registers it on EventBus and, if the service is already connected,
    // binds at once; doAfterWebServiceBinding and the module load follow from here.
    serviceConnectListener = new ServiceConnectListener();
    // Turns on remote web-contents debugging only when the application is built as debuggable.
    if ((0 != (webView.getContext().getApplicationContext().getApplicationInfo().flags
        & ApplicationInfo.FLAG_DEBUGGABLE))) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        enableRemoteDebugging();
      }
    }
    // Long-pressing an image opens the save and QR action sheet.
    webView.setOnLongClickListener(new ImageLongClickHandler());
    Glide.with(loading_img.getContext()).load(com.branoro.connect.R.drawable.mc_out_ccs_loading).into(loading_img);
    loading_tv.setText("努力加载中...");
    ((View) loading_tv.getParent()).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        handleLoadModule(identifier);
        NBSActionInstrumentation.onClickEventExit();
      }
    });

    // The retry button either reinstalls the module package or just reloads the page; a
    // RemoteException from the module service is only logged.
    re_loading_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        re_loading_btn.setVisibility(View.GONE);
        try {
          // Updates when the package is marked updatable, is missing, or a file-not-found error
          // was seen. For example, an existing, current package with isReloadWebFile false only
          // reloads the web view.
          if (moduleInfo.isUpdatable() || !iModule.isExits(moduleInfo) || isReloadWebFile) {
            isReloadWebFile = false;
            iModule.update(moduleInfo);
          } else {
            webView.reload();
          }
        } catch (Exception e) {
          MLog.e(e.getMessage());
        }
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void enableRemoteDebugging() {
    try {
      WebView.setWebContentsDebuggingEnabled(true);
      WebView.setWebContentsDebuggingEnabled(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @NBSInstrumented
  public class ImageLongClickHandler implements View.OnLongClickListener {

    /**
     * Single instance so it can be removed by equality before each sheet and appended when
     * decoding succeeds.
     */
    public final ResourceActionItem qrAction =
        new ResourceActionItem(com.branoro.connect.R.string.photo_view_action_more_qr);

    public ArrayList<ResourceActionItem> actionItems;
    public McActionSheet.ListAdapter<ResourceActionItem> adapter;

    public String hitImageUrl;
    public Result qrResult;

    /**
     * The sheet's list starts with just the save action; the click listener dispatches on the
     * item's string resource id.
     */
    @SuppressLint("MissingPermission")
    public ImageLongClickHandler() {
      actionItems = new ArrayList<>();
      actionItems.add(new ResourceActionItem(com.branoro.connect.R.string.photo_view_action_more_save));
      adapter = new McActionSheet.ListAdapter<>(actionItems);
      adapter.setOnItemClickListener((sender, holder, item) -> {
          switch (item.resId) {
            case com.branoro.connect.R.string.photo_view_action_more_save:
              // Asks for storage write permission at the moment of saving; a denial does nothing
              // and an error is only logged.
              new RxPermissions(getActivity())
                  .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  .subscribe(granted -> {
                    if (granted) {
                      saveImage();
                    }
                  }, MLog::e);
              break;
            case com.branoro.connect.R.string.photo_view_action_more_qr:
              if (qrResult != null) {
                // Hands the decoded result to the same callback used after a camera scan, so a
                // code in a page image is treated like a scanned one.
                new MideaScanCallback(getContext()).onAnalyzeSuccess(null, qrResult);
              }
              break;
            default:
              break;
          }
      });
    }

    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    @SuppressLint("MissingPermission")
    private void saveImage() {
      Observable
          .just(hitImageUrl)
          .subscribeOn(Schedulers.io())
          .map(url -> {
            return Glide.with(CcsEngineerModuleWebFragment.this.getContext()).download(Uri.parse(url)).submit().get();
          })
          .observeOn(AndroidSchedulers.mainThread())
          .map(file -> GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath()))
          .compose(bindToLifecycle())
          .subscribe(s -> {
            showTips(2, getString(com.branoro.connect.R.string.p_session_save_to_gallery_success));
          }, e -> {
            MLog.e(e);
            showTips(3, getString(com.branoro.connect.R.string.p_session_save_to_gallery_failed));
          });
    }

    /**
     * Loads the image at most 1000 by 1000 on the IO scheduler and tries to decode a QR code. On a
     * result it appends the QR action to the already open sheet; a failure is only logged.
     */
    private void loadQrCode(String url) {
      Observable
          .fromCallable(() -> ((BitmapDrawable) GlideApp
              .with(getActivity())
              .load(url)
              .submit(1000, 1000)
              .get())
              .getBitmap())
          .subscribeOn(Schedulers.io())
          .compose(bindToLifecycle())
          .map(bitmap -> {
            // The ZBar decoder is tried first and ZXing only if ZBar finds nothing.
            qrResult = QrDecoder.decodeWithZbar(bitmap);
            if (qrResult == null) {
              qrResult = QrDecoder.decodeWithZxing(bitmap);
            }
            return qrResult;
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(result -> {
            // The insert position is the count before adding. For example, with only the save item
            // showing the count is 1, so the QR item is inserted at index 1.
            int itemCount = adapter.getItemCount();
            actionItems.add(qrAction);
            adapter.notifyItemInserted(itemCount);
          }, MLog::e);
    }

    @Override
    public boolean onLongClick(View v) {
      NBSActionInstrumentation.onLongClickEventEnter(v);
      WebView.HitTestResult result = webView.getHitTestResult();
      if (result == null) {
        NBSActionInstrumentation.onLongClickEventExit();
        return false;
      }
      if (result.getType() != WebView.HitTestResult.IMAGE_TYPE) {
        NBSActionInstrumentation.onLongClickEventExit();
        return false;
      }

      // For an image hit, the hit-test extra is the image source URL used by both save and QR
      // decoding.
      hitImageUrl = result.getExtra();

      // the QR action is added again only once a code is found in the image
      actionItems.remove(qrAction);

      //show image action sheet
      new McActionSheet.Builder()
          .setAdapter(adapter)
          .build()
          .show(getChildFragmentManager());
      loadQrCode(hitImageUrl);
      NBSActionInstrumentation.onLongClickEventExit();
      return true;
    }

  }

  /**
   * Action-sheet entry identified only by its string resource.
   */
  public class ResourceActionItem {
    @StringRes
    public int resId;

    public ResourceActionItem(@StringRes int resId) {
      this.resId = resId;
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof ResourceActionItem && ((ResourceActionItem) obj).resId == resId;
    }

    @Override
    public String toString() {
      return getString(resId);
    }
  }

  /**
   * Waits for the web AIDL service and copies its interfaces into the fragment's fields the first
   * time it is connected, then starts the module load.
   */
  public class ServiceConnectListener {
    public boolean isBound = false;

    /**
     * Registering delivers a sticky connect event at once if one was posted; the explicit call
     * covers the case where the service is connected but no sticky event exists.
     */
    public ServiceConnectListener() {
      EventBus.getDefault().register(this);
      if (WebAidlManger.isConnected()) {
        onEvent(new WebServiceConnectEvent(null));
      }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WebServiceConnectEvent event) {
      if (!isBound) {
        isBound = true;
        iModule = WebAidlManger.getInterface().getIModule();
        iApplication = WebAidlManger.getInterface().getIApplication();
        iServiceNo = WebAidlManger.getInterface().getIServiceNo();
        iAttachment = WebAidlManger.getInterface().getIAttachment();
        iMap = WebAidlManger.getInterface().getIMap();
        iMop = WebAidlManger.getInterface().getIMop();
        iPlugin = WebAidlManger.getInterface().getIPlugin();
        EventBus.getDefault().unregister(this);
        doAfterWebServiceBinding();
      }
    }
  }


  /**
   * Web view client that reports page start and finish over RxBus, passes load errors to the retry
   * UI, handles custom URLs and fills credentials into links before navigating.
   */
  public class ModuleWebViewClient extends McWebViewClient {
    /**
     * Reset on each page start and set when the main frame fails to load.
     */
    public boolean loadFailed = false;

    public ModuleWebViewClient(McWebViewEngine engine) {
      super(engine);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      //开始加载
      RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_START));
      loadFailed = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      hideTipsDialog();
      super.onPageFinished(view, url);
      try {
        if (webView.getSettings() != null) {
          // Turns image loading back on if initCordova left it off on older platforms.
          if (!webView.getSettings().getLoadsImagesAutomatically()) {

            webView.getSettings().setLoadsImagesAutomatically(true);
          }
        }
        if (serviceNoId != null && serviceNoId > 0) {
            MLog.i("has call sendAppkeyAndSid");
          // For example, with base app key k1 and serviceNoId 42 this evaluates
          // sendAppkeyAndSid('k1','42'); in the page.
          String js = "sendAppkeyAndSid('" + ConnectApplication.getInstance().getBaseAppKey() + "','" + serviceNoId + "');";
          JsCallHelper.evaluate(webView, js, s -> {
              MLog.i("sendAppkeyAndSid onReceiveValue" + s);
          });
        }
      } catch (Exception e) {
          MLog.i("CcsEngineerModuleWebFragment onPageFinished：" + e.getMessage());
      }
    //加载完成
    MLog.i("CcsEngineerModuleWebFragment onPageFinished 加载完成");
    RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_FINISH));
      closeLoading();
    }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);
          // 6.0以下执行
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
              return;
          }
          // Groups network and file errors; together with the URL check below it marks a main-page
          // failure.
          boolean ignore = errorCode == ERROR_HOST_LOOKUP //-2
              || errorCode == ERROR_CONNECT //-6
              || errorCode == ERROR_TIMEOUT //-8
              || errorCode == ERROR_BAD_URL //-12
              || errorCode == ERROR_FILE //-13
              || errorCode == ERROR_FILE_NOT_FOUND; //-14
          //判断是否是主页面加载失败
          if (TextUtils.equals(failingUrl, view.getUrl()) && ignore) {
            loadFailed = true;
            runOnUiThread(() -> {
            });
          }
          // A missing local file means the package is damaged, so the next retry reinstalls it
          // instead of only reloading.
          if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", description)) {
            isReloadWebFile = true;
          }
          // A connection reset gets its own message; every other error shows the generic failure
          // text, both through reLoadWebView.
          if (TextUtils.equals("net::ERR_CONNECTION_RESET", description)) {
            reLoadWebView("网络不稳定,请稍等");
          } else {
            reLoadWebView("加载失败");
          }
          MLog.i("CcsEngineerModuleWebFragment onReceivedError 加载失败：" + description);
      }

      @RequiresApi(api = Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view,
                                  WebResourceRequest request, WebResourceError error) {
          super.onReceivedError(view, request, error);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
              loadFailed = true;
          }
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              MLog.i("CcsEngineerModuleWebFragment onReceivedError 加载失败：" + error.getDescription().toString());
          }
          if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", error.getDescription())) {
              isReloadWebFile = true;
          }
          if (TextUtils.equals("net::ERR_CONNECTION_RESET", error.getDescription())) {
              reLoadWebView("网络不稳定,请稍等");
          } else {
              reLoadWebView("加载失败");
          }
      }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      MLog.i("CcsEngineerModuleWebFragment onReceivedHttpError 加载失败：code = " + errorResponse.getStatusCode());
      reLoadWebView("加载失败");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      addFlavorCookieForWebRequest(view, url);
      return super.shouldInterceptRequest(view, url);
    }

    /**
     * @param view view
     * @param url  url
     * @return true 拦截 , false 不拦截.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MLog.i("overrideUrlLoading:" + url);
        try {
            if (overrideUrlLoading(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, fillInUrl(url));
        } catch (RemoteException e) {
            MLog.e(e.getMessage());
            return true;
        }
    }
  }


  /**
   * Chrome client that sets the toolbar title from the page and drives the top progress bar.
   */
  public class ModuleChromeClient extends McWebViewChromeClient {

    public ModuleChromeClient(McWebViewEngine parentEngine) {
      super(parentEngine);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

      switch (from) {
        case WEB_WALLET:
          super.onReceivedTitle(view, title);
          break;
        default:
          titleWeb = title;
          if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(CcsEngineerModuleWebFragment.this.title) && from == From.WEB && TextUtils.isEmpty(sharePageTitle)) {
            toolbar.setTitle(title);
            if (!TextUtils.isEmpty(title)) {
              toolbar.setVisibility(View.VISIBLE);
            }
          }
          // Pay mode hides the toolbar even if a title was just shown.
          if (mideaPay) {
            toolbar.setVisibility(View.GONE);
          }
      }


    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
      try {
        if (newProgress >= 100) {
          progress_bar.setVisibility(View.GONE);
        } else {
          progress_bar.setProgress(newProgress);
          if (!progress_bar.isShown()) {
            progress_bar.setVisibility(View.VISIBLE);
          }
        }
      } catch (Exception e) {
        MLog.e(e);
      }

    }

  }

  /**
   * Runs once after the AIDL service binds. It needs the interface fields, since it starts the
   * plugin scan, loads the module, registers the download receiver and fetches service info.
   */
  public synchronized void doAfterWebServiceBinding() {
    try {
      iPlugin.initScan(identifier);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    handleLoadModule(identifier);
    registerAttachmentReceiver();

    // With no scheduler given, this chain runs getServiceInfo on the subscribing thread; errors
    // are only logged.
    Observable.fromCallable(() -> {
      getServiceInfo();//获取应用信息，标题等
      return true;
    }).doOnError(MLog::e).subscribe();
  }

  /**
   * Parses the page metadata from jsStr into the share fields and always runs the callback
   * afterwards, even when JSON parsing fails. An empty value skips both parsing and the callback.
   */
  public void handlerJsResult(String value, Runnable runnable) {
    try {
      if (!TextUtils.isEmpty(value)) {
          try {
              // The script result arrives JSON-encoded as a string. For example,
              // "{\"title\":\"A\"}" wrapped in quotes becomes {"title":"A"} after unescaping the
              // quotes and cutting the first and last character.
              value = value.replace("\\\"", "\"");
              value = value.substring(1, value.length() - 1);
              JSONObject jsonObject = new JSONObject(value);
              // A loading meta of 1 shows a toast and leaves all share fields unchanged. An empty
              // or missing value gives 0 through optInt's default, so the fields are filled.
              int loading = jsonObject.optInt("loading");
              if (loading != 1) {
                  wxUrl = jsonObject.optString("wxUrl");
                  if (!TextUtils.isEmpty(jsonObject.optString("title"))) {
                      title = jsonObject.optString("title");
                  }
                  if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
                      content = jsonObject.optString("description");
                  }
                  if (!TextUtils.isEmpty(jsonObject.optString("shortcutIcon"))) {
                      String shortcutIcon = jsonObject.optString("shortcutIcon");
                      if (shortcutIcon.endsWith("png") || shortcutIcon.endsWith("jpg")) {
                          imageUrl = jsonObject.optString("shortcutIcon");
                      }
                  }

                  // The page may set the audience only when the current value allows sharing and
                  // the hosting activity's intent did not pass its own shareRange extra.
                  if (shareRange != 0 && -1 != shareRange &&
                          shareRange != EXTRA_SHARE_OPT_HIDE) {
                      if ((getActivity().getIntent().getExtras() == null || !getActivity().getIntent().getExtras().containsKey("shareRange"))) {
                          shareRange = jsonObject.optInt("shareRange");
                      }
                  }
                  // For service-number pages, gaps in icon, title and content are filled from the
                  // fetched service info and the chrome client's title.
                  if (serviceNoId != null) {
                      if (TextUtils.isEmpty(imageUrl) && serviceInfo != null) {
                          imageUrl = serviceInfo.getIcon();
                      }
                      if (TextUtils.isEmpty(title) && serviceInfo != null) {
                          title = serviceInfo.getTitle();
                      }
                      if (serviceInfo != null) {
                          sharePageTitle = serviceInfo.getTitle();
                      }
                      if (TextUtils.isEmpty(content)) {
                          content = titleWeb;
                      }
                  }
                  if (TextUtils.isEmpty(title)) {
                      title = webView.getTitle();
                  }
                  /**
                   * 如果分享的是系统信息需要优先显示sharePageTitle,其他页面显示文档的title
                   * */
                  if (!(serviceNoId != null
                          && (TextUtils.isEmpty(url) || url.contains("company")))) {
                      // Unless a service-number page has an empty URL or one containing "company",
                      // the document title wins. For example, with serviceNoId null the title is
                      // reset to the page's own title even if a service title was set above.
                      title = jsonObject.optString("title");
                  }
              } else {
                  ToastUtils.showShort(getActivity(), com.branoro.news.R.string.loading);
              }
          } catch (JSONException e) {
              e.printStackTrace();
          } finally {
              // The callback runs here whether parsing succeeded or not, so the share step is not
              // skipped by bad metadata.
              runnable.run();
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
    if (item.getItemId() == com.branoro.wrap.R.id.action_more) {
      JsCallHelper.evaluate(webView, jsStr, s -> handlerJsResult(s, () -> {
        if (shareRange != -1) {
          share();
        }
      }));
      NBSActionInstrumentation.onOptionsItemSelectedExit();
      return true;
    }
    boolean handled = super.onOptionsItemSelected(item);
    NBSActionInstrumentation.onOptionsItemSelectedExit();
    return handled;
  }

  /**
   * Does nothing until moduleInfo is set. It counts the open through monitor, then on the UI
   * thread loads the bundled asset page for engineers, or the local package, or starts an update.
   */
  private void loadModule() {
    if (moduleInfo != null) {
      monitor(moduleInfo);
      runOnUiThread(() -> {
        try {
          if (isEngineer) {
            MLog.i("loadUrl start " + System.currentTimeMillis());
            if (!((Object) this instanceof View)) {
              loadUrl("file:///android_asset/com.branoro.engineer.application.ms/index.html");
            } else {
              NBSWebLoadInstrument.loadUrl((View) (Object) this,
                  "file:///android_asset/com.branoro.engineer.application.ms/index.html");
            }
          } else {
              MLog.e( "OldBuildNo=" + moduleInfo.getOldBuildNo() + ", BuildNo=" + moduleInfo.getBuildNo()  + ", Version=" + moduleInfo.getVersion());
              // The local package is used only when it is current and present. Otherwise the
              // update runs and RefreshModuleProgressEvent with state 3 later calls loadModuleWeb.
              if (!moduleInfo.isUpdatable() && iModule.isExits(moduleInfo)) {
                  MLog.i("CcsEngineerModuleWebFragment loadModuleWeb 加载本地包");
                  loadModuleWeb(moduleInfo);
              } else {
                  // Marks that the first update check has happened.
                  isFirstCheckUpdate = false;
                  MLog.i("CcsEngineerModuleWebFragment update 检查文件更新");
                  iModule.update(moduleInfo);
              }
          }
        } catch (RemoteException e) {
            MLog.e(e);
        }
      });
    }
  }

  /**
   * Logs and delegates to loadModule, which works from the moduleInfo field rather than from the
   * argument.
   */
  private void handleLoadModule(String identifier) {
    MLog.i("CcsEngineerModuleWebFragment handleLoadModule 检查文件是否存在");
    loadModule();
  }

  /**
   * Handles app-specific and external URLs and returns true when the URL was consumed. The order
   * of the checks matters, since the first matching keyword wins; any exception is logged and the
   * URL is left to the web view.
   */
  private boolean overrideUrlLoading(String value) {
      try {
          if (!TextUtils.isEmpty(value)) {
              // The keyword checks here ignore case; the tel: and sms: checks do not.
              if (value.toLowerCase().contains("mc_exit")) {
                  MLog.e("----------------------------close 1051");
                  exit();
                  return true;
              } else if (value.toLowerCase().contains("mc_open_file")) {
                  String decodeUrl = value.substring(value.indexOf("mc_open_file") + 12 + 1);
                  iAttachment.downloadFile1(decodeUrl);
                  return true;
              } else if (value.toLowerCase().contains("mc_widget_identifier")) {
                  // The plugin service extracts the URL's extras as JSON; its mc_widget_identifier
                  // value names the module opened from the main entry.
                  JSONObject jsonObject = new JSONObject(iPlugin.getUrlExtras(value));
                  WebHelper.intent(getContext()).identifier(jsonObject.optString("mc_widget_identifier")).from(From.MAIN).start();
                  return true;
              } else if (value.toLowerCase().contains("com/map/mam/apps/download")) {
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse(value));
                  startActivity(intent);
                  return true;
              } else if (value.contains("tel:")) {
                  Uri uri = Uri.parse(value);
                  Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                  startActivity(intent);
                  return true;
              } else if (value.contains("sms:")) {
                  Uri uri = Uri.parse(value);
                  Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                  startActivity(intent);
                  return true;
              } else if (value.toLowerCase().startsWith("mcwidgetidentifier:")) {
                  // For example, mcWidgetIdentifier:abc gives target abc. mcWidgetIdentifier:
                  // splits into one element, so target stays null and the URL is not consumed.
                  String[] strings = value.split(":");
                  String target = null;
                  if (strings.length >= 2) {
                      target = strings[1];
                  }
                  if (TextUtils.isEmpty(target)) {
                      return false;
                  }
                  WebHelper.intent(getContext()).identifier(target).from(From.MAIN).start();
                  JsCallHelper.evaluate(webView, "mcWidgetIdentifierSucceed('Succeed')", s -> MLog.i("mcwidgetidentifier" + s));
                  return true;
              } else {
                  // Office documents open with the matching MIME type through a VIEW intent; if no
                  // app can open them, a toast appears and the URL is still consumed.
                  final String officeFile = isOfficeFileType(value);
                  if (!TextUtils.isEmpty(officeFile)) {
                      try {
                          Intent intent = new Intent();
                          intent.setAction(Intent.ACTION_VIEW);
                          intent.setDataAndType(Uri.parse(value), officeFile);
                          startActivity(intent);
                      } catch (Exception e) {
                          ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.can_not_open_file);
                      }
                      return true;
                  } else if (isDownloadType(value)) {
                      Intent intent = new Intent();
                      intent.setAction(Intent.ACTION_VIEW);
                      intent.setData(Uri.parse(value));
                      startActivity(intent);
                      return true;
                  } else if (value.toLowerCase().contains("mc_close")) {
                      MLog.e("----------------------------close 1108");
                      return true;
                  }

                  return false;
              }
          }
      } catch (Exception e) {
          MLog.e(e);
      }
      return false;
  }

  /** A local page (no host) or the company's own host may be given the user's token. */
  private static boolean isFillInAllowed(String url) {
    String host = Uri.parse(url).getHost();
    if (TextUtils.isEmpty(host)) {
      return true;
    }
    host = host.toLowerCase(Locale.ROOT);
    return host.equals("company.example") || host.endsWith(".company.example");
  }

  /**
   * Adds credentials and resolves placeholders in a URL before navigation. Links to the company
   * host or articleDetail get sid, token and username parameters; other links only have existing
   * username or token parameters refreshed. The $-placeholders are then replaced and the result
   * passes through addFlavorTokenForWeb.
   */
  private String fillInUrl(String url) throws RemoteException {
    // A null URL skips all processing and goes straight to addFlavorTokenForWeb.
    if (url == null) return addFlavorTokenForWeb(url);
    String fillInUrl = url;
    // A substring match selects this branch, but the token and username are written only when
    // isFillInAllowed accepts the URL's host and pay mode is off.
    if (fillInUrl.contains("company.example") || fillInUrl.contains("articleDetail")) {
      //直接加access_token
        try {
        URLParser parser = new URLParser(url);
        // A sid parameter updates serviceNoId; a non-numeric value throws, and the catch below
        // keeps the URL unchanged.
        if (!TextUtils.isEmpty(parser.getParam("sid"))) {
          serviceNoId = Integer.parseInt(parser.getParam("sid"));
        }
        if (!mideaPay && isFillInAllowed(url)) {
          parser.updateParamsWithOutEncode("token", iApplication.getAccessToken());
          parser.updateParamsWithOutEncode("username", iApplication.getLastUid());
        }
          fillInUrl = parser.toStringWithOutEncode();
      } catch (Exception e) {
          MLog.e(e);
        e.printStackTrace();
      }
    } else {
      // Refreshes a username parameter that is already present with the current user id.
      if (fillInUrl.contains("username")) {
        try {
          URLParser parser = new URLParser(url);
          parser.updateParams("username", iApplication.getLastUid());
          fillInUrl = parser.toStringWithOutEncode();
        } catch (Exception e) {
        e.printStackTrace();
        }
      }
      // The token parameter is refreshed only outside pay mode, parsing the URL that may already
      // hold the new username.
      if (url.contains("token")) {
        if (!mideaPay) {
          try {
              //直接加access_token
              URLParser parser = new URLParser(fillInUrl);
              parser.updateParams("token", iApplication.getAccessToken());
              fillInUrl = parser.toStringWithOutEncode();
          } catch (Exception e) {
              e.printStackTrace();
          }
        }
      }
    }

      // Placeholders are detected in the original URL but replaced in the processed one. For
      // example, ?u=$username becomes ?u=uid1 for user uid1.
      if (url.contains("$username")) {
          fillInUrl = fillInUrl.replace("$username", iApplication.getLastUid());
      }

      if (url.contains("$mam_token")) {
          fillInUrl = fillInUrl.replace("$mam_token", iApplication.getAccessToken());
      }
      if (url.contains("$base_appkey")) {
          fillInUrl = fillInUrl.replace("$base_appkey", iApplication.getAppkey());
      }
      // An empty language falls back to zh and the value is lowercased. For example, EN turns
      // ?l=$language into ?l=en.
      if (url.contains("$language")) {
          try {
              String language = iApplication.getLanguage();
              if (TextUtils.isEmpty(language)) {
                  language = "zh";
              }
              fillInUrl = fillInUrl.replace("$language", language.toLowerCase());
          } catch (Exception e) {
              MLog.e(e);
          }
      }

      return addFlavorTokenForWeb(fillInUrl);
  }

  /**
   * True when the URL's file extension maps to one of the three archive MIME types. For example, a
   * link ending in .apk maps to the package-archive type and opens externally.
   */
  public static boolean isDownloadType(String url) {
    String[] typeList = {"application/vnd.android.package-archive",//apk
        "application/vnd.android",
        "application/zip",
    };
    String fileType = MimeTypeMap.getFileExtensionFromUrl(url);
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
    for (int i = 0; i < 3; i++) {
      if (TextUtils.equals(typeList[i], mimeType)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the MIME type when the extension maps to one of the four document types, otherwise
   * null. For example, /files/a.pdf returns application/pdf.
   */
  public static String isOfficeFileType(String url) {
    String[] typeList = {"application/pdf",//pdf
        "application/msword", //doc
        "application/vnd.ms-powerpoint",//ppt
        "application/vnd.ms-excel" //xls
    };
    String fileType = MimeTypeMap.getFileExtensionFromUrl(url);
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
    for (int i = 0; i < 4; i++) {
      if (TextUtils.equals(typeList[i], mimeType)) {
        return mimeType;
      }
    }
    return null;
  }

  /**
   * Counts the open, then loads the module's page on the UI thread; a null moduleInfo does
   * nothing.
   */
  private void loadModuleWeb(ModuleInfo moduleInfo) {
      if (moduleInfo != null) {
          monitor(moduleInfo);
          runOnUiThread(() -> loadModuleWebInit(moduleInfo.getIdentifier()));
      }
  }

  /**
   * Increments the module's open count through the service, counting 0 if that call fails, then
   * reports a login action whose last flag is true for the first open (count 1 or less).
   */
  private void monitor(ModuleInfo moduleInfo) {
    Observable.fromCallable(() -> {
      try {
        return iModule.increaseCount(moduleInfo);
      } catch (Exception e) {
        return 0;
      }
    }).subscribe(count -> {
      try {
        iMop.h5Action("login", moduleInfo.getIdentifier(), moduleInfo.getName(), moduleInfo.getVersion(), count <= 1);
      } catch (Exception e) {
        MLog.e(e);
      }
    });
  }

  /**
   * Loads the page only when the module package exists. The file URL comes from the module service
   * using identifier and h5File.
   */
  private void loadModuleWebInit(String identifier) {
      try {
          if (moduleInfo != null && iModule.isExits(moduleInfo)) {
              try {
                  MLog.i("CcsEngineerModuleWebFragment loadUrl 开始加载");
                  String url = WebAidlManger.getInterface().getIModule().getSDFile2(identifier, h5File);
                if (!((Object) this instanceof View)) {
                  loadUrl(url);
                } else {
                  NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
                }
              } catch (Exception e) {
                  MLog.e("CcsEngineerModuleWebFragment 加载错误" + e.getMessage());
              }
              // Set once the package exists, whether or not the load above threw.
              isLoad = true;
          } else {
              MLog.e("CcsEngineerModuleWebFragment 本地包不存在");
              MLog.e( "----------------------------close 1024");
          }
      } catch (Exception e) {
          MLog.e("CcsEngineerModuleWebFragment 加载错误" + e.getMessage());
      }
  }


  /**
   * Fetches service info only for a positive serviceNoId. The callback stores it and shows its
   * title in the toolbar on the UI thread, since callbacks from the service arrive off the main
   * thread.
   */
  public void getServiceInfo() throws RemoteException {
    if ((serviceNoId != null && serviceNoId > 0)) {
      iServiceNo.fetchSubscribe(serviceNoId, new IGetServiceInfoCallBack.Stub() {
        @Override
        public void callBack(ServiceInfo item) throws RemoteException {
          serviceInfo = item;
          if (serviceInfo != null) {
            sharePageTitle = serviceInfo.getTitle();
            runOnUiThread(() -> {
              toolbar.setTitle(sharePageTitle);
              if (!TextUtils.isEmpty(sharePageTitle)) {
                toolbar.setVisibility(View.VISIBLE);
              }
            });
          }
        }
      });
    }
  }

  /**
   * Swaps the live access token in a URL for the $mam_token placeholder, which fillInUrl fills
   * back in when the link is loaded. With no token or on a service error the URL is returned as
   * is.
   */
  private String removeToken(String url) {
    try {
      String token = iApplication.getAccessToken();
      if (TextUtils.isEmpty(token)) {
        return url;
      }
      return url.replace(token, "$mam_token");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return url;
  }

  /**
   * Packs the share fields into a bundle for the share sheet and shows a centered custom toast
   * when sharing completes.
   */
  private void share() {
    Bundle bundle = new Bundle();
    bundle.putString("title", title);
    bundle.putString("content", content);
    bundle.putString("url", removeToken(url));
    bundle.putString("imageUrl", imageUrl);
      bundle.putString("wxUrl", wxUrl);
    bundle.putString("sid", "" + serviceNoId);
    bundle.putString("sharePageTitle", sharePageTitle);
    bundle.putInt("shareRange", shareRange);
    try {
      // The web view's current URL overrides the url field stored above; if reading it throws, the
      // field's value stays.
      bundle.putString("url", removeToken(webView.getUrl()));
    } catch (Exception e) {
    }
    MCShareFragment.Companion.newInstance(bundle).listener(() -> {
      // Toast with gravity
      View view = getLayoutInflater().inflate(com.branoro.connect.R.layout.mc_share_result, null);
      Toast toast = new Toast(getContext());
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setView(view);
      toast.show();
    }).show(getChildFragmentManager());
  }

  /**
   * Shows the retry button and the message only while the page is still loading.
   */
  private void reLoadWebView(final String msg) {
    if (isLoading == true) {
      re_loading_btn.setVisibility(View.VISIBLE);
      loading_tv.setText(msg);
    }
  }

  /**
   * Listens for download-complete broadcasts so finished attachment downloads are checked through
   * the attachment service; onDestroy unregisters it.
   */
  private void registerAttachmentReceiver() {
    // 注册广播监听下载事件
    attachmentReceiver = new CcsModuleWebFragment.AttachmentBroadcastReceiver(iAttachment);
    getActivity().registerReceiver(attachmentReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }

  @Override
  public void fragmentResume() {
    if (!TextUtils.isEmpty(identifier)) {
      EventBus.getDefault().post(new WebViewOnResumeEvent(identifier));
    }
    if (!TextUtils.isEmpty(mH5CallbackFunction)) {
      JsCallHelper.evaluate(webView, mH5CallbackFunction, s -> {
        MLog.d("H5CallbackFunction callback");
      });
      mH5CallbackFunction = null;
    }
  }


  public void exit() {
    MLog.e("----------------------------close 1272");
  }

  /**
   * Opens the login screen before telling the application service to log out; a RemoteException is
   * only logged.
   */
  public void logout() {
    try {
      LoginActivity.intent(getContext()).start();
      iApplication.logout();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    MLog.e("----------------------------close 1257");
  }

  @NotNull
  @Override
  public String getIdentifier() {
    return identifier;
  }

  @NotNull
  @Override
  public CoordinatorLayout getCoordinatorLayout() {
    return drag_layout;
  }

  @Override
  public void goBack() {
      // 执行回退
      runOnUiThread(() -> {
          if (!appView.backHistory()) {
            MLog.e("----------------------------close 1244");
            exit();
          }
      });
  }

  @Override
  public void onDestroy() {
    MLog.v(MideaCordovaFragment.TAG, "onDestroy");
    if (iModule != null) {
      try {
        iModule.refreshModule(moduleInfo);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    try {
      // The listener unregisters itself after binding, so this only applies when the service never
      // connected.
      if (serviceConnectListener != null && EventBus.getDefault().isRegistered(serviceConnectListener)) {
        EventBus.getDefault().unregister(serviceConnectListener);
      }
      if (attachmentReceiver != null) {
        getActivity().unregisterReceiver(attachmentReceiver);
      }
      if (iPlugin != null) {
        iPlugin.shakeStop();
      }
      if (iMap != null) {
        iMap.stopUpdatingLocation();
      }
    } catch (Exception e) {
        MLog.e(e);
    }
    try {
      // Detaches the web view from the layout before handleDestroy tears it down; nulling appView
      // keeps the location handler from using it afterwards.
      container.removeAllViews();
      if (this.appView != null) {
        this.appView.handleDestroy();
        this.appView = null;
      }
    } catch (Exception e) {
        MLog.e(e);
    } finally {
      super.onDestroy();
    }
  }

  @Override
  public void onReceivedError(int errorCode, String description, String failingUrl) {
    super.onReceivedError(errorCode, description, failingUrl);
  }

  @Override
  public void setFrom(boolean isHiddenTitle) {
    if (from == From.WEB || from == From.WEB_NO_TITLE) {
      if (isHiddenTitle) {
        from = From.WEB_NO_TITLE;
      } else {
        from = From.WEB;
      }
    }
  }

  @Override
  public void showFloat() {
      runOnUiThread(()->goback_iv.setVisibility(View.VISIBLE));
  }

  @Override
  public void hideFloat() {
      runOnUiThread(()->goback_iv.setVisibility(View.GONE));
  }

  @Override
  public void showTitle() {
    toolbar.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideTitle() {
    toolbar.setVisibility(View.GONE);
  }

  @Override
  public void evaluateJavascript(String functionCallFormat, ValueCallback<String> resultCallback) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(functionCallFormat, resultCallback);
    } else {
      String url = "javascript:" + functionCallFormat;
      if (!(webView instanceof View)) {
        webView.loadUrl(url);
      } else {
        NBSWebLoadInstrument.loadUrl((View) webView, url);
      }
    }
  }

  @Override
  public WebView getWebView() {
    return webView;
  }


  /**
   * On download completion, checks the download id with the attachment service and queries its
   * status only when the id is valid. A missing id extra reads as 0.
   */
  public static class AttachmentBroadcastReceiver extends BroadcastReceiver {
    public IAttachment mIAttachment;

    public AttachmentBroadcastReceiver(IAttachment iAttachment) {
      mIAttachment = iAttachment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (mIAttachment.isValidDownloadId(downloadId)) {
          mIAttachment.queryDownloadStatus(downloadId);
        }
      } catch (RemoteException e) {
          MLog.e(e);
      }
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(RefreshModuleChangeEvent event) {
    if (TextUtils.isEmpty(identifier) || moduleInfo == null) {
      identifier = "com.branoro.engineer.oaiamModule.ms";
      try {
        moduleInfo = ModuleDao.getInstance(ConnectApplication.getInstance())
            .queryForIdentifier(identifier);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    if (moduleInfo != null && event.getModule() != null) {
      if (moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
        openLoading();
        loading_img.setVisibility(View.VISIBLE);
        Glide.with(loading_img.getContext()).load(com.branoro.connect.R.drawable.mc_out_ccs_loading).into(loading_img);
        loading_tv.setVisibility(View.VISIBLE);
        loading_tv.setText("努力加载中...");
        handleLoadModule(moduleInfo.getIdentifier());
      }
    }
  }

  /**
   * Covers the page with the loading overlay only when the web view is currently visible, so
   * repeated calls do nothing.
   */
  public void openLoading() {
    if (webView.getVisibility() == View.VISIBLE) {
      webView.setVisibility(View.INVISIBLE);
      loading_bg.setVisibility(View.VISIBLE);
      container.setVisibility(View.INVISIBLE);
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(RefreshModuleProgressEvent event) {
    MLog.i("CcsEngineerModuleWebFragment RefreshModuleProgressEvent:" + event.getState());
    if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModuleId())) {
      // With the quick-enter flag, state 3 also reveals the view before loading, and unknown
      // states put the overlay back.
      if (BuildConfigHelper.fH5QuickEnter()) {
        if (event.getState() == 3) {
          loading_tv.setText("安装成功...");
          closeLoading();
          loadModuleWeb(moduleInfo);
        } else if (event.getState() == 2) {
          loading_tv.setVisibility(View.VISIBLE);
          loading_tv.setText("安装中...");
        } else if (event.getState() == 6) {
          loading_tv.setVisibility(View.VISIBLE);
        } else if (event.getState() == 1) {
          loading_tv.setVisibility(View.VISIBLE);
        } else {
          openLoading();
          loading_tv.setVisibility(View.VISIBLE);
          MLog.i("CcsEngineerModuleWebFragment RefreshModuleProgressEvent:Progress=" + event.getProgress());
          // A negative progress shows the generic loading text. For example, progress 40 shows the
          // percentage text with 40.
          if (event.getProgress() >= 0) {
            loading_tv.setText("已加载" + event.getProgress() + "%");
          } else {
            loading_tv.setText("加载中...");
          }
        }
      } else {
        // Without the quick-enter flag, state 1 falls through to the progress text branch, and
        // state 3 loads the page while the overlay stays until page finish.
        if(event.getState() == 3){
          loading_tv.setText("安装成功...");
          loadModuleWeb(moduleInfo);
        }else if(event.getState() == 2){
          loading_tv.setVisibility(View.VISIBLE);
          loading_tv.setText("安装中...");
        }else if(event.getState() == 6){
          loading_tv.setVisibility(View.VISIBLE);
        }else {
          loading_tv.setVisibility(View.VISIBLE);
          if (event.getProgress() >= 0) {
            loading_tv.setText("已加载" + event.getProgress() + "%");
          } else {
            loading_tv.setText("加载中...");
          }
        }
      }
    }

  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(RefreshModuleFailEvent event) {
    if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
      re_loading_btn.setVisibility(View.VISIBLE);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UpdatingMapLocationEvent event) {
      MLog.d("locationing CcsEngineerModuleWebFragment onEvent UpdatingMapLocationEvent " + AppUtil.getProcessName());
    if (event != null) {
      if (appView != null) {
          appView.sendJavascript("javascript:mideaUpdateLocation(" + event.getJsonObject() + ")");
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(RefreshWebEvent event) {
    try {
      webView.reload();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AidlKickedEvent event) {
    MLog.e("----------------------------close 1389");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AidlAppBackGroundEvent event) {
      MLog.d(MideaCordovaFragment.TAG, "AidlAppBackGroundEvent");
      String url = ModuleHelper.getBackgroundScript(event);
      if (!(webView instanceof View)) {
        webView.loadUrl(url);
      } else {
        NBSWebLoadInstrument.loadUrl((View) webView, url);
      }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(OpenWebviewEvent event) {
    closeLoading();
  }

  @Override
  public void onStart() {
    NBSFragmentSession.fragmentStartBegin(this);
    super.onStart();
    NBSFragmentSession.fragmentStartEnd(this);
  }

  @Override
  public void onResume() {
    NBSFragmentSession.fragmentResumeBegin(this);
    super.onResume();
    NBSFragmentSession.fragmentResumeEnd(this);
  }

  @McAspect
  private String addFlavorTokenForWeb(String url) {
      return url;
  }

  @McAspect
  private void addFlavorCookieForWebRequest(WebView view, String url) {

  }
}
