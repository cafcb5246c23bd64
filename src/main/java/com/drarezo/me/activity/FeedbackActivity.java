/*
 * Collects a text feedback message and up to MAX_COUNT images, then submits them through
 * MamSdk.addFeedback. onCreate links a character counter to the input field and sets up an
 * ImageAdapter grid. The grid's add slot creates a temp file and opens a photo picker. The picked
 * or captured image comes back through onActivityResult, is compressed on an io thread and is
 * appended to the adapter. clickSubmit reads the trimmed text and the adapter's image list, and
 * closes the activity on success. filePathCamera is state shared by onAddClick and
 * onActivityResult, so it must be set before the picker opens for a 4098 result to find its file.
 */
package com.drarezo.me.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.utils.BitmapUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.dev.demo.trigger.DeveloperModeTrigger;
import app.photo.PhotoPicker;
import app.config.rx.transformer.BindingTransformer;
import com.drarezo.matisse.internal.utils.PathUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@NBSInstrumented
public class FeedbackActivity extends McBaseActivity  {

    @BindView(R.id.word_count)
    public TextView wordCount;
    @BindView(R.id.input_feedback)
    public EditText inputFeedback;

    @BindView(com.branoro.wrap.R.id.recycler_view)
    public RecyclerView recyclerView;

    /**
     * Absolute path of the image to import. onAddClick sets it to a new temp file, and for request
     * code 4097 onActivityResult replaces it with the path resolved from the returned uri, which
     * may be null.
     */
    public String filePathCamera;

