/*
 * Shows a swipeable full-screen viewer for an array of image URLs passed in the intent, or a
 * single contact head image, with a page counter and a "more" action sheet. onCreate reads the
 * extras first, builds the sheet's option list from the user's access rights, and prepares a
 * watermark drawable; afterViews then sets up the bar and hands a PhotoPagerAdapter to the pager.
 * Opening the sheet starts a background QR decode of the current image, and a hit adds a QR option
 * to the list already on screen. The transfer and save options take the current page's URL from
 * the pager, download it with Glide, and forward it or save it to the gallery.
 */
package com.branoro.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.Result;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.scan.MideaScanCallback;
import com.branoro.utils.FileUtil;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.bean.UserAppAccess;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.utils.GalleryUtil;
import com.branoro.widget.watermark.WaterContainer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.AndroidManagerAccessor;
import app.display.StatusBarHelper;
import app.chat.util.WaterMarkBuilder;
import app.qrcode.QrDecoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/***
 * 图片预览
 */
@NBSInstrumented
public class PicViewerActivity extends McBaseActivity {

    /**
     * Pager with one PhotoView page per URL; its current item is the page that every sheet action
     * works on.
     */
    @BindView(R.id.photo_view_pager)
    public HackyViewPager photoViewPager;

    @BindView(R.id.pager_number)
    public TextView pagerNum;
    @BindView(R.id.photo_view_action_more)
    public View actionMore;
    @BindString(R.string.photo_viewer)
    public String photo_viewer;



    /**
     * Intent extra keys read by injectExtras: URLS_EXTRA holds a String array, POS_EXTRA an int
     * start page, NO_ACTION_BAR_EXTRA and SHOW_VCARD_NAV booleans, and NAV_UID a string.
     */
    public static final String URLS_EXTRA = "urls";
    public static final String POS_EXTRA = "url_pos";
    public static final String NO_ACTION_BAR_EXTRA = "noActionBar";
    public static final String SHOW_VCARD_NAV = "show_vcard_nav";
    public static final String NAV_UID = "nav_uid";
    /**
     * Filled from the extras. urls may stay null, and pos is only the starting page. hideActionBar
     * defaults to true, so a missing extra hides the toolbar.
     */
    public String[] urls;
    public int pos = 0;
    /**
     * Scan started by clickActionMore; showPhotoImage disposes it before loading a page.
     */
    public Disposable qrCodeDisposable;
    public PhotoPagerAdapter adapter;
    public boolean hideActionBar = true;
    public boolean showVCardNav = false;
    public String uid;


