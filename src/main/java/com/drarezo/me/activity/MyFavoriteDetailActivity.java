/*
 * Shows one saved favorite, restored from a Parcelable passed in the launching Intent, and lets
 * the user forward or delete it. onCreate binds the views and reads the favorite, then afterViews
 * fills in the header and parses the favorite's JSON content into an IMMessage. The message
 * subtype decides which single content view (image, sticker, audio, rich text or plain text) is
 * made visible and filled. The parsed message is kept in a field because the toolbar's more menu,
 * handled in clickMore, needs it later. Deleting ends the screen with RESULT_OK and the deleted
 * ids.
 */
package com.drarezo.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMMessageJsonDeserializer;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.me.bean.MyFavoritesBean;
import com.drarezo.me.rest.result.MyFavoritesListResult;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.session.widget.McAudioView;
import com.drarezo.session.widget.RichTextView;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.textview.McLinkTextView;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.LinkObserver;
import com.branoro.bean.SystemBean;
import com.branoro.commonui.widget.ActionSheet;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.model.ImageSizeInfo;
import com.branoro.utils.BitmapUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 我的收藏详情
 */
@NBSInstrumented
public class MyFavoriteDetailActivity extends McBaseActivity {

    /**
     * Extra key under which startForResult stores the favorite and onCreate reads it back, so both
     * sides must use this same constant.
     */
    public static final String FAV_ENTITY_EXTRA = "favEntity";

    @BindView(R.id.head_image)
    public ImageView headImage;

    @BindView(com.branoro.wrap.R.id.name)
    public TextView name;

    @BindView(R.id.my_fav_date)
    public TextView myFavDate;

    @BindView(R.id.my_fav_content)
    public McLinkTextView myFavContent;

    @BindView(R.id.my_fav_image)
    public ImageView myFavImage;

    @BindView(com.branoro.out.css.R.id.audio_view)
    public McAudioView audioView;

    @BindView(R.id.my_fav_source)
    public TextView myFavSource;
    @BindView(R.id.my_fav_rich_text)
    public RichTextView myFavRichText;

    /**
     * Set in onCreate before afterViews runs; every later step dereferences it, so the launching
     * Intent must carry the extra.
     */
    public MyFavoritesListResult.FavEntity favEntity;
    /**
     * Parsed once in afterViews and then shared by the click listeners and clickMore, so the menu
     * only works after afterViews has completed.
     */
    public IMMessage message;
    public Gson mGson;

    /**
     * Needs ButterKnife binding and favEntity to be in place first, which onCreate ensures by
     * calling it last.
     */
    private void afterViews() {
        setToolbarTitle(getString(R.string.mc_my_favorite_detail));
        // Registering the custom deserializer makes fromJson below build IMMessage objects through
        // it instead of plain reflection.
        mGson = new GsonBuilder().registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer()).create();
        getLifecycle().addObserver(LinkObserver.newInstance(this));

        GlideUtil.createContactHead(headImage, favEntity.getMip());

