/*
 * Shows the device's images in a horizontal strip, lets the user select up to nine, and sends them
 * to the current chat. Images go out together in one call, and each video goes out as a 200 by 200
 * frame image plus the video path. The loader started from setUserVisibleHint fills the adapter's
 * cursor. The adapter's selection callbacks drive doOnCheckChange, which keeps the send button,
 * the original-photo checkbox label and the edit button in step. onActivityResult handles what
 * comes back from the full picker, the preview screen and the image editor. Session id, user id
 * and non-trace mode are read from the hosting context through getChatEnv each time they are
 * needed.
 */
package com.drarezo.session.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.matisse.Matisse;
import com.drarezo.matisse.MimeType;
import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.pictureprocess.IMGEditActivity;
import com.drarezo.session.adapter.ChatHorizontalPhotoAdapter;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.FileIOUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McButton;
import com.drarezo.widget.McCheckBox;
import com.branoro.bean.ChatBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.fragment.McBaseFragment;
import com.branoro.fragment.PermissionSettingDialog;
import com.branoro.glide.GlideApp;
import com.branoro.news.R;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.aspect.DevAspect;
import com.drarezo.session.chat.ChatEnv;
import app.chat.panel.ChatEnvProvider;
import app.im.manager.SidManagerAccessor;
import app.module.matisse.internal.entity.CaptureStrategy;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@NBSInstrumented
public class ChatPhotoFragment extends McBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ChatEnvProvider{
    /**
     * Request code shared by the full picker and the preview screen; onActivityResult tells their
     * results apart by the extras they carry, not by this code.
     */
    public static final int REQUEST_CODE_ALBUM = 10;
    /**
     * Cap on selected items, given to both the adapter and the full picker and shown as the second
     * number in the send button text.
     */
    public static final int MAX_SELECTED_COUNT = 9;


    @BindView(com.branoro.connect.R.id.photo_recycler_view)
    public RecyclerView photoListView;
    @BindView(com.branoro.connect.R.id.no_pictures)
    public TextView no_pictures;
    @BindView(com.exmidea.R.id.checkbox)
    public CheckBox checkbox;
    @BindView(com.branoro.connect.R.id.send_photo)
    public McButton sendPhotoBtn;
    @BindView(com.branoro.connect.R.id.open_gallery)
    public TextView openGalleryBtn;
    @BindView(R.id.cancel_btn)
    public TextView cancelBtn;
    @BindView(com.branoro.connect.R.id.preview_number_tv)
    public TextView previewNumberTv;
    @BindView(com.branoro.connect.R.id.preview_checkbox)
    public McCheckBox previewCheckbox;
    @BindView(com.branoro.connect.R.id.preview_bar)
    public ConstraintLayout previewBar;
    @BindView(com.branoro.connect.R.id.p_session_image_edit)
    public TextView imageEdit;

    /**
     * Holds both the image cursor and the current selection; it is only created in onViewCreated,
     * which is why reset checks it for null.
     */
    public ChatHorizontalPhotoAdapter mAdapter;
    /**
     * Sum in bytes of the selected items' sizes while the original checkbox is on; calculateSize
     * only adds to it, so it must be zeroed before each recount.
     */
    public long totalSize;

    public static ChatPhotoFragment newInstance(){
        return new ChatPhotoFragment();
    }

    @Override
    public ChatEnv getChatEnv() {
        // Casts the hosting context, so the fragment must be attached to a context that implements
        // ChatEnv or the cast throws ClassCastException.
        return (ChatEnv) this.getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View rootView = inflater.inflate(com.branoro.connect.R.layout.fragment_photo_scroll, container ,false);
        ButterKnife.bind(this, rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoListView.setLayoutManager(linearLayoutManager);
        Drawable drawable = ContextCompat.getDrawable(view.getContext(),R.drawable.mc_ui_layout_divider);
        // The divider is optional: if the drawable cannot be resolved, the strip is shown without
        // separators instead of handing null to the decoration.
        if (drawable != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(view.getContext(),LinearLayoutManager.HORIZONTAL);
            decoration.setDrawable(drawable);
            photoListView.addItemDecoration(decoration);
        }
        // Starts with no cursor; onLoadFinished supplies one once the loader has run.
        mAdapter = new ChatHorizontalPhotoAdapter(null);
        mAdapter.setMaxSelectCount(MAX_SELECTED_COUNT);
        mAdapter.setListener(new ChatHorizontalPhotoAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                doOnCheckChange();
            }

            @Override
            public void onItemChecked(ChatHorizontalPhotoAdapter.ViewHolder holder, Item item, boolean checked) {
                doOnCheckChange();
            }

            @Override
            public void onItemClicked(ChatHorizontalPhotoAdapter.ViewHolder holder, Item item) {
                // The preview is asked to show all media, or only images while the chat is in
                // non-trace mode.
                String onlyImage = "all";
                if (getChatEnv().isNonTraceMode()) {
                    onlyImage = "onlyImage";
                }
                // Passes the original flag and the current selection so the preview opens with
                // them; its result returns to onActivityResult under REQUEST_CODE_ALBUM.
                GalleryPreviewActivity.start(ChatPhotoFragment.this,REQUEST_CODE_ALBUM,item.id,checkbox.isChecked(),mAdapter.getSelectedItemList(),onlyImage);
            }
        });


