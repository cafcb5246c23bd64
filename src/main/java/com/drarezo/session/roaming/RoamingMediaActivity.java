/*
 * Shows a four-column grid of image thumbnails taken from stored chat messages, optionally limited
 * to one sid, and lets the user select items to forward, favorite or save to the gallery. onCreate
 * binds views, wires the adapter's click and check callbacks and the three bottom-bar buttons,
 * then starts loadMessage. loadMessage queries and parses messages on an IO thread and appends
 * entries to mAdapter on the main thread. The options menu item toggles the adapter's selection
 * mode, which shows the bottom bar with its buttons disabled until a check change re-enables them.
 * Tapping a thumbnail opens the image viewer with a shared-element transition, and
 * onActivityReenter stores the viewer's result so the transition can be remapped to another grid
 * cell.
 */
package com.drarezo.session.roaming;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresPermission;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.ImageViewerActivity;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.sticky.decoration.StickyRecyclerHeadersDecoration;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.UserAppAccess;
import com.branoro.glide.McUri;
import com.branoro.utils.GalleryUtil;
import com.branoro.widget.watermark.WaterContainer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.im.manager.MessageManagerAccessor;
import app.chat.util.WaterMarkBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The adapter, the selection mode and the bottom bar are shared across all callbacks. mAdapter is
 * only created in onCreate, so the menu code checks it for null.
 */
@NBSInstrumented
public class RoamingMediaActivity extends McBaseActivity {

    /**
     * Value of the "sid" intent extra. It may carry a "{&}" suffix, which loadMessage strips for
     * the query, while the image viewer still receives the full value.
     */
    public String mSid;
    public RoamingMediaListAdapter mAdapter;

    @BindView(com.branoro.wrap.R.id.list)
    public RecyclerView list;
    @BindView(com.branoro.wrap.R.id.bottom_bar)
    public View bottomBar;
    @BindView(com.branoro.connect.R.id.forward_btn)
    public ImageButton forwardBtn;
    @BindView(com.branoro.connect.R.id.fav_btn)
    public ImageButton favBtn;
    @BindView(com.branoro.connect.R.id.download_btn)
    public ImageButton downloadBtn;

    /**
     * Extras returned by the image viewer on reenter. The shared-element callback reads them once
     * and then sets them back to null, so a later transition does not reuse them.
     */
    public Bundle mReenterState;

    /**
     * Builds a tint that uses the M06 color when the button is disabled and the given color
     * otherwise. The disabled spec must come first: ColorStateList takes the first matching spec,
     * and the empty spec matches every state, so swapping them would tint disabled buttons with
     * the enabled color.
     */
    private ColorStateList getColorList( @ColorInt int color) {
        int[][] state = new int[2][];
        state[0] = new int[]{-android.R.attr.state_enabled};
        state[1] = new int[0];  // Enabled state

        int[] strokeColorState = new int[2];
        strokeColorState[0] = ContextCompat.getColor(getContext(), com.exmidea.R.color.M06);  // Disabled state
        strokeColorState[1] = color;
        return new ColorStateList(state, strokeColorState);
    }

