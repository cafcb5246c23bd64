/*
 * Shows chat images full screen in a swipeable pager, either one message passed in the intent or
 * every image found in a session's stored messages, with rich-text messages split into one page
 * per embedded image. onCreate reads the extras, builds the action sheet and listeners, then
 * handleImageData loads the list off the main thread and installs an ImageAdapter whose pages load
 * thumbnails first. The "more" button or a long press opens the sheet: forward, save to gallery,
 * favorite, and a QR entry added only after a code is decoded in the current image. Download
 * events and checkOriginal drive the original-image button. Shared-element transitions link each
 * page to the screen that opened it, both on entry and on exit.
 */
package com.drarezo.session.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.Result;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.favorites.Favorites;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.im.provider.ImProvider;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.session.widget.DismissFrameLayout;
import com.drarezo.session.widget.biv.loader.ImageOptions;
import com.drarezo.session.widget.biv.view.BigImageView;
import com.drarezo.util.FileUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ViewUtils;
import com.drarezo.widget.McButton;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.glide.ImImageTextDrawable;
import com.branoro.glide.McUri;
import com.branoro.glide.model.IMUriLoader;
import com.branoro.utils.GalleryUtil;
import com.branoro.widget.watermark.WaterContainer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.chat.util.WaterMarkBuilder;
import com.drarezo.util.RxBus;
import app.display.StatusBarHelper;
import app.imageviewer.BigImageLoaderConfig;
import app.imageviewer.loader.BigImageLoader;
import app.imageviewer.loader.glide.GlideBigImageLoader;
import app.imageviewer.loader.glide.GlideViewFactory;
import app.qrcode.QrDecoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class ImageViewerActivity extends McBaseActivity {
    /**
     * Intent keys. PATH_EXTRA carries a URI whose "id" query parameter picks the start page;
     * START_SHARE_ELEMENT_EXTRA is matched against file keys when loading and is sent back on exit
     * together with END_SHARE_ELEMENT_EXTRA.
     */
    public static final String PATH_EXTRA = "path";
    public static final String MSG_EXTRA = "msg";
    public static final String NON_TRACE_MODE_EXTRA = "non_trace_mode";
    public static final String SID_EXTRA = "sid";
    public static final String START_SHARE_ELEMENT_EXTRA = "start_share_element_id";
    public static final String END_SHARE_ELEMENT_EXTRA = "end_share_element_id";
    /**
     * Defaults to true when absent, so only callers that put false (the single-message
     * previewImage variants) hide the favorite action.
     */
    public static final String CAN_FAV_EXTRA = "fav";

    /**
     * Backed by the live options list, so adding or removing entries must be followed by a notify
     * call or a new sheet to become visible.
     */
    public McActionSheet.ListAdapter<ActionOption> actionSheetAdapter;
    /**
     * Held only so options.remove can find the QR entry; removal works through ActionOption.equals
     * on the title resource, not through object identity.
     */
    public ActionOption qrCodeOption;
    @BindView(R.id.pager_number)
    public TextView pagerNumber;
    @BindView(com.branoro.out.css.R.id.viewpager)
    public ViewPager viewPager;
    @BindView(com.exmidea.R.id.container)
    public View container;
    @BindView(R.id.download_btn)
    public McButton downloadBtn;
    @BindView(com.branoro.out.css.R.id.more_btn)
    public ImageView moreBtn;
    @BindView(R.id.non_track_tips)
    public TextView nonTrackTips;
    public String shareElementExtra;
    public String sid;
    public String originPath;
    /**
     * Non-null only when a single message was passed in; it then replaces the session query and
     * enables the non-trace checks in instantiateItem and updateNonTrackMessage.
     */
    public IMMessage message;
    public boolean isNonTraceMode = false;
    /**
     * Index of the page to open on; handleImageData sets it while loading, and it is compared
     * later to decide which page starts the enter transition and whether the exit transition needs
     * remapping.
     */
    public int currentPosition;
    /**
     * Black background of the container, faded by the dismiss gesture through its alpha (0 to
     * ALPHA_MAX).
     */
    public ColorDrawable colorDrawable;
    public int ALPHA_MAX = 255;
    /**
     * Action sheet entries; filled in onCreate from access checks, with the QR entry added and
     * removed per sheet opening.
     */
    public ArrayList<ActionOption> options = new ArrayList<ActionOption>();

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public boolean disableConvertActivityFromTranslucent() {
        return true;
    }

    @Override
    public void initStatusBar() {
        // The existing UI flags are ORed with the hide-navigation layout flag so the flags set by
        // the helpers above are kept.
        StatusBarHelper.applyStatusBarStyle(this);
        StatusBarHelper.applyStatusBarColor(this);
        ViewUtils.setFullScreen(this, true);
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Shared by every page's DismissFrameLayout: dragging fades the background and chrome, a
     * cancelled drag restores them, and a completed drag closes with the reverse transition.
     */
    public DismissFrameLayout.OnDismissListener onDismissListener = new DismissFrameLayout.OnDismissListener() {
        @Override
        public void onCancel() {
            colorDrawable.setAlpha(ALPHA_MAX);
            pagerNumber.setAlpha(ALPHA_MAX);
            moreBtn.setAlpha(1.0f);
        }

        @Override
        public void onDismiss() {
            ActivityCompat.finishAfterTransition(getActivity());
        }

        @Override
        public void onDismissProgress(float percent) {
            // Fades by the remaining fraction: percent 0.3 gives v 0.7, background alpha (int)(255
            // × 0.7) = 178, and pager number and more button at 0.7.
            if (percent > 0) {
                float v = 1.0f - percent;
                float barAlpha = Math.min(1, v);
                colorDrawable.setAlpha((int) (ALPHA_MAX * barAlpha));
                pagerNumber.setAlpha(barAlpha);
                moreBtn.setAlpha(barAlpha);
            }
        }
    };
    /**
     * Set in onCreate to open the action sheet; the adapter attaches it to every page's image
     * view.
     */
    public View.OnLongClickListener onLongClickListener;


    /**
     * Passes the result that detectQrCode stored; when nothing was decoded the QR entry is never
     * listed, so this is only reached after a successful decode.
     */
    private void analyzeQrCode() {

        if (qrResult != null) {
            new MideaScanCallback(this).onAnalyzeSuccess(null, qrResult);
        }
    }

    // 当前图片识别出的二维码
    public Result qrResult = null;
    /**
     * Disposed when the action sheet closes so a slow image fetch or decode started for that sheet
     * stops adding entries.
     */
    public Disposable qrCodeDisposable;


    /**
     * Action sheet entry identified by its string resource id; equals compares only that id, so a
     * fresh instance matches an existing entry with the same title.
     */
    public class ActionOption {

        public int titleResId;

        public ActionOption(int titleResId) {
            this.titleResId = titleResId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ActionOption) {
                return ((ActionOption) obj).titleResId == this.titleResId;
            }
            return false;
        }

        @Override
        public String toString() {
            // Resolves the title resource to localized text, giving the entry's readable label.
            return getString(titleResId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // Shared-element enter transitions exist only from API 21, so older devices skip setting
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.subsampling_scale_image_transition);
            getWindow().setSharedElementEnterTransition(transition);
        }
        // The big-image loader has to be set up before any BigImageView page is created in
        // handleImageData's callback.
        BigImageLoaderConfig.initialize(GlideBigImageLoader.with(getApplicationContext()));
        Glide.with(getApplicationContext()).resumeRequests();
        // Extras are read before the layout and before handleImageData, which depends on sid,
        // originPath, message and the non-trace flag.
        getExtras();
        setContentView(R.layout.p_session_activity_image_viewer);
        // Binds the annotated view fields; every view access below depends on it.
        ButterKnife.bind(this);
        colorDrawable = new ColorDrawable(Color.BLACK);
        ViewCompat.setBackground(container, colorDrawable);
        if (UserAppAccess.hasImageAccess()) {
            options.add(new ActionOption(R.string.photo_view_action_more_transfer));
        }
        if (UserAppAccess.hasImageSaveAccess()) {
            options.add(new ActionOption(R.string.photo_view_action_more_save));
        }
        if (getIntent().getBooleanExtra(CAN_FAV_EXTRA, true)) {
            options.add(new ActionOption(R.string.photo_view_action_more_star));
        }
        actionSheetAdapter = new McActionSheet.ListAdapter<>(options);
        // Dispatch is by title resource id, so each entry's behaviour comes from its title; the
        // sheet is dismissed first in every case.
        actionSheetAdapter.setOnItemClickListener((sheet, holder, data) -> {
            sheet.dismiss();
            switch (data.titleResId) {
                case R.string.photo_view_action_more_save:
                    // Saving goes ahead at once when storage write permission is held; otherwise
                    // it waits for the runtime request and does nothing if it is refused.
                    if (PermissionChecker.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        saveToLocal();
                    } else {
                        new RxPermissions(getActivity()).request(WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                            if (granted) {
                                saveToLocal();
                            }
                        }, MLog::e);
                    }
                    break;
                case R.string.photo_view_action_more_qr:
                    analyzeQrCode();
                    break;
                case R.string.photo_view_action_more_star:
                    addFav();
                    break;

                case R.string.photo_view_action_more_transfer:
                    transfer();
                    break;
            }
        });
        qrCodeOption = new ActionOption(R.string.photo_view_action_more_qr);
        // Each opening first drops the QR entry left from the last image, then starts decoding the
        // current one; the entry reappears only if decoding succeeds while this sheet is open.
        moreBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            options.remove(qrCodeOption);
            detectQrCode();
            McActionSheet actionSheet = new McActionSheet.Builder()
                    .setAdapter(actionSheetAdapter)
                    .build();
            actionSheet.setOnDismissListener(dialog -> {
                if (qrCodeDisposable != null) {
                    qrCodeDisposable.dispose();
                }
            });
            actionSheet.show(getSupportFragmentManager());
            NBSActionInstrumentation.onClickEventExit();
        });
        // A long press on a page behaves exactly like tapping the more button.
        onLongClickListener = v -> {
            moreBtn.performClick();
            return true;
        };
        // Kept as a field so handleImageData can call onPageSelected(0) by hand when the pager
        // starts on the first page.
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

            // Holds the original-file check for the page last selected, so a result for an earlier
            // page cannot change the button after a later selection.
            public Disposable pageDisposable;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows a one-based counter, e.g. position 2 of 10 gives "3/10".
                pagerNumber.setText((position + 1) + "/" + viewPager.getAdapter().getCount());
                IMMessage msg = ((ImageAdapter) viewPager.getAdapter()).getMessage(position);
                // Resets the button label to the size of the selected message's file before
                // checkOriginal decides whether to show it.
                downloadBtn.setText(String.format(getString(R.string.check_origin_photo_tip), FileUtils.byte2FitMemorySize(ImMessageFileHelper.elementFile(msg).fSize)));
                if (pageDisposable != null && !pageDisposable.isDisposed()) {
                    pageDisposable.dispose();
                }
                pageDisposable = checkOriginal(msg);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(mOnPageChangeListener);
        // Loads the original of the current page in place instead of rebuilding the pager.
        downloadBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            ImageAdapter adapter = (ImageAdapter) viewPager.getAdapter();
            IMMessage msg = adapter.getMessage(viewPager.getCurrentItem());
            //去掉缩略图标记，重新加载原图
            removeThumTag(msg);
            // Queues the message and triggers getItemPosition on every live page, which reloads
            // the matching one.
            adapter.refreshMessage(msg);
            NBSActionInstrumentation.onClickEventExit();
        });

        // Whenever the observer fires and watermarking is on, the pager is wrapped in a watermark
        // container; saveToLocal later reads the same watermark drawable back from the pager.
        UserAppAccess.addObserver(getLifecycle(), () -> {
            if (UserAppAccess.hasImageWaterMark()) {
                WaterContainer.wrap(viewPager, WaterMarkBuilder.buildImageWaterMark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName()));
            }
        });
        handleImageData();
        // Tracks file downloads for the original-image button; only events whose tagged message
        // has thumbnail level 0 and the same mid as the current page are shown.
        RxBus.Companion.getDefault().toObservable(IMFileEvent.class).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(event -> {
            IMMessage o = (IMMessage) event.getRequest().getTag();
            if (o != null && getThumLevel(o) == 0) {
                IMMessage msg = ((ImageAdapter) viewPager.getAdapter()).getMessage(viewPager.getCurrentItem());
                if (TextUtils.equals(msg.getMid(), o.getMid())) {
                    switch (event.getState()) {
                        case PRE:
                            downloadBtn.setText("0%");
                            break;
                        case ERROR:
                            downloadBtn.setText(String.format(getString(R.string.check_origin_photo_tip), FileUtils.byte2FitMemorySize(ImMessageFileHelper.elementFile(msg).fSize)));
                            break;
                        case DONE:
                            downloadBtn.setVisibility(View.GONE);
                            break;
                        case PROCESS:
                            // Progress is a fraction, so 0.42 shows "42%".
                            downloadBtn.setText(((int) (event.getImFileTask().getProcess() * 100)) + "%");
                            break;
                    }
                }
            }
        }, MLog::e);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Adds the current page's message to favorites, labelled by the "name" extra that the session
     * previewImage variants copy from the caller.
     */
    private void addFav() {
        Observable.fromCallable(() -> {
            ImageAdapter adapter = (ImageAdapter) viewPager.getAdapter();
            return adapter.getMessage(viewPager.getCurrentItem());
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(msg -> Favorites.Companion.getInstance(getContext()).addFavoriteMessages(ImageViewerActivity.this, getIntent().getStringExtra("name"), null, msg), MLog::e);
    }

    /**
     * Runs every 500 ms in non-trace mode: the tip is hidden first, then shown with the remaining
     * time for read state 1, while read state 2 closes the viewer with no animation.
     */
    @SuppressLint("SetTextI18n")
    private void updateNonTrackMessage() {
        nonTrackTips.setVisibility(View.GONE);

        if (this.message == null) return;
        int remainingTime = NonTraceManager.Companion.get().remainingTime(this.message.getMid());
        switch (NonTraceManagerKt.getReadState(remainingTime)) {
            case 1:
                nonTrackTips.setText(Integer.toString(remainingTime));
                nonTrackTips.setVisibility(View.VISIBLE);
                break;
            case 2:
                finish();
                this.overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Reads the current message off the main thread, then opens the contact chooser on the main
     * thread to forward that one message as a single choice.
     */
    private void transfer() {
        Observable.fromCallable(() -> {
            ImageAdapter adapter = (ImageAdapter) viewPager.getAdapter();
            return adapter.getMessage(viewPager.getCurrentItem());
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        it -> ChooseActivity
                                .intent(getActivity())
                                .type(0)
                                .forwardMode(true)
                                .messages(Collections.singletonList(it))
                                .multiChoice(false)
                                .start()
                        , MLog::e
                );
    }

    /**
     * Builds the page list and starting position, then installs the adapter on the main thread.
     * Without a passed message every image and rich-text message of the session is queried in
     * timestamp order; with one, it is the only page and keeps thumbnail level 0, so its original
     * loads directly.
     */
    private void handleImageData() {
        Observable<List<IMMessage>> listObservable;
        if (message == null) {
            listObservable = Observable.fromCallable(() -> {
                Uri uri = Uri.parse("content://" + ImProvider.getAuthority(getContext()) + "/message");
                String[] selectionArgs = new String[]{sid};
                ArrayList<IMMessage> images = new ArrayList<>();
                // Rows with a delivery state of 3 are left out.
                try (Cursor cursor = getContentResolver().query(uri, null, "type =1 AND (subtype=8 OR subtype = 11) AND msgDeliveryState <>3  AND sid = ? ", selectionArgs, "timestamp ")) {
                    if (cursor != null && cursor.moveToFirst()) {
                        // A missing or unparsable "id" leaves originId at 0, and currentPosition
                        // then stays at its earlier value unless the share-element match below
                        // sets it.
                        int originId = 0;
                        try {
                            Uri originUri = Uri.parse(originPath);
                            originId = Integer.valueOf(originUri.getQueryParameter("id"));
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                        do {
                            IMMessage msg = ImProvider.parseCursor(cursor, new IMMessage());
                            if (originId == msg.getId()) {
                                // Recorded before the add, so for a rich-text message this points
                                // at its first embedded image.
                                currentPosition = images.size();
                            }
                            if (msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                                msg.serial();
                                // Each embedded image becomes its own image message; the mid
                                // suffix is the element index among all elements, e.g. mid "abc"
                                // with an image at element 1 becomes "abc#1", so pages stay
                                // distinct in pendingRefresh and download events.
                                for (int i = 0; i < msg.getElementContents().size(); i++) {
                                    IMMessage.ElementRichText richText = msg.getElementContents().get(i);
                                    if (TextUtils.equals(richText.type, "image")) {
                                        IMMessage newMsg = msg.deepClone();
                                        newMsg.setSubType(MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue());
                                        newMsg.setBody(richText.toString());
                                        newMsg.setElementContents(null);
                                        newMsg.setMid(newMsg.getMid() + "#" + i);
                                        // Called for its side effect on the clone, which now has
                                        // the image body set above.
                                        ImMessageFileHelper.elementFile(newMsg);
                                        // Queried pages open as thumbnails; the original loads
                                        // only when the download button clears this level.
                                        addThumLevel(newMsg, 1);
                                        images.add(newMsg);
                                        // A match on the tapped view's task id or file key
                                        // overrides the id match, so the exact embedded image
                                        // opened is the one shown.
                                        if (shareElementExtra != null &&
                                                ((richText.taskId != null && shareElementExtra.contains(richText.taskId)) ||
                                                        (richText.fileKey != null && shareElementExtra.contains(richText.fileKey)))) {
                                            currentPosition = images.size() - 1;
                                        }
                                    }
                                }
                            } else {
                                addThumLevel(msg, 1);
                                images.add(msg);
                            }
                        } while (cursor.moveToNext());
                    }
                }

                return images;
            });
        } else {
            listObservable = Observable.just(Collections.singletonList(message));
        }

        listObservable.subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(images -> {
                    ImageAdapter imageAdapter = new ImageAdapter(images, onDismissListener);
                    imageAdapter.itemLongClickListener = onLongClickListener;
                    // Positions 0 and 1 are built eagerly by setAdapter, so loading is switched on
                    // before it when any of them stays next to the start page; for a later start,
                    // loading waits until after setAdapter so the pages built for position 0 do
                    // not fetch images that are about to be discarded.
                    if (currentPosition <= 2 * viewPager.getOffscreenPageLimit()) {
                        imageAdapter.setLoadEnabled(true);
                    }
                    viewPager.setAdapter(imageAdapter);
                    imageAdapter.setLoadEnabled(true);
                    // When loading was off during setAdapter, this is the step that builds and
                    // loads the start page and its neighbours.
                    viewPager.setCurrentItem(currentPosition);
                    if (images.size() > 0) pagerNumber.setVisibility(View.VISIBLE);
                    if (images.size() > 0) moreBtn.setVisibility(View.VISIBLE);

                    //无痕模式下隐藏页码与更多按钮
                    if (isNonTraceMode) {
                        pagerNumber.setVisibility(View.GONE);
                        moreBtn.setVisibility(View.GONE);
                        nonTrackTips.setVisibility(View.VISIBLE);
                    }

                    // Selecting item 0 on a new adapter fires no page-selected callback because it
                    // is already current, so the counter, button label and original check are run
                    // by hand.
                    if (currentPosition == 0) {
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onPageSelected(0);
                        }
                    }
                }, MLog::e);

        // Polling starts as soon as the list is requested, without waiting for the adapter.
        if (isNonTraceMode) {
            startTimer();
        }
    }

    /**
     * Checks off the main thread whether the original file for the message's key is available and
     * hides the download button if so; the returned Disposable lets the page listener cancel a
     * stale check.
     */
    private Disposable checkOriginal(IMMessage message) {
        return Observable.just(getFileKey(message))
                .map(ImMessageFileHelper::isOk)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    if (it) {
                        downloadBtn.setVisibility(View.GONE);
                    } else {
                        downloadBtn.setVisibility(View.VISIBLE);
                    }
                }, MLog::e);
    }

    public ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Each page is a DismissFrameLayout tagged with its message, holding a BigImageView at child 0
     * and a centered progress bar.
     */
    @NBSInstrumented
    public class ImageAdapter extends PagerAdapter {
        public List<IMMessage> messages;
        /**
         * mid to message awaiting a reload; an entry is set to null once its page has been
         * reloaded, so later notifications skip it.
         */
        public HashMap<String, IMMessage> pendingRefresh;
        public DismissFrameLayout.OnDismissListener dismissListener;
        /**
         * While false, loadImage does nothing and instantiateItem shows no hidden-message
         * placeholder, so pages built then stay empty until rebuilt.
         */
        public boolean loadEnabled = false;
        public View.OnLongClickListener itemLongClickListener;

        public ImageAdapter(@NonNull List<IMMessage> images, DismissFrameLayout.OnDismissListener dismissListener) {
            this.messages = images;
            this.dismissListener = dismissListener;
            pendingRefresh = new HashMap<>();
        }

        public List<IMMessage> getMessages() {
            return messages;
        }

        @NonNull
        public IMMessage getMessage(int position) {
            return messages.get(position);
        }

        /**
         * notifyDataSetChanged makes the pager call getItemPosition for each live page, where the
         * reload happens.
         */
        public void refreshMessage(IMMessage message) {
            pendingRefresh.put(message.getMid(), message);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        public void setLoadEnabled(boolean loadEnabled) {
            this.loadEnabled = loadEnabled;
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        /**
         * Reloads a page in place when its message is queued in pendingRefresh; it returns the
         * superclass result so the page view is kept instead of being destroyed and recreated.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            if (object instanceof DismissFrameLayout) {
                View view = (View) object;
                if (view.getTag() instanceof IMMessage) {
                    DismissFrameLayout dismissFrameLayout = (DismissFrameLayout) object;
                    IMMessage msg = (IMMessage) dismissFrameLayout.getTag();
                    IMMessage pendingMsg = pendingRefresh.get(msg.getMid());
                    if (pendingMsg != null) {
                        pendingRefresh.put(msg.getMid(), null);
                        // Child 0 is the image view because instantiateItem adds it before the
                        // progress bar.
                        BigImageView imageView = (BigImageView) dismissFrameLayout.getChildAt(0);
                        loadImage(imageView, msg);
                    }
                }
            }
            return super.getItemPosition(object);
        }

        /**
         * Builds the image URI from the cached message path: thumbnail pages get the thumbnail
         * option and the viewer's timestamp parameter, and every URI ends with thum, e.g. level 1
         * gives "...?timestamp=<t>&thum=1" and an original gives "...?thum=0".
         */
        private void loadImage(BigImageView imageView, IMMessage message) {
            if (!loadEnabled) return;
            ImageOptions options = new ImageOptions();
            options.set(IMUriLoader.TAG, message);
            options.set(IMUriLoader.MSG, message);
            Uri uri = Uri.parse(getMsgPath(message));
            Uri.Builder builder = uri.buildUpon();
            int thumLevel = getThumLevel(message);
            if (thumLevel != 0) {
                options.set(IMUriLoader.THUM, thumLevel);
                builder.appendQueryParameter("timestamp", String.valueOf(timestamp));
            }

            builder.appendQueryParameter("thum", String.valueOf(thumLevel));
            imageView.showImage(builder.build(), options);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            IMMessage imMessage = getMessage(position);
            return getString(R.string.p_session_recycler_image_transition_name, imMessage.getId(), getFileKey(imMessage));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            DismissFrameLayout frameLayout = new DismissFrameLayout(container.getContext());
            frameLayout.setDismissListener(dismissListener);
            frameLayout.setLayoutParams(new ViewPager.LayoutParams());
            // The progress bar is shown from load start to finish through the loader callback
            // below.
            final ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setId(android.R.id.progress);
            FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressLayoutParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(progressLayoutParams);
            progressBar.setVisibility(View.GONE);

            final BigImageView imageView = new BigImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setInitScaleType(7);
            imageView.setImageViewFactory(new GlideViewFactory());
            imageView.setFailureImage(ContextCompat.getDrawable(getContext(), R.drawable.wrap_default_image_load_failed));
            imageView.setTapToRetry(false);

            imageView.setImageLoaderCallback(new BigImageLoader.Callback() {
                @Override
                public void onCacheHit(int imageType, File image) {

                }

                @Override
                public void onCacheMiss(int imageType, File image) {

                }

                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(File image) {

                }

                @Override
                public void onFail(Exception error) {
                }
            });

            IMMessage message = getMessage(position);
            // When a passed-in message must be hidden, a failure image carrying the read tip is
            // shown and no load is made.
            if (loadEnabled && ImageViewerActivity.this.message != null && NonTraceManagerKt.needHide(ImageViewerActivity.this.message)) {
                Context context = ImageViewerActivity.this.getContext();
                int padding = SizeUtils.dp2px(context, 12);
                Drawable errorDrawable = ContextCompat.getDrawable(context, R.drawable.p_session_chat_non_trace_img_placeholder);
                Drawable errorTextDrawable = new ImImageTextDrawable(
                        errorDrawable,
                        context.getString(R.string.p_session_non_trace_img_read_tips),
                        ContextCompat.getColor(context, com.exmidea.R.color.M07),
                        padding);
                imageView.setFailureImage(errorTextDrawable);
                imageView.onFail(new RuntimeException("nonTraceManager needHide message"));
            } else {
                loadImage(imageView, message);
            }

            frameLayout.addView(imageView);
            frameLayout.addView(progressBar);
            // Transition names exist only from API 21; the tag copy is what findViewWithTag uses
            // when exiting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String transitionName = getPageTitle(position).toString();
                imageView.setTransitionName(transitionName);
                imageView.setTag(transitionName);
                // Only the page the viewer opened on resumes the postponed enter transition.
                if (position == currentPosition) {
                    setStartPostTransition(imageView);
                }
            }
            // A single tap closes the viewer with the reverse shared-element transition.
            imageView.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                ActivityCompat.finishAfterTransition(getActivity());
                NBSActionInstrumentation.onClickEventExit();
            });

            container.addView(frameLayout);
            // The message tag is what getItemPosition reads to find pages awaiting reload.
            frameLayout.setTag(message);
            imageView.setOnLongClickListener(itemLongClickListener);
            return frameLayout;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Replaces the enter mapping with one entry, so the return transition animates the given view
     * instead of the one the viewer opened on.
     */
    @TargetApi(21)
    private void setSharedElementCallback(View sharedView) {
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                MLog.i("onMapSharedElements:TransitionName:" + sharedView.getTransitionName() + " names:" + names);
                names.clear();
                sharedElements.clear();
                names.add(sharedView.getTransitionName());
                sharedElements.put(sharedView.getTransitionName(), sharedView);
            }
        });
    }

    /**
     * Resumes the postponed enter transition once, on the view's first pre-draw; returning false
     * skips that frame, and the listener removes itself so later frames draw normally.
     */
    @TargetApi(21)
    private void setStartPostTransition(View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the opening path and the current page's transition name so the caller can map its
     * shared element back; when the user has paged away, the return animation is retargeted to the
     * visible page.
     */
    @Override
    public void finishAfterTransition() {
        if (viewPager.getAdapter() != null) {
            int currentItem = viewPager.getCurrentItem();
            String name = viewPager.getAdapter().getPageTitle(currentItem).toString();
            Intent intent = new Intent();
            intent.putExtra(START_SHARE_ELEMENT_EXTRA, originPath);
            intent.putExtra(END_SHARE_ELEMENT_EXTRA, name);
            MLog.i("finishAfterTransition:" + name);
            setResult(RESULT_OK, intent);
            if (currentItem != currentPosition) {
                setSharedElementCallback(viewPager.findViewWithTag(name));
            }
        }
        super.finishAfterTransition();
    }

    private void getExtras() {
        sid = getIntent().getStringExtra(SID_EXTRA);
        originPath = getIntent().getStringExtra(PATH_EXTRA);
        shareElementExtra = getIntent().getStringExtra(START_SHARE_ELEMENT_EXTRA);
        message = (IMMessage) getIntent().getSerializableExtra(MSG_EXTRA);
        isNonTraceMode = getIntent().getBooleanExtra(NON_TRACE_MODE_EXTRA, false);
    }

    /**
     * Opens the viewer on a session's images from a fragment; the view's tag becomes the
     * share-element hint matched during loading, and on API 21+ it starts for a result so
     * finishAfterTransition's data reaches the caller. Exceptions are caught and printed.
     */
    public static void previewImage(@NonNull Fragment fragment, @NonNull View view, @NonNull String sid, @NonNull String path, @NonNull SharedElementCallback callback) {
        try {
            Intent intent = new Intent(fragment.getContext(), ImageViewerActivity.class);
            intent.putExtra(PATH_EXTRA, path);
            intent.putExtra(SID_EXTRA, sid);
            intent.putExtra("name", fragment.getActivity().getIntent().getStringExtra("name"));
            intent.putExtra(START_SHARE_ELEMENT_EXTRA, view.getTag().toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options;
                options = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view, view.getTransitionName());
                fragment.startActivityForResult(intent, 0, options.toBundle());
                fragment.setExitSharedElementCallback(callback);
            } else {
                fragment.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the fragment variant but started from an activity, and without catching exceptions.
     */
    public static void previewImage(@NonNull AppCompatActivity activity, @NonNull View view, @NonNull String sid, @NonNull String path, @NonNull SharedElementCallback callback) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra(PATH_EXTRA, path);
        intent.putExtra(SID_EXTRA, sid);
        intent.putExtra("name", activity.getIntent().getStringExtra("name"));
        intent.putExtra(START_SHARE_ELEMENT_EXTRA, view.getTag().toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options;
            options = ActivityOptions.makeSceneTransitionAnimation(activity, view, view.getTransitionName());
            ActivityCompat.startActivityForResult(activity, intent, 0, options.toBundle());
            activity.setExitSharedElementCallback(callback);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens a single message with favorites disabled, started without expecting a result.
     */
    public static void previewImage(@NonNull Fragment fragment, @NonNull View view, @NonNull IMMessage imMessage) {
        Intent intent = new Intent(fragment.getContext(), ImageViewerActivity.class);
        intent.putExtra(MSG_EXTRA, imMessage);
        intent.putExtra(CAN_FAV_EXTRA, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options;
            options = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view, view.getTransitionName());
            fragment.startActivity(intent, options.toBundle());
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * Single-message variant that may turn on non-trace mode; a null view falls back to a plain
     * start without the transition.
     */
    public static void previewImage(@NonNull Fragment fragment, View view, @NonNull IMMessage imMessage, boolean isNonTraceMode) {
        Intent intent = new Intent(fragment.getContext(), ImageViewerActivity.class);
        intent.putExtra(MSG_EXTRA, imMessage);
        intent.putExtra(NON_TRACE_MODE_EXTRA, isNonTraceMode);
        intent.putExtra(CAN_FAV_EXTRA, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            ActivityOptions options;
            options = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), view, view.getTransitionName());
            fragment.startActivity(intent, options.toBundle());
        } else {
            fragment.startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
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

    /**
     * Fetches the current image file through Glide on an IO thread, blocking on submit().get(),
     * then saves it to the gallery on the main thread with the pager's watermark drawable, showing
     * a success or failure tip.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(WRITE_EXTERNAL_STORAGE)
    private void saveToLocal() {
        Observable.fromCallable(() -> {
            ImageAdapter adapter = (ImageAdapter) viewPager.getAdapter();
            return adapter.getMessage(viewPager.getCurrentItem());
        }).subscribeOn(Schedulers.io())
                .map(it -> Glide.with(getContext()).download(Uri.parse(getMsgPath(it))).apply(new RequestOptions().set(IMUriLoader.MSG, it)).submit().get())
                .observeOn(AndroidSchedulers.mainThread())
                .map(it -> {
                    // 在主线程中保存
                    String path = it.getAbsolutePath();
                    return GalleryUtil.saveImageToGallery(getContext(), path, WaterContainer.getWaterDrawable(viewPager));
                }).compose(this.bindToLifecycle())
                .subscribe(it -> {
                    showTips(2, getString(R.string.p_session_save_to_gallery_success));
                }, it -> {
                    MLog.e(it);
                    showTips(3, getString(R.string.p_session_save_to_gallery_failed));
                });
    }

    // 图片 uri 缓存在消息的 tag 中
    private String getMsgPath(IMMessage message) {
        String tag = (String) message.getTag(R.string.p_session_recycler_image_transition_name);
        if (TextUtils.isEmpty(tag)) {
            tag = McUri.toImUri(message).build().toString();
            message.setTag(R.string.p_session_recycler_image_transition_name, tag);
        }
        return tag;
    }

    /**
     * Prefers the task id, then the file key, and returns an empty string when both are null.
     */
    private String getFileKey(IMMessage message) {
        IMElementFile k = ImMessageFileHelper.elementFile(message);
        String key = "";
        if (k.taskId != null) key = k.taskId;
        else if (k.fileKey != null) key = k.fileKey;
        return key;
    }

    /**
     * Clearing the tag makes getThumLevel return 0, which marks the message as original.
     */
    private void removeThumTag(@NonNull IMMessage msg) {
        msg.setTag(com.branoro.news.R.id.tag1, null);
    }

    private void addThumLevel(@NonNull IMMessage msg, int level) {
        msg.setTag(com.branoro.news.R.id.tag1, level);
    }

    /**
     * Returns 0 when the tag is missing or not an int, so untagged messages count as originals.
     */
    private int getThumLevel(@NonNull IMMessage msg) {
        int thum = 0;
        try {
            Object obj = msg.getTag(com.branoro.news.R.id.tag1);
            if (obj != null) thum = (int) obj;
        } catch (Exception e) {
            MLog.e(e);
        }
        return thum;
    }

    /**
     * Set once when the viewer is created and added to every thumbnail URI built by loadImage.
     */
    public long timestamp = System.currentTimeMillis();

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(ImageViewerActivity.this);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Emits right away and then every 500 ms until the lifecycle binding ends it.
     */
    private void startTimer() {
        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> updateNonTrackMessage(), MLog::e);
    }

    /**
     * Fetches the current page as a bitmap off the main thread and tries two decoders in turn,
     * storing any hit in qrResult. A null result makes the RxJava map fail, so the QR entry is
     * added to the open sheet only after a successful decode.
     */
    private void detectQrCode() {
        qrCodeDisposable = Observable.just(((ImageAdapter) viewPager.getAdapter()).getMessage(viewPager.getCurrentItem()))
                .subscribeOn(Schedulers.io())
                .map(it -> {
                    BitmapDrawable drawable = (BitmapDrawable) GlideApp.with(getActivity()).load(getMsgPath(it)).apply(new RequestOptions().set(IMUriLoader.MSG, it)).submit().get();
                    return drawable.getBitmap();
                })
                .compose(bindToLifecycle())
                .map(it -> {
                    qrResult = QrDecoder.decodeWithZbar(it);
                    if (null == qrResult) {
                        qrResult = QrDecoder.decodeWithZxing(it);
                    }
                    return qrResult;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    int index = actionSheetAdapter.getItemCount();
                    options.add(new ActionOption(R.string.photo_view_action_more_qr));
                    actionSheetAdapter.notifyItemInserted(index);
                }, MLog::e);
    }
}