        photoListView.setAdapter(mAdapter);
        // Each click first asks for storage read permission, and ensureEach emits one grant result
        // per click.
        RxView.clicks(openGalleryBtn)
                .compose(new RxPermissions(getActivity()).ensureEach(Manifest.permission.READ_EXTERNAL_STORAGE))
                .subscribe(permission -> {
                    if (permission.granted) {
                        // Opens the full picker with the current selection preloaded; the two
                        // listeners mirror the picker's original flag and selection back into this
                        // fragment while it is open.
                        Matisse.from(this)
                                .choose(MimeType.ofImage(), false)
                                .countable(true)
                                .maxSelectable(MAX_SELECTED_COUNT)
                                .thumbnailScale(0.85f)
                                .showSingleMediaType(true)
                                .originalEnable(true)
                                .editEnable(BuildConfigHelper.fEditImage())
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .capture(true)
                                .captureStrategy(new CaptureStrategy(false, getContext().getPackageName() + ".fileProvider"))
                                .setOnCheckedListener(isChecked -> {
                                    checkbox.setChecked(isChecked);
                                })
                                .setOnSelectedListener(uriList -> {
                                    mAdapter.setSelectedItems(uriList);
                                })
                                .forResult(mAdapter.getSelectedItemList(), REQUEST_CODE_ALBUM);
                    } else {
                        // Once the user has refused with "don't ask again", the system prompt no
                        // longer appears, so a dialog pointing to the permission settings is shown
                        // instead.
                        if (!permission.shouldShowRequestPermissionRationale) {
                            new PermissionSettingDialog().showDialog(getFragmentManager(), permission.name);
                        }
                    }
                });
        // Sends first, then clears the selection and puts the button and checkbox back in their
        // idle state; onActivityResult reaches this same path through performClick.
        sendPhotoBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            sendChatImage(checkbox.isChecked(), mAdapter.getSelectedItemList());
            mAdapter.clearSelection();
            sendPhotoBtn.setEnabled(false);
            sendPhotoBtn.setText(getString(R.string.send));
            checkbox.setChecked(false);
            checkbox.setText(com.branoro.wrap.R.string.original_photo);
            NBSActionInstrumentation.onClickEventExit();
        });
        // Checking the box with a selection shows the total size; unchecking it, or checking it
        // with nothing selected, zeroes the total and restores the plain label.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && mAdapter.getSelectedCount()>0) {
                calculateSize();
            }else {
                totalSize  = 0L;
                checkbox.setText(com.branoro.wrap.R.string.original_photo);
            }
        });

        imageEdit.setVisibility(BuildConfigHelper.fEditImage() ? View.VISIBLE : View.GONE);
        // throttleFirst drops clicks within 500 ms of the last accepted one, so a double tap opens
        // the editor once, and only when exactly one item is selected.
        RxView.clicks(imageEdit)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(object -> {
                    List<Item> list = mAdapter.getSelectedItemList();
                    if(list != null && list.size() == 1){
                        IMGEditActivity.startForResult(ChatPhotoFragment.this, list.get(0).path,getActivity().getString(R.string.send));
                    }
                });

    }

    /**
     * Does nothing before onViewCreated has created the adapter or when nothing is selected.
     */
    public void reset(){
        if(mAdapter!=null && mAdapter.getSelectedCount()>0){
            mAdapter.clearSelection();
        }
    }

    /**
     * Runs on every selection change. With 3 items selected, the button is enabled and its text is
     * built from gallery_send_count with 3 and 9. The size is recounted from zero only while the
     * checkbox is on.
     */
    private void doOnCheckChange(){
        if(mAdapter.getSelectedCount()>0) {
            sendPhotoBtn.setEnabled(true);
            sendPhotoBtn.setText(String.format(getString(com.branoro.connect.R.string.gallery_send_count), mAdapter.getSelectedCount(), MAX_SELECTED_COUNT));
            totalSize  = 0L;
            if(checkbox.isChecked()){
                calculateSize();
            }else{
                checkbox.setText(com.branoro.wrap.R.string.original_photo);
            }
        }else{
            sendPhotoBtn.setEnabled(false);
            sendPhotoBtn.setText(getString(R.string.send));
            checkbox.setText(com.branoro.wrap.R.string.original_photo);
        }
        imageEdit.setEnabled(selectItemEditable());
    }

    /**
     * Adds each selected item's size to totalSize. For items of 2,000,000 and 500,000 bytes
     * starting from zero, the total becomes 2,500,000, and the label shows the original-photo text
     * followed by that size, formatted, in parentheses.
     */
    private void calculateSize() {
        for (Item item: mAdapter.getSelectedItemList()) {
            totalSize+=item.size;
        }
        checkbox.setText(String.format("%s(%s)",getString(com.branoro.wrap.R.string.original_photo), Formatter.formatFileSize(getContext(),totalSize)));
    }

    @Override
    public void onDestroy() {
        // Loader id 0 is the only loader this fragment uses; destroying it here stops
        // onLoadFinished from reaching a fragment that is going away.
        LoaderManager.getInstance(this).destroyLoader(0);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The loader is started the first time the fragment is both visible and resumed, and only
        // after storage permission is granted. Once it exists, later visibility changes request
        // nothing.
        if(isVisibleToUser && isResumed()){
            Loader loader = LoaderManager.getInstance(this).getLoader(0);
            if(loader==null) {
                new RxPermissions(getActivity()).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                    if(granted){
                        LoaderManager.getInstance(this).initLoader(0, null, ChatPhotoFragment.this);
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return GalleryLoader.createImageLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // join point for the woven trace advice, which runs after the callback
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, loader, data);
        try {
            // Cursors that GalleryLoader flags are skipped; otherwise the old and the new cursor
            // are filtered together and the result replaces the adapter's cursor.
            if (!GalleryLoader.isFlagged(data)) {
                Cursor cursor = mAdapter.getCursor();
                Cursor result = GalleryLoader.filterExistingFiles(cursor,data, 0L);
                mAdapter.swapCursor(result);

            }
        } finally {
            // Being in finally, the trace advice runs even when filtering or swapping throws.
            DevAspect.getInstance().checkBoxOnLoadFinished(point);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor so the list stops reading from a cursor the loader is
        // releasing.
        mAdapter.swapCursor(null);
    }

    private boolean selectItemEditable(){
        // Editing is offered only for a single still image: exactly one selection, which is an
        // image and not a GIF.
        return (mAdapter.getSelectedCount() == 1) && mAdapter.getSelectedItemList().get(0).isImage() && !mAdapter.getSelectedItemList().get(0).isGif();
    }

    public void sendChatImage(boolean original, String... path){
        ChatBean.getInstance().chatImageList(getContext().getApplicationContext(),getChatEnv().getSid(), getChatEnv().getUid(), SidManagerAccessor.getSidManager().getCrossDomainAppkey(getChatEnv().getSid()), original,getChatEnv().isNonTraceMode(),path);
    }

    /**
     * Image paths are gathered and sent in one call at the end. Each video runs its own
     * asynchronous chain, so videos can arrive after the images, and a failure in one video is
     * only logged.
     */
    public void sendChatImage(boolean original, Collection<Item> path){
        List<String> list = new ArrayList<>();
        for (Item item: path) {
            if(item.isImage()){
                list.add(item.path);
            }else if(item.isVideo()){
                Observable.just(item).filter(item1 ->{
                    long size = item1.size;
                    // The limit is multiplied by 1024 twice, so a limit of 50 allows up to
                    // 52,428,800 bytes; a larger video shows a toast and is dropped from its
                    // chain.
                    if ((UserAppAccess.getFileLimit() * 1024) * 1024 < size){
                        ToastUtils.showShort(getContext().getApplicationContext(),String.format(getString(com.branoro.connect.R.string.p_session_send_video_limit),UserAppAccess.getFileLimit()));
                        return false;
                    }
                   return true;
                }).subscribeOn(AppUtil.appPool())
                        .map(item1 -> {
                    // The blocking Glide get waits for a 200 by 200 center-cropped frame, which is
                    // why the chain is moved onto the app pool with subscribeOn.
                    InputStream is = BitmapUtil.bitmap2InputStream(GlideApp.with(getContext())
                            .asBitmap()
                            .load(item1.getContentUri())
                            .centerCrop()
                            .submit(200,200)
                            .get());
                    // The frame is written to a cache file named by the current time in
                    // milliseconds. Its path is then sent together with the video's own path and
                    // duration.
                    File file = new File(getContext().getCacheDir(), String.valueOf(System.currentTimeMillis()));
                    FileIOUtils.writeFileFromIS(file,is);
                    return file;
                }).concatMap(file -> {
                    return ChatBean.getInstance().chatVideoObservable(getContext().getApplicationContext(),getChatEnv().getSid(), getChatEnv().getUid(), file.getPath(),item.path, item.duration,SidManagerAccessor.getSidManager().getCrossDomainAppkey(getChatEnv().getSid()));
                }).compose(bindToLifecycle()).subscribe(new McObserver<Boolean>(getContext()) {
                    @Override
                    public void onSuccess(Boolean aBoolean) throws Exception {

                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void report(Context context, Throwable throwable) {

                    }
                });
            }
        }
        // With no images among the items, no image send is made.
        if(list.size()>0){
            ChatBean.getInstance().chatImageList(getContext().getApplicationContext(),getChatEnv().getSid(), getChatEnv().getUid(), SidManagerAccessor.getSidManager().getCrossDomainAppkey(getChatEnv().getSid()), original,getChatEnv().isNonTraceMode(), list.toArray(new String[0]));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    // An "editSend" result clears the selection and sends only the first returned
                    // path, and only if that file exists and is not empty, then resets the
                    // controls.
                    boolean useOriginal = data.getBooleanExtra("extra_result_original_enable", false);
                    boolean isEdit = data.getBooleanExtra("editSend", false);
                    if(isEdit) {
                        mAdapter.clearSelection();
                        List<String> selectedData = data.getStringArrayListExtra("extra_result_selection_path");
                        if (selectedData != null && !selectedData.isEmpty()) {
                            File file = new File(selectedData.get(0));
                            if (file.exists() && file.length() > 0) {
                                sendChatImage(useOriginal, file.getAbsolutePath());
                                sendPhotoBtn.setEnabled(false);
                                sendPhotoBtn.setText(getString(R.string.send));
                                checkbox.setChecked(false);
                                checkbox.setText(com.branoro.wrap.R.string.original_photo);
                            }
                        }
                    }else {
                        // A capture result sends the first captured path through chatCaptureImage,
                        // which needs the hosting activity to be a V5ChatActivity.
                        boolean capture = data.getBooleanExtra("extra_result_capture", false);
                        if (capture){
                            mAdapter.clearSelection();
                            List<String> selectedData = data.getStringArrayListExtra("extra_result_selection_path");
                            if(selectedData!=null && !selectedData.isEmpty()){
                                ChatBean.getInstance().chatCaptureImage((V5ChatActivity)getActivity(),selectedData.get(0), getChatEnv().getSid(), getChatEnv().getUid(), getChatEnv().getToAppkey(), getChatEnv().isNonTraceMode());
                            }
                        }else {
                            // For a plain picker result, a returned selection replaces the
                            // adapter's and is sent through the send button's click handler, so
                            // the idle-state reset runs too; a bare path list is sent directly.
                            checkbox.setChecked(useOriginal);
                            if (data.hasExtra("state_selection")) {
                                List<Item> uriList = data.getParcelableArrayListExtra("state_selection");
                                mAdapter.setSelectedItems(uriList);
                                sendPhotoBtn.performClick();
                            } else if (data.hasExtra("extra_result_selection_path")) {
                                List<String> selectedData = data.getStringArrayListExtra("extra_result_selection_path");
                                if (selectedData != null && !selectedData.isEmpty()) {
                                    sendChatImage(useOriginal, selectedData.toArray(new String[0]));
                                }
                            }
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling with data restores the picker's original flag and selection in
                    // the strip; a null intent leaves everything unchanged.
                    if (data == null) {
                        break;
                    }

                    boolean useOriginal = data.getBooleanExtra("extra_result_original_enable", false);
                    checkbox.setChecked(useOriginal);
                    List<Item> list = data.getParcelableArrayListExtra("extra_result_selection_path");
                    mAdapter.setSelectedItems(list);

                }
                break;
            // This result carries a file path under "_data". The file is sent as an original image
            // when it exists and is non-empty, and the selection and controls are then reset.
            case 1001:
                if (resultCode == Activity.RESULT_OK){
                    String file = data.getStringExtra("_data");
                    if(!TextUtils.isEmpty(file)){
                        File path = new File(file);
                        if(path.exists() && path.length()>0) {
                            sendChatImage(true, file);
                            mAdapter.clearSelection();
                            sendPhotoBtn.setEnabled(false);
                            sendPhotoBtn.setText(getString(R.string.send));
                            checkbox.setChecked(false);
                            checkbox.setText(com.branoro.wrap.R.string.original_photo);
                        }
                    }

                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    /**
     * Static description of onLoadFinished from which the join point handed to DevAspect is built;
     * the static initializer fills it before any instance exists.
     */
    public static JoinPoint.StaticPart ajc$tjp_0;

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }

    static {
        ajc$preClinit();
    }

    public static  void ajc$preClinit(){
    Factory factory = new Factory("ChatPhotoFragment.java", ChatPhotoFragment.class);
    ajc$tjp_0 = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onLoadFinished", "com.drarezo.session.chat.ChatPhotoFragment", "androidx.loader.content.Loader:android.database.Cursor", "loader:data", "", "void"), 370);
}
}