    /**
     * Query and parsing run off the main thread. Loading is shown on subscribe and hidden in
     * onFinal, and the result is appended to the adapter. bindToLifecycle ties the stream to the
     * activity's lifecycle.
     */
    private void loadMessage() {

        final String sid;
        // Only the part before the first "{&}" is used as the sid filter, e.g. "abc{&}xyz" becomes
        // "abc"; a value without the marker is used whole.
        if (mSid.contains("{&}")) {
            sid = mSid.substring(0, mSid.indexOf("{&}"));
        } else {
            sid = mSid;
        }

        Observable.fromCallable(() -> {
                    StringBuilder sb = new StringBuilder();
                    sb.append("select * from message where type =1 and (subtype = 8 or subtype = 11) and msgDeliveryState <>3 and msgIsDeleted = 0 and visible = 1");

                    // An empty sid leaves out this filter, so matching messages of every sid are
                    // listed.
                    if (!TextUtils.isEmpty(sid)) {
                        // Quotes are doubled so the sid stays inside the SQL string literal
                        sb.append(" and sid = ").append("'" + sid.replace("'", "''") + "'");
                    }

                    // Newest first; entries reach the adapter in this order.
                    sb.append(" order by timestamp desc");
                    List<IMRawColumn> rawColumnList = MessageManagerAccessor.getMessageManager().
                            query(sb.toString());
                    // A null or empty result yields an empty list, so onSuccess still runs and
                    // simply appends nothing.
                    if (rawColumnList == null || rawColumnList.isEmpty()) {
                        return new ArrayList<RoamingMediaListAdapter.MediaEntry>();
                    }
                    List<RoamingMediaListAdapter.MediaEntry> entryList = new ArrayList<>(rawColumnList.size());
                    Gson gson = new Gson();
                    for (IMRawColumn item : rawColumnList) {
                        IMMessage message = MessageManagerAccessor.getMessageManager().
                                parse(item, new IMMessage());
                        // A message of the image subtype yields at most one entry, built from its
                        // file element; one without a file element is skipped.
                        if (message.getSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue()) {
                            IMElementFile imElementFile = ImMessageFileHelper.elementFile(message);
                            if (imElementFile != null) {
                                entryList.add(newItem(message, imElementFile.taskId, imElementFile.fileKey));
                            }
                        } else {
                            // Other messages are parsed into rich-text elements, and each "image"
                            // element becomes its own entry. For example, a message with two
                            // images and some text gives two entries.
                            message.serial();
                            if (message.getElementContents() == null) continue;
                            for (IMMessage.ElementRichText elementRichText : message.getElementContents()) {
                                if (TextUtils.equals(elementRichText.type, "image")) {
                                    // The clone is relabelled with the image subtype and its body
                                    // set to that element's JSON, so each entry carries a message
                                    // describing just that one image.
                                    IMMessage copied = message.clone();
                                    copied.setSubType(MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue());
                                    copied.setBody(gson.toJson(elementRichText));
                                    entryList.add(newItem(copied, elementRichText.taskId, elementRichText.fileKey));
                                }
                            }
                        }
                    }
                    return entryList;
                }
        )
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                    showLoading();
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<RoamingMediaListAdapter.MediaEntry>>(getContext()) {
                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void onSuccess(List<RoamingMediaListAdapter.MediaEntry> mediaEntries) throws Exception {
                        mAdapter.appendItems(mediaEntries);
                    }

                    @Override
                    public void onFinal() {
                        hideTipsDialog();
                    }

                    @Override
                    public void report(Context context, Throwable throwable) {

                    }
                });

    }


    /**
     * A non-empty respKey wins as the key and selects a task-id URI; otherwise fileKey is used
     * with a file-key URI. For example, respKey "" and fileKey "k1" give key "k1". The "thum"
     * parameter is added in both cases. The transition name is formatted from the message id and
     * the chosen key, so entries cut from one rich-text message still get distinct names.
     */
    private RoamingMediaListAdapter.MediaEntry newItem(IMMessage message, String respKey, String fileKey) {
        Uri.Builder uri;
        String key;
        if (!TextUtils.isEmpty(respKey)) {
            key = respKey;
            uri = McUri.toImageTaskIdUri(message.getId(), respKey);
        } else {
            key = fileKey;
            uri = McUri.toImageFileKeyUri(message.getId(), fileKey);
        }
        uri.appendQueryParameter("thum", "1");
        return new RoamingMediaListAdapter.MediaEntry(message, uri.toString(), key, getString(com.branoro.connect.R.string.p_session_recycler_image_transition_name, message.getId(), key));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        // mSid is read here because loadMessage at the end of onCreate needs it. ButterKnife.bind
        // must follow setContentView so the views exist.
        mSid = getIntent().getStringExtra("sid");
        setContentView(com.branoro.connect.R.layout.p_session_activity_roaming_media);
        ButterKnife.bind(this);

        mAdapter = new RoamingMediaListAdapter();
        mAdapter.setListener(new RoamingMediaListAdapter.MediaActionListener() {
            @Override
            public void onItemClick(RoamingMediaListAdapter.ItemViewHolder holder, final RoamingMediaListAdapter.MediaEntry item) {
                // Passes the full mSid, including any "{&}" suffix, along with the entry's URL and
                // the tapped image view for the transition.
                ImageViewerActivity.previewImage(getActivity(), holder.image, mSid, item.url, new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        // Without reenter extras, the default mapping is kept.
                        if (mReenterState == null) {
                            return;
                        }
                        String startShareElementId = mReenterState.getString("start_share_element_id");
                        String endShareElementId = mReenterState.getString("end_share_element_id");
                        if (!TextUtils.equals(startShareElementId, endShareElementId)) {
                            // If the shared element changed while viewing, map the new one on reenter.
                            View newSharedElement = list.findViewWithTag(endShareElementId);
                            // If the cell for the new image is not found in the list, the original
                            // mapping stays.
                            if (newSharedElement != null) {
                                names.clear();
                                sharedElements.clear();
                                names.add(ViewCompat.getTransitionName(newSharedElement));
                                sharedElements.put(ViewCompat.getTransitionName(newSharedElement), newSharedElement);
                            }
                        }
                        // Cleared after each use so the next transition starts without stale ids.
                        mReenterState = null;
                    }
                });
            }

            @Override
            public void onCheckChanged(RoamingMediaListAdapter.ItemViewHolder holder, RoamingMediaListAdapter.MediaEntry item, boolean checked) {
                updateTitle();
                // The buttons turn on only when at least one item is checked and the user has
                // image access, so unchecking the last item turns them off again.
                boolean enable = mAdapter.getSelectedCount() > 0 && UserAppAccess.hasImageAccess();
                forwardBtn.setEnabled(enable);
                favBtn.setEnabled(enable);
                downloadBtn.setEnabled(enable);
            }
        });
        // Four grid columns. HeaderSpacingDecoration reads its column count from the adapter
        // instead.
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The sticky decoration draws section headers from the adapter's header ids, and the
        // spacing decoration adds a gap where those ids change.
        list.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));
        list.addItemDecoration(new HeaderSpacingDecoration());
        list.setAdapter(mAdapter);

        // All three buttons get the same enabled color, plus the disabled color from getColorList.
        ColorStateList forwardColor= getColorList(ContextCompat.getColor(getContext(), com.exmidea.R.color.A06));
        ImageViewCompat.setImageTintList(forwardBtn, forwardColor);

        forwardBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            ChatMessageHelper.forwardMessages(getActivity(), mAdapter.getSelectedMessages());
            NBSActionInstrumentation.onClickEventExit();
        });

        ColorStateList favColor= getColorList(ContextCompat.getColor(getContext(), com.exmidea.R.color.A06));
        ImageViewCompat.setImageTintList(favBtn, favColor);
        favBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            ChatMessageHelper.favoriteMessages(getActivity(), mAdapter.getSelectedMessages());
            NBSActionInstrumentation.onClickEventExit();
        });

        ColorStateList downloadColor= getColorList(ContextCompat.getColor(getContext(), com.exmidea.R.color.A06));
        ImageViewCompat.setImageTintList(downloadBtn, downloadColor);
        downloadBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Saves at once if write permission is held. Otherwise it requests the permission and
            // saves only when granted, so a refusal saves nothing; errors from the request are
            // logged.
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                saveToLocal();
            } else {
                new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        saveToLocal();
                    }
                }, MLog::e);
            }

            NBSActionInstrumentation.onClickEventExit();
        });

        // Each time the empty layout is shown, the menu is rebuilt, so the select item's
        // visibility follows whether the adapter has items.
        McEmptyLayout.bindTarget(list).bindAdapter(mAdapter).setOnShowListener((layout, type) ->
                supportInvalidateOptionsMenu());

        // Loading starts only after the adapter, decorations and listeners are in place.
        loadMessage();
        goneFavBtn(favBtn);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @McAspect
    private void goneFavBtn(ImageButton favBtn) {
    }

    /**
     * Downloads each selected entry through Glide on the IO thread, blocking on get(), then saves
     * the file to the gallery. The first error ends the stream, so items after a failed one are
     * not saved. On error, doOnError logs and shows the failure tip. On success, the selection is
     * cleared, the bar hidden and the success tip shown.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private void saveToLocal() {
        Observable.fromIterable(mAdapter.getSelectedItems())
                .subscribeOn(Schedulers.io()).doOnSubscribe(disposable -> showLoading())
                .map(mediaEntry -> Glide.with(getContext()).download(Uri.parse(mediaEntry.url))
                        .submit().get())
                .map(file -> {
                    // When a watermark is required, the saved image gets a drawable built from the
                    // current user's uid and name.
                    if (UserAppAccess.hasImageWaterMark()) {
                        // 加水印
                        return GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath(), WaterContainer.getDefaultDrawable(getContext(),
                                WaterMarkBuilder.buildImageWaterMark(getContext(), MucSdk.uid(), MucSdk.curUserInfo().getName())));
                    } else {
                        return GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath());
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    mAdapter.setSelectionMode(false);
                    supportInvalidateOptionsMenu();
                    showBottomBar(false);
                    showTips(2, getString(com.branoro.connect.R.string.p_session_save_to_gallery_success));
                })
                .doOnError(throwable -> {
                    MLog.e(throwable);
                    showTips(3, getString(com.branoro.connect.R.string.p_session_save_to_gallery_failed));
                }).subscribe(saved -> {
                }, throwable -> {
                });
    }

    /**
     * Disables all three buttons whenever the bar is shown or hidden; only onCheckChanged enables
     * them again. The title is refreshed last so it matches the selection mode the caller has
     * already set.
     */
    private void showBottomBar(boolean show) {
        forwardBtn.setEnabled(false);
        favBtn.setEnabled(false);
        downloadBtn.setEnabled(false);
        if (show) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_in_from_bottom));
        } else {
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), com.exmidea.R.anim.slide_out_bottom));
            bottomBar.setVisibility(View.GONE);
        }
        updateTitle();
    }

    /**
     * In selection mode the title shows the checked count over a fixed 9, e.g. "3/9"; otherwise it
     * shows the media search title.
     */
    private void updateTitle() {
        if (mAdapter.isSelectionMode()) {
            setToolbarTitle(mAdapter.getSelectedCount() + "/9");
        } else {
            setToolbarTitle(getActionBarTitle());
        }
    }

    @Override
    public int getActionBarTitle() {
        return com.branoro.connect.R.string.p_session_roaming_title_search_by_media;
    }

    /**
     * The single select item reads cancel in selection mode and the select label otherwise. It is
     * hidden while the adapter is empty or not yet created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, android.R.id.selectAll, 0, com.branoro.connect.R.string.p_session_roaming_action_select);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(mAdapter != null && mAdapter.isSelectionMode() ? android.R.string.cancel : com.branoro.connect.R.string.p_session_roaming_action_select);
        item.setVisible(mAdapter != null && mAdapter.getItemCount() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        if (item.getItemId() == android.R.id.selectAll) {
            // Toggles selection mode first, so the menu rebuild and bottom bar below both see the
            // new mode.
            mAdapter.setSelectionMode(!mAdapter.isSelectionMode());
            supportInvalidateOptionsMenu();
            showBottomBar(mAdapter.isSelectionMode());
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return onOptionsItemSelected;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Only a successful result with data replaces mReenterState; otherwise the previous value
        // stays.
        if (resultCode == RESULT_OK && data != null) {
            mReenterState = data.getExtras();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A forward chooser result with RESULT_OK ends selection mode as after a save; other
        // results keep the selection.
        if (requestCode == ChatMessageHelper.REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            mAdapter.setSelectionMode(false);
            supportInvalidateOptionsMenu();
            showBottomBar(false);
        }
    }

    /**
     * Adds 2 px below every cell and 2 px to the right of every cell except the last in a row. It
     * also adds a 12 dp top gap to a row whose first item has a different header id from the first
     * item of the row above. For example, with 4 columns, position 6 has row start 4, which is
     * compared with position 0; if their ids differ, positions 4 to 7 all get the gap.
     */
    public final class HeaderSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int rowStartPosition = position - (position % mAdapter.getNumColumns());
            // Position 0 is excluded, and for the rest of the first row Math.max makes the row
            // compare with itself, so the first row never gets the gap.
            if (position > 0 && mAdapter.getHeaderId(rowStartPosition) != mAdapter.getHeaderId(Math.max(0, rowStartPosition - mAdapter.getNumColumns()))) {
                outRect.top = SizeUtils.dp2px(parent.getContext(), 12.0F);
            }
            outRect.bottom = 2;
            // With 4 columns, positions 3, 7, 11 and so on close a row and get no right gap.
            if ((position + 1) % mAdapter.getNumColumns() != 0) {
                outRect.right = 2;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch and key events are reported to instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Each lifecycle callback brackets its super call with instrumentation begin and end
        // calls. onStop reports once, before super.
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

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }
}
