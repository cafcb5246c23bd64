/*
 * Shows the gallery items passed in the launching intent as a swipeable full-screen preview, lets
 * the user tick or untick each one and choose whether to send originals, and hands the ticked
 * paths back to the caller. onCreate reads the extras, then afterViews wires the pager, the two
 * check boxes and the navigation button. refreshView recomputes the ticked-size label, the
 * original flag and the "n/total" title whenever the page or a tick changes. The shared data list
 * holds the selection in each item's check flag, and every tick change also posts a GalleryEvent
 * on the default EventBus. The send menu item returns the selection with RESULT_OK, while the
 * navigation button returns it with RESULT_CANCELED.
 */
package com.drarezo.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;
import com.branoro.activity.McBaseActivity;
import com.branoro.utils.FileUtil;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;
import com.branoro.events.GalleryEvent;
import com.branoro.glide.GlideApp;
import com.branoro.model.GalleryInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片选择
 */
@NBSInstrumented
public class ChatImageSelectorActivity extends McBaseActivity {

    @BindView(R.id.viewPager)
    public HackyViewPager viewPager;
    public static final String DATA_EXTRA = "gallery";
    public static final String IS_ORIGINAL_EXTRA = "original";
    public static final String SHOW_ORIGINAL_BOX_EXTRA = "show_original_box";
    public static final String OPTIONS_MENU_TITLE_EXTRA = "options_menu_title";

    @BindView(R.id.original_check)
    public CheckBox original_check;
    @BindView(R.id.select_check)
    public CheckBox select_check;
    /**
     * Format strings loaded in onCreate: original takes one argument (the formatted size), and
     * gallery_send takes the ticked count and the total.
     */
    public String preview;
    public String original;
    public String gallery_send;

    public ImagePagerAdapter adapter;