        name.setText(favEntity.getContentInfo().getFName());
        myFavDate.setText(favEntity.getFavoriteTime());
        // With no source name the source view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(favEntity.getSourceName())) {
            myFavSource.setText(getString(R.string.mc_my_favorite_source, favEntity.getSourceName()));
        }

        // Gson returns null for null content, which would fail at the switch below.
        message = mGson.fromJson(favEntity.getContent(), IMMessage.class);

        // Exactly one content view is made visible per subtype; every subtype not listed falls to
        // the plain-text branch.
        switch (message.getMessageSubType()) {
            case MESSAGE_CHAT_IMAGE:
                myFavImage.setVisibility(View.VISIBLE);
                // Runs before the file element is read so its width and height are used to size
                // the view before Glide loads into it.
                ImMessageFileHelper.serial(message);
                IMElementFile file = ImMessageFileHelper.elementFile(message);
                // For example a 400 by 300 file element sets the image view's layout to 400 by 300
                // pixels.
                reSizeImageView(myFavImage, new ImageSizeInfo(file.width, file.height));
                GlideApp.with(this)
                        .load(message)
                        .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                        .error(R.drawable.chat_image_download_failed)
                        .into(myFavImage);
                myFavImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        ArrayList<IMMessage> imageBeans = new ArrayList<>();
                        imageBeans.add(message);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                break;
            case MESSAGE_CHAT_STICKER:
                myFavImage.setVisibility(View.VISIBLE);
                // A sticker's size comes from its own JSON body rather than from a file element.
                Sticker sticker = Sticker.parseFromJson(message.getBody());
                reSizeImageView(myFavImage, new ImageSizeInfo(sticker.getWidth(), sticker.getHeight()));
                StickerCore.render(myFavImage, sticker);
                break;
            case MESSAGE_CHAT_AUDIO:
                // Glide is used here only to fetch the audio file; the listener reports whether
                // the file has expired.
                GlideApp.with(this)
                        .load(message)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false leaves Glide's normal failure handling in place.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The model is the message passed to load above, so the cast
                                // holds.
                                IMMessage messageBean = (IMMessage) model;
                                Object tag = messageBean.getTag(R.id.file_expire);
                                // A missing tag counts as not expired; only a tag equal to true
                                // marks the audio view expired.
                                if (tag != null && (boolean) tag) {
                                    audioView.setExpire(true);
                                } else {
                                    audioView.setExpire(false);
                                }
                                return false;
                            }
                        }) // 如果先下载好了，触发onResourceReady
                        .into(0, 0);// 这里只是将图片下载好，不必显示出来
                audioView.setVisibility(View.VISIBLE);
                // Duration comes from the message itself, so it shows even before the fetch above
                // finishes.
                audioView.setDuration(ImMessageFileHelper.getDuration(message));
                audioView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        audioView.play(message);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                break;
            case MESSAGE_CHAT_RICHTEXT:
                myFavRichText.setVisibility(View.VISIBLE);
                ImMessageFileHelper.serial(message);
                myFavRichText.render(message);
                break;
            default:
                myFavContent.setVisibility(View.VISIBLE);
                // Text comes from the favorite's content info, not from the parsed message.
                myFavContent.setText(favEntity.getContentInfo().getBody());
                // Long press offers a one-item dialog; index 0 is that copy item, and returning
                // true consumes the long press.
                myFavContent.setOnLongClickListener(view -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setItems(new CharSequence[]{getString(R.string.vcard_copy)}, (dialog, which) -> {
                        if (which == 0) {
                            SystemBean.getInstance().copy(getBaseContext(), myFavContent.getText().toString());
                            ToastUtils.showShort(this, R.string.vcard_copy_success);
                        }
                    });
                    builder.show();
                    return true;
                });
                break;
        }
    }

    /**
     * Builds the action sheet for the toolbar's more item and routes each choice by its label.
     */
    public void clickMore() {
        final String[] allMenus = getResources().getStringArray(R.array.mc_my_favorite_menu);
        String[] menus;
        // Only common messages get every menu entry; any other subtype gets entries 0 and 2, so
        // with a forward, edit-and-forward, delete array it shows just forward and delete.
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_COMMON) {
            menus = allMenus;
        } else {
            // The menu array must hold at least three entries or this indexing throws.
            menus = new String[]{allMenus[0], allMenus[2]};
        }
        ActionSheet.ActionSheetItemClickListener listener = new ActionSheet.ActionSheetItemClickListener() {

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, View view, int index) {
                // Matching by label instead of by index works for both the full and the reduced
                // menu, where positions differ.
                String item = ((TextView) view).getText().toString();
                if (item.equals(allMenus[0])) {
                    // 转发
                    ChatMessageHelper.forwardMessage(MyFavoriteDetailActivity.this, message);
                } else if (item.equals(allMenus[1])) {
                    // 编辑后转发
                    FavouriteEditTransferActivity.start(MyFavoriteDetailActivity.this, message);
                } else if (item.equals(allMenus[2])) {
                    // Deletes just this favorite by wrapping its id in a single-element list.
                    MyFavoritesBean.deleteFavorites(MyFavoriteDetailActivity.this, Collections.singletonList(favEntity.getId()),
                            new MyFavoritesBean.OnDeleteListener() {
                                @Override
                                public void onDeleted(Iterator<String> iterator) {
                                    // A null iterator yields an empty id list rather than skipping
                                    // the result.
                                    ArrayList<String> ids = new ArrayList<>();
                                    if (iterator != null) {
                                        while (iterator.hasNext()) {
                                            ids.add(iterator.next());
                                        }
                                    }

                                    Intent data = new Intent();
                                    // The caller reads the deleted ids under this key in its
                                    // onActivityResult.
                                    data.putExtra("delete_id", ids);
                                    setResult(Activity.RESULT_OK, data);
                                    finish();
                                }
                            });
                    // 删除
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
            }
        };

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.branoro.wrap.R.string.cancel)
                .setOtherButtonTitles(menus)
                .setCancelableOnTouchOutside(true)
                .setListener(listener)
                .build()
                .show();
    }

    /**
     * Sets the view's width and height in pixels from the size info, falling back to the default
     * size when none is given; a null view is ignored.
     */
    private void reSizeImageView(ImageView view, ImageSizeInfo imageSizeInfo) {
        if (view == null) {
            return;
        }
        if (imageSizeInfo == null) {
            imageSizeInfo = BitmapUtil.DEF_IMAGE_SIZE_INFO;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // A view not yet attached to a parent may have no layout params, so new RelativeLayout
            // params are created with the wanted size.
            layoutParams = new RelativeLayout.LayoutParams(imageSizeInfo.getWidth(), imageSizeInfo.getHeight());
        } else {
            layoutParams.width = imageSizeInfo.getWidth();
            layoutParams.height = imageSizeInfo.getHeight();
        }
        view.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_fav_detail, menu);
        // The inflated menu supplies the action_more item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite_detail);
        ButterKnife.bind(this);

        // Read after binding so afterViews can use both the views and the favorite.
        favEntity = getIntent().getParcelableExtra(FAV_ENTITY_EXTRA);

        afterViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Launches this screen for a result so the caller learns about deletions through RESULT_OK and
     * the delete_id extra.
     */
    public static void startForResult(Activity activity, int requestCode, MyFavoritesListResult.FavEntity favEntity) {
        Intent intent = new Intent(activity, MyFavoriteDetailActivity.class);
        intent.putExtra(FAV_ENTITY_EXTRA, favEntity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each enter call is matched by an exit call on both return paths below.
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        int itemId = item.getItemId();

        // Only the more item is handled here; any other item goes to the base class.
        if (itemId == com.branoro.wrap.R.id.action_more) {
            clickMore();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }

        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Instrumentation sees every touch event before normal dispatch continues.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        NBSActionInstrumentation.onKeyDownAction(i);
        return super.onKeyDown(i, keyEvent);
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
