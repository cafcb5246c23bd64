/*
 * Shows gallery media full screen in a pager backed by a cursor from GalleryLoader, lets the user
 * mark up to 9 items, and returns that selection to the caller. A caller launches it through a
 * start overload with a starting media id and a preselected list. onCreate restores that selection
 * into PreviewAdapter and starts loader 0. onLoadFinished then swaps the filtered cursor into the
 * adapter and jumps once to the starting id. Page changes, checkbox taps and the send and back
 * buttons all read or write the adapter's selectedItems set, and getItem moves the one shared
 * cursor, so a row's position must be read before any other getItem call.
 */
package com.drarezo.session.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.github.chrisbanes.photoview.PhotoView;
import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.pictureprocess.IMGEditActivity;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.ToastUtils;
import com.drarezo.util.ViewUtils;
import com.drarezo.widget.McButton;
import com.drarezo.widget.McCheckBox;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;
import app.display.StatusBarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class GalleryPreviewActivity extends McBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Holds the media id of the page to jump to. onLoadFinished resets it to 0 after using it, and
     * onActivityResult sets it again after an edit, so 0 means stay on the current page.
     */
    public static final String EXTRA_CURRENT_ID = "currentId";
    /**
     * Key for both the incoming preselected items and the selection returned with RESULT_OK by the
     * send button.
     */
    public static final String EXTRA_SELECTED_LIST = "state_selection";
    public static final String EXTRA_ORIGINAL = "extra_result_original_enable";
    public static final String EXTRA_EDIT_SEND = "editSend";
    public static final String MODE_ALL = "all";
    public static final String MODE_ONLY_IMAGE = "onlyImage";
    public static final String EXTRA_MODE = "mode";
    /**
     * Key under which the back path returns the selection, which differs from the key the send
     * path uses.
     */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    @BindView(com.branoro.news.R.id.cancel_btn)
    public TextView cancelBtn;
    @BindView(com.branoro.wrap.R.id.page_count)
    public TextView pageCount;
    @BindView(com.exmidea.R.id.checkbox)
    public McCheckBox checkbox;
    @BindView(com.branoro.out.css.R.id.viewpager)
    public ViewPager viewpager;
    @BindView(R.id.source_check)
    public McCheckBox sourceCheck;
    @BindView(R.id.source_check_tv)
    public TextView sourceCheckTv;
    @BindView(R.id.send_btn)
    public McButton sendBtn;
    @BindView(com.branoro.wrap.R.id.bottom_bar)
    public View bottomBar;
    @BindView(com.branoro.wrap.R.id.toolbar)
    public View toolbar;
    @BindView(R.id.edit_btn)
    public TextView editBtn;
    @BindView(com.branoro.wrap.R.id.video_play_button)
    public View videoPlayButton;

    /**
     * Created in onCreate; it owns the cursor and the selection that every listener reads.
     */
    public PreviewAdapter mAdapter;
    /**
     * Kept in a field so onLoadFinished can call onPageSelected directly when the pager would not
     * fire it.
     */
    public ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * No mode extra is set, so onCreateLoader falls back to the image-only loader; a currentId of
     * 0 leaves the pager on its first page.
     */
    public static void start(Activity activity, int requestCode, long currentId, boolean isChecked, ArrayList<Item> selectedItems) {
        Intent intent = new Intent(activity, GalleryPreviewActivity.class);
        intent.putExtra(EXTRA_CURRENT_ID, currentId);
        intent.putExtra(EXTRA_SELECTED_LIST, selectedItems);
        intent.putExtra(EXTRA_ORIGINAL, isChecked);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, int requestCode, long currentId, boolean isChecked, ArrayList<Item> selectedItems) {
        Intent intent = new Intent(fragment.getContext(), GalleryPreviewActivity.class);
        intent.putExtra(EXTRA_CURRENT_ID, currentId);
        intent.putExtra(EXTRA_SELECTED_LIST, selectedItems);
        intent.putExtra(EXTRA_ORIGINAL, isChecked);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Only overload that passes a mode: MODE_ALL picks the loader that also returns videos, and
     * any other value gives images only.
     */
    public static void start(Fragment fragment, int requestCode, long currentId, boolean isChecked, ArrayList<Item> selectedItems, String mode) {
        Intent intent = new Intent(fragment.getContext(), GalleryPreviewActivity.class);
        intent.putExtra(EXTRA_CURRENT_ID, currentId);
        intent.putExtra(EXTRA_SELECTED_LIST, selectedItems);
        intent.putExtra(EXTRA_ORIGINAL, isChecked);
        intent.putExtra(EXTRA_MODE, mode);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    /**
     * Also rerun from onActivityResult, so the transparent, full-screen setup is applied again
     * after returning from another screen.
     */
    @Override
    public void initStatusBar() {
        StatusBarHelper.setTransparent(this);
        ViewUtils.setFullScreen(this, true);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        //退出全屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Back still reports the current selection and the original-image flag, so the caller can
        // keep changes made here even though the result code is RESULT_CANCELED.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(mAdapter.getSelectedItems()));
        intent.putExtra(EXTRA_ORIGINAL, sourceCheck.isChecked());
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_gallery_preview);
        ButterKnife.bind(this);
        // The intent extras become the loader args, which is where onCreateLoader reads
        // EXTRA_MODE.
        LoaderManager.getInstance(this).initLoader(0, getIntent().getExtras(), this);

        cancelBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            onBackPressed();
            NBSActionInstrumentation.onClickEventExit();
        });
        sendBtn.setText(getString(com.branoro.news.R.string.send));
        sendBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            Intent intent = new Intent();
            // With nothing marked, send returns the page on screen, so the result holds at least
            // one item whenever the pager has rows.
            if (mAdapter.selectedItems.isEmpty()) {
                mAdapter.selectItem(viewpager.getCurrentItem());
            }
            intent.putExtra(EXTRA_SELECTED_LIST, new ArrayList<>(mAdapter.getSelectedItems()));
            intent.putExtra(EXTRA_ORIGINAL, sourceCheck.isChecked());
            setResult(RESULT_OK, intent);
            finish();
            NBSActionInstrumentation.onClickEventExit();
        });

        // Restores the original-image toggle from the caller; a tap on its label is forwarded to
        // the checkbox.
        sourceCheck.setChecked(getIntent().getBooleanExtra(EXTRA_ORIGINAL, false));

        sourceCheckTv.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            sourceCheck.performClick();
            NBSActionInstrumentation.onClickEventExit();
        });

        // Starts with no cursor; rows arrive only through onLoadFinished.
        mAdapter = new PreviewAdapter(null);

        // Preselected items are added before the adapter is attached, so the first onPageSelected
        // already shows their checked state.
        ArrayList<Item> selected = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_LIST);
        if (selected != null) {
            mAdapter.restoreSelection(selected);
        }

        viewpager.setAdapter(mAdapter);

        // Toggles the on-screen item in the selection, with a cap of 9. Example: with 9 items
        // already selected, a tap on an unchecked page shows the limit toast and forces the box
        // back to unchecked instead of adding a tenth item.
        checkbox.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            Item item = mAdapter.getItem(viewpager.getCurrentItem());
            if (mAdapter.isSelected(item)) {
                mAdapter.deselectItem(viewpager.getCurrentItem());
            } else {
                if (mAdapter.selectedItems.size() >= 9) {
                    ToastUtils.showShort(getContext(), getString(R.string.p_session_selected_count_limit_tip, 9));
                    checkbox.setChecked(false);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                mAdapter.selectItem(viewpager.getCurrentItem());

            }
            // Unlike refreshSendBtn, this also enables or disables the button. The label pairs the
            // count with the cap, so 3 selected fills gallery_send_count with 3 and 9.
            if (mAdapter.selectedItems.size() > 0) {
                sendBtn.setEnabled(true);
                sendBtn.setText(String.format(getString(R.string.gallery_send_count), mAdapter.getSelectedItems().size(), 9));
            } else {
                sendBtn.setEnabled(false);
                sendBtn.setText(getString(com.branoro.news.R.string.send));
            }
            NBSActionInstrumentation.onClickEventExit();
        });

        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position shown is 1-based, so position 2 of a 12-row cursor reads 3/12.
                pageCount.setText(String.format(Locale.getDefault(), "%d/%d", (position + 1), mAdapter.getCount()));
                Item item = mAdapter.getItem(position);
                checkbox.setChecked(mAdapter.isSelected(item));
                refreshSendBtn();
                refreshItem(item);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewpager.addOnPageChangeListener(mOnPageChangeListener);
        // throttleFirst drops further taps within 500 ms, so a double tap opens the editor once.
        // bindToLifecycle ends the subscription with the activity.
        RxView.clicks(editBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(empty -> clickImageEdit());
        videoPlayButton.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mAdapter.getItem(viewpager.getCurrentItem()).uri, "video/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.error_no_video_activity);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public @NonNull
    Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // args are the intent extras; a missing bundle or any mode other than MODE_ALL picks the
        // image-only loader.
        if (args != null && TextUtils.equals(args.getString(EXTRA_MODE), MODE_ALL)) {
            return GalleryLoader.createImageAndVideoLoader(getContext());
        } else {
            return GalleryLoader.createImageLoader(getContext());
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The adapter keeps its current cursor when GalleryLoader.isFlagged reports the new one.
        if (GalleryLoader.isFlagged(cursor)) return;
        // The first branch runs once per jump request: it places the pager at the stored id and
        // then clears that id.
        long currentId = getIntent().getLongExtra(EXTRA_CURRENT_ID, 0);
        if (currentId != 0) {
            Cursor existedCursor = GalleryLoader.filterExistingFiles(mAdapter.getCursor(), cursor, currentId);
            // The page index is the filtered cursor's position minus one. It must be read before
            // swapCursor, because notifyDataSetChanged reaches getItemPosition and getItem, which
            // move this same cursor.
            int currentItemPos = existedCursor.getPosition() - 1;
            mAdapter.swapCursor(existedCursor);
            viewpager.setCurrentItem(currentItemPos, false);
            // ViewPager does not call onPageSelected when the requested page is already current.
            // Index 0 is the starting page, so the counter, checkbox and buttons are filled in by
            // hand.
            if (currentItemPos == 0) {
                mOnPageChangeListener.onPageSelected(currentItemPos);
            }
            // Resetting to 0 sends later reloads to the else branch, which stays on the page
            // already shown.
            getIntent().putExtra(EXTRA_CURRENT_ID, 0L);
        } else {
            // Passes the id of the page on screen to the filter, or 0 when the adapter is still
            // empty.
            long id = mAdapter.getCount() == 0 ? 0 : mAdapter.getItem(viewpager.getCurrentItem()).id;
            Cursor existedCursor = GalleryLoader.filterExistingFiles(mAdapter.getCursor(), cursor, id);
            mAdapter.swapCursor(existedCursor);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // With a null cursor, getCount returns 0 and getItemPosition removes every page.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        // Uses the same loader id 0 that onCreate started.
        LoaderManager.getInstance(this).destroyLoader(0);
        super.onDestroy();
    }

    /**
     * Opens the editor on the file path of the page on screen and passes the p_session_done
     * string.
     */
    private void clickImageEdit() {
        Item item = mAdapter.getItem(viewpager.getCurrentItem());
        IMGEditActivity.startForResult(getActivity(), item.path, getString(R.string.p_session_done));
    }

    /**
     * Called on a tap on any PhotoView. The toolbar's visibility decides the direction, and the
     * bottom bar always follows it.
     */
    public void toggleBar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            hideBar();
        } else {
            showBar();
        }
    }

    /**
     * Returns early for a null item. The play button shows only for video. The edit button shows
     * only for non-GIF images, and only when BuildConfigHelper.fEditImage() is true. The
     * original-image toggle and its label show only for non-GIF images.
     */
    private void refreshItem(Item item) {
        if (item == null) {
            return;
        } else if (item.isVideo()) {
            videoPlayButton.setVisibility(View.VISIBLE);
        } else {
            videoPlayButton.setVisibility(View.GONE);
        }
        if (item.isImage() && !item.isGif()) {
            if (BuildConfigHelper.fEditImage()) {
                editBtn.setVisibility(View.VISIBLE);
            } else {
                editBtn.setVisibility(View.INVISIBLE);
            }
            sourceCheck.setVisibility(View.VISIBLE);
            sourceCheckTv.setVisibility(View.VISIBLE);
        } else {
            editBtn.setVisibility(View.INVISIBLE);
            sourceCheck.setVisibility(View.INVISIBLE);
            sourceCheckTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates only the label; the enabled state is set by the checkbox handler.
     */
    private void refreshSendBtn() {
        if (mAdapter.selectedItems.size() > 0) {
            sendBtn.setText(String.format(getString(R.string.gallery_send_count), mAdapter.getSelectedItems().size(), 9));
        } else {
            sendBtn.setText(getString(com.branoro.news.R.string.send));
        }
    }

    /**
     * Each bar is made visible before its slide-in starts, so the animation runs on a shown view.
     */
    private void showBar() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_in_from_top));

        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_in_from_bottom));

    }

    private void hideBar() {
        toolbar.startAnimation(AnimationUtils.loadAnimation(getContext(), com.branoro.wrap.R.anim.matisse_slide_out_up));
        toolbar.setVisibility(View.GONE);

        bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_out_bottom));
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reapplied for every result, including request codes passed on to super.
        initStatusBar();
        switch (requestCode) {
            // Rebuilds an Item from the returned extras. Any missing number becomes 0, and the
            // fourth constructor argument is always 0.
            case 1001:
                if (resultCode == RESULT_OK && data != null) {
                    long currentId = data.getLongExtra("_id", 0);
                    getIntent().putExtra(EXTRA_CURRENT_ID, currentId);
                    Item item = new Item(
                            currentId,
                            data.getStringExtra("mime_type"),
                            data.getLongExtra("_size", 0),
                            0,
                            data.getStringExtra("_data"),
                            data.getLongExtra("date_modified", 0),
                            data.getIntExtra("orientation", 0)
                    );
                    // The edited image joins the selection while it is under the cap of 9. The
                    // reload then shows it using the id stored above.
                    if (mAdapter.selectedItems.size() < 9) {
                        mAdapter.selectedItems.add(item);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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

    /**
     * Pager adapter over one cursor, with one PhotoView per page and a HashSet selection. Whether
     * two items count as the same follows Item's equals and hashCode.
     */
    public class PreviewAdapter extends PagerAdapter {
        public Cursor cursor;
        public Set<Item> selectedItems;

        public PreviewAdapter(Cursor cursor) {
            this.cursor = cursor;
            selectedItems = new HashSet<>();
        }

        public Cursor getCursor() {
            return cursor;
        }

        public void swapCursor(Cursor cursor) {
            // Passing the same cursor again does nothing. A different cursor, or null, triggers
            // notifyDataSetChanged, which calls getItemPosition for every live page.
            if (cursor == this.cursor) {
                return;
            }
            this.cursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        /**
         * Reuses live page views. Each view's tags hold the position and item it was built for. If
         * the row now at that position has another id, the new image is loaded into the same view.
         * Returning super's POSITION_UNCHANGED keeps the view, while a null cursor returns
         * POSITION_NONE and removes it.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            if (cursor == null) {
                return POSITION_NONE;
            }
            View view = (View) object;
            int position = (int) view.getTag(com.branoro.news.R.id.tag1);
            Item item = (Item) view.getTag(com.branoro.news.R.id.tag2);
            Item targetItem = getItem(position);
            if (item.id != targetItem.id) {
                loadImage((PhotoView) object, targetItem);
            }
            return super.getItemPosition(object);
        }

        /**
         * The MediaStoreSignature built from mime type, modification time and orientation gives
         * Glide a new cache key when the file changes; a failed load shows a gray fill.
         */
        private void loadImage(PhotoView photoView, Item item) {
            GlideApp.with(photoView.getContext()).load(new File(item.path)).fitCenter()
                    .signature(new MediaStoreSignature(item.mimeType, item.dateModified, item.orientation)).error(new ColorDrawable(Color.GRAY)).into(photoView);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The position and item tags set below are read back by getItemPosition.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setOnPhotoTapListener((view, x, y) -> GalleryPreviewActivity.this.toggleBar());
            Item item = getItem(position);
            loadImage(photoView, item);
            container.addView(photoView);
            photoView.setTag(com.branoro.news.R.id.tag1, position);
            photoView.setTag(com.branoro.news.R.id.tag2, item);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Moves the shared cursor to position and builds an Item from that row, so the cursor's
         * position changes on every call. Needs a non-null cursor.
         */
        public Item getItem(int position) {
            cursor.moveToPosition(position);
            return Item.valueOf(cursor);
        }

        public void deselectItem(int position) {
            Item item = getItem(position);
            selectedItems.remove(item);
        }

        public Set<Item> getSelectedItems() {
            return selectedItems;
        }

        public boolean isSelected(Item item) {
            return selectedItems.contains(item);
        }

        /**
         * No cap is checked here; the limit of 9 is enforced by the callers.
         */
        public void selectItem(int position) {
            Item item = getItem(position);
            selectedItems.add(item);
        }

        public void restoreSelection(List<Item> selected) {
            selectedItems.addAll(selected);
        }

        public void addAllSelected(Set<Item> selectedItems) {
            this.selectedItems.addAll(selectedItems);
        }
    }
}