    /**
     * Items from DATA_EXTRA, shared with the adapter, the listeners and the menu; selection is
     * stored by mutating each item's check flag in place.
     */
    public ArrayList<GalleryInfo> data;
    public String optionsMenuTitle;
    /**
     * Starts from IS_ORIGINAL_EXTRA, is updated by original_check's listener, and is reapplied to
     * the box on every refreshView.
     */
    public boolean isOriginal;
    public boolean showOriginalBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_selector);
        ButterKnife.bind(this);

        // Loaded before afterViews, because refreshView and the menu format text with them.
        preview = getString(R.string.preview);
        original = getString(R.string.chat_imageselector_original);
        gallery_send = getString(R.string.gallery_send);
        injectExtras();
        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * With no extras every field keeps its default, so data stays null and afterViews closes the
     * screen.
     */
    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 获取数据
            data = (ArrayList<GalleryInfo>) bundle.getSerializable(DATA_EXTRA);
            // 获取是否原图
            isOriginal = bundle.getBoolean(IS_ORIGINAL_EXTRA);
            // 是否显示原图
            showOriginalBox = bundle.getBoolean(SHOW_ORIGINAL_BOX_EXTRA);
            // 发送菜单标题
            optionsMenuTitle = bundle.getString(OPTIONS_MENU_TITLE_EXTRA);
        }
    }

    private void afterViews() {
        // Finishing here, before the adapter or listeners exist, keeps refreshView and the pager
        // from indexing into a null or empty list.
        if (data == null || data.size() == 0) {
            finish();
            return;
        }

        if (!showOriginalBox) {
            original_check.setVisibility(View.GONE);
        }

        // The navigation button still returns the current selection and original flag, but with
        // RESULT_CANCELED, so the caller can keep the ticks without sending.
        setNavigationOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            Intent intent = new Intent();
            intent.putExtra("files", getPathSelect());
            intent.putExtra(IS_ORIGINAL_EXTRA, original_check.isChecked());
            setResult(RESULT_CANCELED, intent);
            finish();
            NBSActionInstrumentation.onClickEventExit();
        });

        // Must exist before the refreshView call below, which calls notifyDataSetChanged on it.
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows the stored state of the newly selected page; if that changes the box, the
                // box's listener writes the same value back to the current item and posts a
                // GalleryEvent.
                select_check.setChecked(data.get(position).isCheck());
                refreshView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Ticking updates the current item, then the label and title, then rebuilds the menu so
        // the send item's count and visibility follow; the event carries the changed item.
        select_check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            GalleryInfo info = data.get(viewPager.getCurrentItem());
            info.setCheck(isChecked);
            refreshView();
            supportInvalidateOptionsMenu();
            GalleryEvent galleryEvent = new GalleryEvent();
            galleryEvent.setGalleryInfo(info);
            EventBus.getDefault().post(galleryEvent);
        });

        // Only the field changes here; the label text is refreshed on the next refreshView.
        original_check.setOnCheckedChangeListener((buttonView, isChecked) -> isOriginal = isChecked);

        // Sets the initial label and the title for page 0, e.g. "1/5" for five items.
        refreshView();
    }

    private void refreshView() {
        // PagerAdapter's default getItemPosition keeps existing pages, so this updates the page
        // count without rebuilding the views.
        adapter.notifyDataSetChanged();
        // Sums the sizes of ticked items only, e.g. ticked sizes of 1000 and 2500 give 3500 for
        // formatFileSize.
        int size = 0;
        for (GalleryInfo info : data) {
            if (info.isCheck()) {
                size += info.getSize();
            }
        }

        original_check.setText(String.format(original, FileUtil.formatFileSize(size)));
        // Reapplies the stored flag; if this changes the box, its listener just stores the same
        // value again.
        original_check.setChecked(isOriginal);

        // The int addition runs before the string concatenation, so the zero-based index 1 of 5
        // items gives "2/5".
        setToolbarTitle(viewPager.getCurrentItem() + 1 + "/" + data.size());
    }

    /**
     * Unlike the navigation button, this returns no intent, so no selection reaches the caller.
     */
    public void cancel() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Runs again after each supportInvalidateOptionsMenu, so the count and visibility always match
     * the current ticks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_gallary, menu);
        int count = getCountSelect();
        MenuItem item = menu.findItem(com.branoro.wrap.R.id.action_send);
        // An empty or missing title extra falls back to gallery_send; the fallback is stored, so
        // later rebuilds skip this check.
        if (TextUtils.isEmpty(optionsMenuTitle)) {
            optionsMenuTitle = gallery_send;
        }

        item.setVisible(count > 0);
        // Formatted with the ticked count and the total, e.g. 3 ticked of 10 gives the arguments
        // (3, 10); with 0 ticked the item is hidden above.
        item.setTitle(String.format(optionsMenuTitle, count, data.size()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        // Send returns the ticked paths and the original box state with RESULT_OK; each branch
        // ends the instrumentation before returning.
        if (item.getItemId() == com.branoro.wrap.R.id.action_send) {
            Intent intent = new Intent();
            intent.putExtra("files", getPathSelect());
            intent.putExtra(IS_ORIGINAL_EXTRA, original_check.isChecked());
            setResult(RESULT_OK, intent);
            finish();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    private int getCountSelect() {
        int count = 0;
        for (GalleryInfo info : data) {
            if (info.isCheck()) {
                count += 1;
            }
        }
        return count;
    }


    /**
     * Collects paths in list order from getData, the same value the pager loads as a file path.
     */
    private ArrayList<String> getPathSelect() {
        ArrayList<String> file = new ArrayList<String>();
        for (GalleryInfo info : data) {
            if (info.isCheck()) {
                file.add(info.getData());
            }
        }
        return file;
    }

    /**
     * Builds one PhotoView per item on demand, loading the image from that item's path.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        @NonNull
        public View instantiateItem(@NonNull ViewGroup container, final int position) {
            // A new view is made every time a page is instantiated; destroyed pages are not
            // reused.
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            showImageView(photoView, data.get(position).getData());
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container,
                                int position, @NonNull Object object) {
            // Resets the zoom before the view leaves the container.
            if (object instanceof PhotoView) {
                ((PhotoView) object).setScale(1);
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    public void showImageView(final PhotoView iv, String imagePath) {
        File imgFile = new File(imagePath);
        //加载图片
        GlideApp.with(iv.getContext())
                .load(imgFile)
                .fitCenter()
                .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                .error(R.drawable.chat_image_download_failed)
                .into(iv);
    }


    /**
     * These overrides only wrap the superclass calls with instrumentation hooks, calling the begin
     * hook before super and the end hook after it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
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