    public ImageAdapter mImageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Instrumentation hooks bracket the body of each lifecycle method, so the end call comes
        // after setContentView and all the wiring.
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);

        // Seeds the counter as 0/500, because the watcher only fires once the text changes.
        wordCount.setText(getCountBuilder(""));
        inputFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                wordCount.setText(getCountBuilder(s.toString()));
            }
        });

        DeveloperModeTrigger.create().setupTrigger(this, getToolbar().findViewById(android.R.id.text1));

        // Four columns, so all MAX_COUNT items fit in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        mImageAdapter = new ImageAdapter();
        mImageAdapter.setListener(new ImageAdapter.OnImageActionListener() {
            @Override
            public void onImageClick(String image) {

            }

            @Override
            public void onAddClick() {
                try {
                    // The file is created before the picker opens so a camera result can be
                    // written into it. If creation throws, the error is only logged and no picker
                    // is shown.
                    File tempFile = File.createTempFile("tp_", ".jpg", getExternalCacheDir());
                    filePathCamera = tempFile.getAbsolutePath();
                    PhotoPicker.create(getActivity(),false).showPickerWithFile(getActivity(), tempFile);
                } catch (IOException e) {
                    MLog.e(e);
                }
            }
        });
        recyclerView.setAdapter(mImageAdapter);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // Builds the "count/500" text, with the count and the limit in different colours
    private SpannableStringBuilder getCountBuilder(String input){
        if(TextUtils.isEmpty(input)) input="";
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        String countText = String.valueOf(input.length());
        builder.insert(0,countText);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,com.exmidea.R.color.A06)),0,countText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append("/500");
        // Example: a 12-character input gives "12/500". The first span covers indices 0 to 2
        // ("12") and index is 3, so the second span covers "500" and the slash at index 2 falls in
        // neither span.
        int index = countText.length() + 1;
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,com.exmidea.R.color.M08)),index,builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @OnClick(R.id.commit)
    public void clickSubmit(View view){
        // The text is trimmed, so input made only of spaces counts as empty and shows the field
        // hint as a toast.
        String input = inputFeedback.getEditableText().toString().trim();
        // With no user id the click does nothing and shows no message.
        if(TextUtils.isEmpty(MucSdk.uid())) return;

        if(TextUtils.isEmpty(input)) {
            ToastUtils.showShort(getContext(),inputFeedback.getHint());
            return;
        }

        // The adapter's own list is sent. Loading shows on subscribe and is hidden in doFinally
        // after both success and error. Results arrive on the main thread, where success shows a
        // toast and closes the activity, and failure shows the error's localized message.
        MamSdk.addFeedback(input,mImageAdapter.getImages())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideTipsDialog)
                .compose(new BindingTransformer<>())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    ToastUtils.showLong(getContext(),R.string.p_me_feedback_success);
                    finish();
                },e->{
                    MLog.e(e);
                    ToastUtils.showShort(getContext(),e.getLocalizedMessage());
                });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is handled here. Other result codes go to the superclass, while OK
        // results with any other request code return without reaching it.
        if(resultCode == RESULT_OK){
            if (4097 == requestCode) {
                // image chosen from a content uri
                filePathCamera = PathUtils.getPath(getContext(), data.getData());
            } else if (4098 == requestCode) {
                // image already written to filePathCamera
            } else {
                return;
            }
            // Covers a uri that PathUtils could not resolve, and a 4098 result when filePathCamera
            // was never set.
            if (filePathCamera == null) {
                showTips(3, getString(R.string.can_not_find_file));
                return;
            }

            // The existence check runs on the main thread because it shows UI, either loading or
            // tips. A missing file stops the chain before compression.
            Observable.just(new File(filePathCamera))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .filter(file -> {
                        if (file.exists()) {
                            showLoading();
                            return true;
                        } else {
                            showTips(3, getString(R.string.can_not_find_file));
                            return false;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(file -> {
                        // Compression runs on an io thread and yields a new path, and that path,
                        // not the original, is what the adapter stores and clickSubmit later
                        // sends.
                        String newPath = BitmapUtil.compressImage(getActivity(), file.getPath());
                        File newFile = new File(newPath);
                        // let the media scanner pick up the compressed file
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                        return newPath;
                    }).compose(this.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new McObserver<String>(this) {
                        @Override
                        public void onFailed(Throwable t) {
                            MLog.e(t);
                        }

                        @Override
                        public void onFinal() {
                            hideTipsDialog();
                        }

                        @Override
                        public void onSuccess(String path) throws Exception {
                            // Runs on the main thread, and addImage ignores an empty path.
                            mImageAdapter.addImage(path);
                        }

                        // errors are only logged, not reported
                        @Override
                        public void report(Context context, Throwable t) {
                        }
                    });
        }else{
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * One layout serves both the image item and the add item, and each bind shows or hides the
     * delete button.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public View deleteButton;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(com.exmidea.R.id.image);
            deleteButton = itemView.findViewById(com.branoro.wrap.R.id.delete);
        }
    }

    /**
     * Lists image paths followed by a trailing add slot while it holds fewer than MAX_COUNT
     * images.
     */
    @NBSInstrumented
    public static class ImageAdapter extends RecyclerView.Adapter {
        public static final int MAX_COUNT = 3;
        public static final int TYPE_IMAGE = 0;
        public static final int TYPE_ADD = 1;

        public ArrayList<String> images = new ArrayList<>();
        public OnImageActionListener listener;

        @Override
        public int getItemCount() {
            // Example: 0 images give 1 item (the add slot only), 2 images give 3, and 3 images
            // give 3 with no add slot, because min caps the count at MAX_COUNT.
            return Math.min(images.size()+1, MAX_COUNT);
        }

        @Override
        public int getItemViewType(int position) {
            // The add slot sits right after the last image. When the list is full no position
            // reaches images.size(), so every item is an image.
            if(position==images.size()) return TYPE_ADD;
            return TYPE_IMAGE;
        }

        public void addImage(String path){
            if(TextUtils.isEmpty(path)) return;
            // Example: with 2 images, index is 2, which was the add slot, and the item count stays
            // 3 after the add.
            int index = images.size();
            images.add(path);
            // when full, the add slot turns into the new image instead of a new item
            if(images.size()==MAX_COUNT) notifyItemChanged(index);
            else notifyItemInserted(index);
        }

        public ArrayList<String> getImages(){
            // Returns the adapter's field itself, so clickSubmit sends whatever the list holds at
            // the moment of the click.
            return images;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NBSActionInstrumentation.setRowTagForList(holder, position);
            // The cast holds because onCreateViewHolder returns an ImageViewHolder for every view
            // type.
            bindImageItem((ImageViewHolder) holder,position);
        }

        public void bindImageItem(@NonNull ImageViewHolder holder, int position) {
            int type = getItemViewType(position);
            if(type==TYPE_IMAGE){
                final String url = images.get(position);
                GlideApp.with(holder.imageView).load(url).centerCrop().into(holder.imageView);
                holder.imageView.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if(listener!=null){
                        // The position is read at click time, because removals shift the items
                        // behind them without rebinding them.
                        listener.onImageClick(images.get(holder.getAdapterPosition()));
                    }
                    NBSActionInstrumentation.onClickEventExit();
                });
            } else {
                holder.imageView.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if(listener!=null) listener.onAddClick();
                    NBSActionInstrumentation.onClickEventExit();
                });
            }
            holder.deleteButton.setVisibility(type == TYPE_IMAGE ? View.VISIBLE : View.GONE);
            holder.deleteButton.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                // NO_POSITION means the item is being removed or the data changed since the last
                // layout, so the click is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Example: with 3 images the count is 3, and removing one leaves 2 images plus the
                // add slot, still 3 items, so the removal is paired with an insert at the new end.
                // With 2 images the count drops from 3 to 2, so only the removal is announced.
                boolean wasFull = images.size() == MAX_COUNT;
                images.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
                // the add slot comes back once the list is no longer full
                if (wasFull) notifyItemInserted(images.size());
                NBSActionInstrumentation.onClickEventExit();
            });
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both view types inflate the same layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_me_feedback_image_add,parent,false);
            return new ImageViewHolder(view);
        }

        public void setListener(OnImageActionListener listener) {
            this.listener = listener;
        }

        public interface OnImageActionListener{
            void onImageClick(String image);
            void onAddClick();
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.setting_about_feedback;
    }

    /**
     * This and the following overrides only wrap the superclass call with instrumentation hooks.
     */
    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