    /**
     * Copies each extra that is present into its field and keeps the defaults for absent ones. It
     * runs before super.onCreate so that the translucent theme set here for contact-head mode
     * applies before the window and content view are created.
     */
    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(URLS_EXTRA)) {
                urls = bundle.getStringArray(URLS_EXTRA);
            }
            if (bundle.containsKey(POS_EXTRA)) {
                pos = bundle.getInt(POS_EXTRA);
            }
            if (bundle.containsKey(NO_ACTION_BAR_EXTRA)) {
                hideActionBar = bundle.getBoolean(NO_ACTION_BAR_EXTRA, true);
            }
            if (bundle.containsKey(SHOW_VCARD_NAV)) {
                showVCardNav = bundle.getBoolean(SHOW_VCARD_NAV, false);
                if (showVCardNav) {
                    setTheme(R.style.TranslucentFullScreenTheme);
                }
            }
            if (bundle.containsKey(NAV_UID)) {
                uid = bundle.getString(NAV_UID);
            }
        }
    }

    /**
     * Opens the chooser in forward mode with single choice, passing the local path of the
     * downloaded image file.
     */
    private void forward(String mediaPath) {
        startActivity(ChooseActivity.intent(this).forwardMode(true).chooseType(10).multiChoice(false).filePath(mediaPath).build());
    }

    /**
     * Must run after binding, because it touches the toolbar, the fl_content view and the pager.
     * With the bar shown it sets the title; otherwise the status bar is made transparent. In
     * contact-head mode the content background is cleared so the translucent theme shows through.
     */
    public void afterViews() {
        if (!hideActionBar) {
            setToolbarTitle(photo_viewer);
        } else {
            StatusBarHelper.setTransparent(this);
        }
        if (showVCardNav) {
            findViewById(R.id.fl_content).setBackgroundColor(Color.TRANSPARENT);
        }
        // The adapter must exist before refreshView sets it on the pager.
        adapter = new PhotoPagerAdapter();
        refreshView();
    }

    /**
     * The base class asks this whether to show an action bar; it reads hideActionBar, so
     * injectExtras must already have run.
     */
    @Override
    public boolean hasActionbar() {
        return !hideActionBar;
    }



    @Override
    public void onCreate(Bundle bundle) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        injectExtras();

        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_view);
        ButterKnife.bind(this);
        // Sheet options are string resource ids. Transfer and save start in the list and are
        // dropped when the user lacks image or image-save access; the QR option is only ever added
        // by a successful scan.
        photo_view_action_more_res_array = new ArrayList<>();
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_transfer);
        photo_view_action_more_res_array.add(R.string.photo_view_action_more_save);
        if (!UserAppAccess.hasImageAccess()) {
            // Integer.valueOf makes this call remove(Object), which drops the matching id; a bare
            // int would be taken as a list index.
            photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_transfer));
        }
        if (!UserAppAccess.hasImageSaveAccess()) {
            photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_save));
        }
        // The watermark text is built from the current user's uid and name. When it is empty,
        // waterDrawable stays null and saved images get no watermark.
        String name = MucSdk.curUserInfo().getName();
        String watermarkText = WaterMarkBuilder.buildImageWaterMark(getContext(), MucSdk.uid(), name);
        if (!TextUtils.isEmpty(watermarkText)) {
            waterDrawable = WaterContainer.getDefaultDrawable(getContext(), watermarkText);
        }

        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Option list shared with actionSheetAdapter, which reads its size and its entries by
     * position.
     */
    public ArrayList<Integer> photo_view_action_more_res_array;


    /**
     * Shows position i one-based over the adapter count, e.g. i = 0 with three URLs gives 1/3.
     * When urls is null the counter is hidden.
     */
    public void showPagerNum(int i) {
        if (urls != null) {
            pagerNum.setText((i + 1) + "/" + adapter.getCount());
        } else {
            pagerNum.setVisibility(View.GONE);
        }
    }

    /**
     * setCurrentItem runs before the counter is drawn. The counter reads getCurrentItem rather
     * than pos because ViewPager clamps the requested page into the valid range. The listener then
     * keeps the counter in step with each page the user selects.
     */
    public void refreshView() {
        photoViewPager.setAdapter(adapter);
        photoViewPager.setCurrentItem(pos);
        showPagerNum(photoViewPager.getCurrentItem());
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showPagerNum(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds one page per URL, or a single page when urls is null. Each inflated layout is itself
     * the page key, which is why isViewFromObject compares by identity and destroyItem casts the
     * key back to a View.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls != null ? urls.length : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent and added by hand, because the pager expects instantiateItem
            // to add the view to the container itself.
            View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.view_photo_item, null);

            PhotoView photoView = layout.findViewById(R.id.photoView);
            TextView progress = layout.findViewById(R.id.progress_tv);
            // With contact-head mode on and a uid set, every page shows that contact's head image
            // instead of a URL; otherwise the page's own URL is loaded.
            if (showVCardNav && !TextUtils.isEmpty(uid)) {
                progress.setVisibility(View.GONE);
                GlideUtil.createContactHead(photoView, uid, false, null);
            } else {
                showPhotoImage(photoView, progress, urls[position]);
            }
            container.addView(layout);
            // A tap on the photo closes the viewer.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }
    }


    /**
     * Any running QR scan is disposed first, so building a page can cancel a scan that is still in
     * progress. Glide shows the downloading placeholder until the image arrives and the failed
     * drawable on error. Both listener callbacks return false, which lets Glide put the result
     * into the view as usual. The progress text is hidden as soon as the request starts, not when
     * it finishes.
     */
    public void showPhotoImage(PhotoView imageView, final TextView progress, String url) {
        if (qrCodeDisposable != null) {
            qrCodeDisposable.dispose();
        }
        GlideApp.with(imageView.getContext())
                .load(url)
                .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                .error(R.drawable.chat_image_download_failed)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
        progress.setVisibility(View.GONE);

    }


    /**
     * Clears the QR option and result from any earlier open, shows the sheet at once, then scans
     * the current image off the main thread. The image is requested at a 1000 by 1000 target size.
     * decodeWithZbar is tried first, and decodeWithZxing only when it returns null. On a hit the
     * QR option is appended and the visible sheet is told to refresh. URLs ending in gif are
     * skipped, and scan errors are only logged.
     */
    @OnClick(R.id.photo_view_action_more)
    public void clickActionMore() {
        photo_view_action_more_res_array.remove(Integer.valueOf(R.string.photo_view_action_more_qr));
        qrResult = null;
        showActionSheet();

        // This is the page shown now; swiping pages does not change pos.
        String src = urls[photoViewPager.getCurrentItem()];
        if (src.endsWith("gif")) {
            return;
        }

        qrCodeDisposable = Observable.just(src).subscribeOn(Schedulers.io())
                .map(s -> {
                    Drawable drawable = GlideApp.with(this).load(s).override(1000, 1000).submit().get();
                    return ((BitmapDrawable) drawable).getBitmap();
                })
                .compose(bindToLifecycle())
                .map(bitmap -> {
                    Result result = QrDecoder.decodeWithZbar(bitmap);
                    if (result == null) {
                        return QrDecoder.decodeWithZxing(bitmap);
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null) {
                        photo_view_action_more_res_array.add(R.string.photo_view_action_more_qr);
                        actionSheetAdapter.notifyDataSetChanged();
                        qrResult = result;
                    }
                }, MLog::e);


    }

    /**
     * In contact-head mode the exit animation is turned off; the call must follow super.finish to
     * affect the closing transition.
     */
    @Override
    public void finish() {
        super.finish();
        if (showVCardNav) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Binds each option id to its text and routes a tap by that id to transfer, storeIntoLocal or
     * qrCode, then dismisses the sheet. Because the id is read from the list, the mapping stays
     * right after options were removed for access or the QR option was appended.
     */
    public RecyclerView.Adapter<McActionSheet.ItemHolder> actionSheetAdapter = new RecyclerView.Adapter<McActionSheet.ItemHolder>() {
        @Override
        public int getItemCount() {
            // Null-checked because this adapter is created with the activity instance, before
            // onCreate fills the list.
            return photo_view_action_more_res_array == null ? 0 : photo_view_action_more_res_array.size();
        }

        @NonNull
        @Override
        public McActionSheet.ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.branoro.news.R.layout.mc_ui_recycler_item_action_sheet_option, viewGroup, false);
            return new McActionSheet.ItemHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull McActionSheet.ItemHolder holder, final int position) {
            NBSActionInstrumentation.setRowTagForList(holder, position);
            holder.option.setText(photo_view_action_more_res_array.get(position));
            holder.option.setOnClickListener(view -> {
                NBSActionInstrumentation.onClickEventEnter(view);
                switch (photo_view_action_more_res_array.get(position)) {
                    case R.string.photo_view_action_more_transfer:
                        transfer();
                        break;
                    case R.string.photo_view_action_more_save:
                        storeIntoLocal();
                        break;
                    case R.string.photo_view_action_more_qr:
                        qrCode();
                        break;
                }
                if (actionSheet != null) {
                    actionSheet.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }
    };

    /**
     * Null when the watermark text is empty; it is passed to the gallery save.
     */
    public Drawable waterDrawable = null;

    /**
     * Saves the current page's image in three steps. Glide downloads it to a file, and the file is
     * moved into recFileDir under the URL's last path segment (a/b/pic.jpg gives pic.jpg). The
     * moved file then goes to GalleryUtil.saveImageToGallery with the watermark. An empty returned
     * path shows the failure toast; thrown errors are only logged.
     */
    public void storeIntoLocal() {
        String url = urls[photoViewPager.getCurrentItem()];
        String fileName = FilenameUtils.getName(url);
        Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map(s -> Glide.with(getContext()).download(s).submit().get())
                .map(file -> FileUtil.moveFile(file, AndroidManagerAccessor.getAndroidManager().recFileDir(), fileName))
                .map(s -> GalleryUtil.saveImageToGallery(PicViewerActivity.this, s, waterDrawable))
                .subscribe(path -> {
                    if (TextUtils.isEmpty(path)) {
                        ToastUtils.showShort(PicViewerActivity.this, R.string.mc_hit_save_failed);
                    } else {
                        ToastUtils.showShort(PicViewerActivity.this, getString(R.string.mc_hit_save_success) + path);
                    }
                }, MLog::e);
    }

    /**
     * Downloads the current page's image through Glide and forwards its absolute path. An empty
     * path or any error shows the save-failed toast.
     */
    public void transfer() {
        Observable.just(urls[photoViewPager.getCurrentItem()])
                .subscribeOn(Schedulers.io())
                .map(s -> {
                    File file = Glide.with(getContext()).download(s).submit().get();
                    return file.getAbsolutePath();
                })
                .subscribe(path -> {
                    if (TextUtils.isEmpty(path)) {
                        ToastUtils.showShort(PicViewerActivity.this, R.string.mc_hit_save_failed);
                    } else {
                        forward(path);
                    }
                }, throwable -> {
                    MLog.e(throwable);
                    ToastUtils.showShort(PicViewerActivity.this, R.string.mc_hit_save_failed);
                });
    }


    /**
     * Most recent sheet shown, kept so a chosen option can dismiss it.
     */
    public McActionSheet actionSheet = null;

    /**
     * A new sheet is built on every open; all of them share actionSheetAdapter and so the same
     * option list.
     */
    public void showActionSheet() {
        actionSheet = new McActionSheet.Builder()
                .setAdapter(actionSheetAdapter)
                .build();
        actionSheet.show(getSupportFragmentManager());
    }

    /**
     * Set only when the scan in clickActionMore finds a code, and cleared each time the sheet
     * opens.
     */
    public Result qrResult = null;

    /**
     * Does nothing until a scan has produced qrResult. Otherwise the result goes to the scan
     * callback as a successful analysis, with null as the first argument.
     */
    public void qrCode() {
        if (qrResult != null) {
            MideaScanCallback scanCallback = new MideaScanCallback(this);
            scanCallback.onAnalyzeSuccess(null, qrResult);
        }
    }

    /**
     * These touch, key and lifecycle overrides only report to the instrumentation agent around the
     * unchanged superclass calls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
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
