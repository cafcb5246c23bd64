/*
 * Renders an IMMessage's rich-text elements as a column or row of text and image child views,
 * depending on this layout's orientation. render() skips a message equal to the last one and hands
 * off to renderVertical or renderHorizontal. Each of those builds a list of elements plus a shape
 * string with one character per child, '0' for text and '1' for image. renderInternal rebuilds the
 * children only when that shape string differs from the last one, reusing views parked in
 * weak-reference stacks by recover(). It then binds list entry i to child i.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.load.Transformation;
import com.exmidea.R;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMMessage.ElementRichText;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.sticker.emojicon.Emojix;
import com.drarezo.util.SizeUtils;
import com.drarezo.widget.textview.McLinkTextView;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.McUri;
import com.branoro.glide.listener.ImImageRequestListener;
import com.branoro.model.ImageSizeInfo;
import com.branoro.utils.BitmapUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <p/>
 *View widget 用于显示文本和图片
 */
@NBSInstrumented
public class RichTextView extends LinearLayout {

    /**
     * Sentinel meaning no line limit: while maxTextLine equals it, renderInternal never calls
     * setLines or setEllipsize.
     */
    public static final int DEFAULT_MAX_TEXT_LINE = -1;
    /**
     * When non-null, this one size is applied to every image, and the element's own width and
     * height are ignored.
     */
    public ImageSizeInfo mImageSizeInfo;
    /**
     * Pixel bounds passed to BitmapUtil.calculateImageSize; the constructor sets them to 40dp and
     * 136dp, and setMaxImageSize replaces them.
     */
    public int maxSize,minSize;
    /**
     * Read only while text views are being added during a rebuild, where false makes them forward
     * events to the parent. A change therefore reaches existing children only after the shape
     * string changes.
     */
    public boolean enableTouch = true;
    /**
     * Applied to every image load in renderInternal; it is only replaced through
     * setTransformation.
     */
    public Transformation<Bitmap> mTransformation;

    /**
     * 最大可渲染ui数，默认无限制
     */
    public int maxRenderCount = Integer.MAX_VALUE;

    /**
     * 最大文本行数
     */
    public int maxTextLine = DEFAULT_MAX_TEXT_LINE;
    /**
     * Views removed by recover() are pushed here and popped by renderInternal. A popped reference
     * whose view has been garbage-collected yields null, and a new view is created in its place.
     */
    public Stack<WeakReference<ImageView>> imageViewCache = new Stack<>();
    public Stack<WeakReference<TextView>> textViewCache = new Stack<>();
    public OnRichItemClickListener mOnRichItemClickListener;
    /**
     * Shape string of the current children, for example "010" for text, image, text. Setting it to
     * null forces the next non-empty render to rebuild, because TextUtils.equals never matches a
     * non-null string against null.
     */
    public String sequence;
    /**
     * Last message passed to render; an equal message is not rendered again.
     */
    public IMMessage message;
    /**
     * 此RichTextView中的Textview的颜色
     */
    public int textColor;
    /**
     * 此RichTextView中的链接Linkview的颜色
     */
    public int linkTextColor;


    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minSize = SizeUtils.dp2px(context,40);
        maxSize = SizeUtils.dp2px(context,136);
        setOrientation(VERTICAL);
        // 子项垂直居中
        setGravity(Gravity.CENTER_VERTICAL);
        // Default image transformation; setTransformation can replace it.
        mTransformation = GlideUtil.createProfileTransform(getContext());
    }

    /**
     * 单行展示,一般用于会话界面使用
     */
    private void renderHorizontal(@NonNull IMMessage message) {
        // Nothing is rendered when the body is empty or there is no element list; children from
        // the previous message are removed.
        if (TextUtils.isEmpty(message.getBody()) || message.getElementContents() == null) {
            recover();
            // Clearing the shape ensures the next non-empty message rebuilds its children instead
            // of matching a stale shape.
            sequence = null;
            return;
        }
        List<ElementRichText> elementContents = message.getElementContents();
        List<ElementRichText> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();

        // Only the first image is kept, because of the break. For elements [text, image, image]
        // the list becomes [image, digest text] with shape "10".
        for (ElementRichText richText : elementContents) {
            if ("image".equals(richText.type)) {
                list.add(richText);
                builder.append(1);
                break;
            }
        }

        // A single text child holding the message digest always follows, so the shape is "10" or
        // "0".
        builder.append("0");
        ElementRichText textRichText = new ElementRichText();
        textRichText.text = ChatMessageHelper.getDigest(getContext(),message);
        textRichText.type = "text";
        list.add(textRichText);
        renderInternal(message,builder, list);
    }

    /**
     * 多行展示，一般用于系统消息展示
     *
     * @param message message
     */
    private void renderVertical(@NonNull IMMessage message) {
        if (TextUtils.isEmpty(message.getBody()) || message.getElementContents() == null) {
            recover();
            this.sequence = null;
            return;
        }
        StringBuilder sequence = new StringBuilder();
        List<ElementRichText> list = new ArrayList<>();
        List<ElementRichText> elementContents = message.getElementContents();
        StringBuilder text = new StringBuilder();
        for (ElementRichText richText : elementContents) {
            // Consecutive text and remind elements merge into one text entry, and an image flushes
            // the text collected so far. Example: [text "a", remind "@b", image, text "c"] gives
            // entries ["a@b ", image, "c"] and shape "010". Other types are ignored.
            switch (richText.type) {
                // A remind is followed by a space so the next piece does not run into it.
                case "remind":
                    text.append(richText.text);
                    text.append(' ');
                    break;
                case "text":
                    text.append(richText.text);
                    break;
                case "image":
                    if (text.length() > 0) {
                        sequence.append("0");
                        ElementRichText r = new ElementRichText();
                        r.text = text.toString();
                        r.type = "text";
                        list.add(r);
                        text = new StringBuilder();
                    }
                    list.add(richText);
                    sequence.append("1");
                    break;
            }
        }
        // Flushes text that comes after the last image, or all of it when there is no image.
        if (text.length() > 0) {
            sequence.append("0");
            ElementRichText r = new ElementRichText();
            r.text = text.toString();
            r.type = "text";
            list.add(r);
        }
        renderInternal(message, sequence, list);
    }

    private void renderInternal(@NonNull IMMessage message, StringBuilder sb, List<ElementRichText> list) {
        // When the shape is unchanged the existing children are kept and only rebound below, which
        // avoids removing and recreating views for a message of the same layout.
        if (!TextUtils.equals(sb.toString(), sequence)) {
            sequence = sb.toString();
            // 回收所有内容，减少view的创建
            recover();

            for (int i = 0; i < sequence.length(); i++) {
                View v = null;
                if (sequence.charAt(i) == '0') {
                    // Reuse relies on the text cache holding only McLinkTextView instances,
                    // because the casts below assume that type.
                    WeakReference<TextView> reference = textViewCache.empty() ? null : textViewCache.pop();
                    v = reference != null ? reference.get() : null;
                    if (v == null) {
                        v = new McLinkTextView(getContext());
                        ((McLinkTextView) v).setLinkColor(message.isSender() ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.A06));
                        Emojix.wrapView(v);
                    }
                    ((McLinkTextView) v).setNeedForceEventToParent(!enableTouch);
                    addView(v, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                } else if (sequence.charAt(i) == '1') {
                    WeakReference<ImageView> reference = imageViewCache.empty() ? null : imageViewCache.pop();
                    v = reference != null ? reference.get() : null;
                    if (v == null) {
                        v = new ImageView(getContext());
                        ((ImageView) v).setAdjustViewBounds(true);
                    }
                    // The image is added with the default LinearLayout params, so getLayoutParams
                    // in the binding step is non-null and only needs its width and height changed.
                    addView(v);
                }
            }
        }

        // Child i is bound to list entry i. This relies on list having been built in the same
        // order as sequence. Children past maxRenderCount are hidden.
        int renderCount = Math.min(maxRenderCount, list.size());
        // Example: with maxRenderCount 2 and three children, child 2 is set to GONE while children
        // 0 and 1 are bound.
        for (int i = renderCount; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        for (int i = 0; i < renderCount; i++) {
            getChildAt(i).setVisibility(VISIBLE);
            ElementRichText richText = list.get(i);
            if (TextUtils.equals(richText.type, "text")) {
                //允许设置文本颜色
                TextView textView = ((TextView) getChildAt(i));
                // A colour of 0 counts as unset, giving white for sent messages and black
                // otherwise; fully transparent black therefore cannot be chosen.
                if(textColor!=0){
                textView.setTextColor(textColor);
                }else {
                    textView.setTextColor(message.isSender()?Color.WHITE:Color.BLACK);
                }
                //允许设置链接文本颜色
                McLinkTextView linkTextView = ((McLinkTextView) getChildAt(i));
                // Follows the same rule as the text colour: 0 falls back to white for the sender
                // and the A06 colour otherwise.
                if(linkTextColor!=0){
                    linkTextView.setLinkColor(linkTextColor);
                }else {
                    linkTextView.setLinkColor(message.isSender()?Color.WHITE: ContextCompat.getColor(getContext(), R.color.A06));
                }
                ((TextView) getChildAt(i)).setText(richText.text);
                // Only applied when a limit was set; calling setLines also fixes the height at
                // that many lines.
                if(maxTextLine != DEFAULT_MAX_TEXT_LINE){
                    ((TextView) getChildAt(i)).setLines(maxTextLine);
                    ((TextView) getChildAt(i)).setEllipsize(TextUtils.TruncateAt.END);
                }
            } else if (TextUtils.equals(richText.type, "image")) {
                ImageView v = ((ImageView) getChildAt(i));
                // The size is computed again for each bound element and cached on the view. When
                // set, mImageSizeInfo overrides sizes calculated from the element width and height.
                v.setTag(com.branoro.connect.R.id.image_size_info, null);
                ImageSizeInfo imageSizeInfo = (ImageSizeInfo) v.getTag(com.branoro.connect.R.id.image_size_info);
                if (imageSizeInfo == null) {
                    if(mImageSizeInfo != null){
                        imageSizeInfo = mImageSizeInfo;
                    }else {
                        // Derives the displayed size from the element's width and height, kept
                        // within minSize and maxSize.
                        imageSizeInfo = BitmapUtil.calculateImageSize(getContext(), richText.width, richText.height,minSize,maxSize);
                    }
                    v.setTag(com.branoro.connect.R.id.image_size_info, imageSizeInfo);
                }
                ViewGroup.LayoutParams v_params = v.getLayoutParams();
                v_params.width = imageSizeInfo.width;
                v_params.height = imageSizeInfo.height;
                v.setLayoutParams(v_params);

                // The task id falls back to the file key when it is empty, and the result becomes
                // both the tag and part of the transition name.
                String taskId = TextUtils.isEmpty(richText.taskId) ? richText.fileKey : richText.taskId;
                v.setTag(com.branoro.connect.R.id.task_id, taskId);
                // The transition name combines the message id and the task id, so each image in a
                // message gets its own shared-element name; it is also stored as the view's plain
                // tag.
                String transitionName = getContext().getString(com.branoro.connect.R.string.p_session_recycler_image_transition_name, message.getId(), taskId);
                ViewCompat.setTransitionName(v, transitionName);
                v.setTag(transitionName);
                // Builds a thumbnail request URI from the message with thum=1, the element id
                // under file_key for V5 elements or taskid otherwise, and the message body.
                Uri imgUri = McUri.toImUri(message).appendQueryParameter("thum", "1").appendQueryParameter(richText.isV5() ? "file_key" : "taskid", richText.getId()).appendQueryParameter("body", message.getBody()).build();

                // Loads through Glide with placeholder and error drawables. The listener receives
                // the view and two string resources for file-expired and bucket errors.
                GlideApp.with(this)
                        .load(imgUri)
                        .placeholder(GlideUtil.getImagePlaceholderDrawable(getContext()))
                        .error(GlideUtil.getImageErrorDrawable(getContext()))
                        .listener(new ImImageRequestListener<>(v, com.branoro.connect.R.string.p_session_file_expire_tips, com.branoro.connect.R.string.p_session_file_bucket_error_tips))
                        .transform(mTransformation)
                        .into(v);
            }
            // recover() removed listeners from reused children, so they are attached again here to
            // every child when this view is clickable or long-clickable.
            if(isClickable()){
                setClickListener();
            }
            if(isLongClickable()){
                setLongClickListener();
            }
        }
    }

    /**
     * Always removes index 0, because each removal shifts the next child down to index 0; the loop
     * runs the original child count. Listeners are cleared so a cached view does not carry
     * callbacks from an earlier message.
     */
    private void recover() {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View v = getChildAt(0);
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
            removeView(v);
            // ImageView is tested first, so each view goes into the stack matching the type
            // renderInternal will later pop.
            if (v instanceof ImageView) {
                imageViewCache.push(new WeakReference<ImageView>((ImageView) v));
            } else if (v instanceof TextView) {
                textViewCache.push(new WeakReference<TextView>((TextView) v));
            }
        }
    }

    /**
     * The listener field is read at click time, so setting a new listener later does not require
     * re-attaching.
     */
    private void setClickListener() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (mOnRichItemClickListener != null) {
                    // The position reported is the child index, which equals the element index in
                    // the bound list.
                    mOnRichItemClickListener.onItemClick(v, indexOfChild(v));
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }
    }

    /**
     * Children pass long presses up to this view, so the listener set on RichTextView handles
     * them.
     */
    private void setLongClickListener() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnLongClickListener(v -> performLongClick());
        }
    }

    /**
     * Entry point for callers. Because an equal message returns early, changes to maxRenderCount,
     * colours or image sizes made afterwards are not applied to that same message.
     */
    public void render(@NonNull IMMessage message) {
        if (this.message != null && this.message.equals(message)) {
            return;
        }
        if (getOrientation() == VERTICAL) {
            renderVertical(message);
        } else {
            renderHorizontal(message);
        }
        this.message = message;
    }

    /**
     * 设置最大行数
     *
     * @param maxTextLine maxTextLine
     */
    public void setMaxTextLine(@IntRange(from = 1) int maxTextLine) {
        // Takes effect on the next render that binds text.
        this.maxTextLine = maxTextLine;
    }

    public void setMaxRenderCount(int maxRenderCount) {
        this.maxRenderCount = maxRenderCount;
    }

    public void setOnRichItemClickListener(OnRichItemClickListener onRichItemClickListener) {
        this.mOnRichItemClickListener = onRichItemClickListener;
        // Attaches immediately to the current children, whether or not this view is clickable.
        setClickListener();
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        // The long-click listener set on super is the one each child's delegation reaches through
        // performLongClick.
        super.setOnLongClickListener(l);
        setLongClickListener();
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }

    public void setTransformation(@NonNull Transformation<Bitmap> transformation) {
        mTransformation = transformation;
    }

    /**
     * 设置图片大小
     * @param info 指定的imageSizeinfo
     */
    public void setImageSizeInfo(ImageSizeInfo info){
        this.mImageSizeInfo = info;
    }

    /**
     * 设置图片大小（最小/最大）
     * @param min 最小值
     * @param max 最大值
     */
    public void setMaxImageSize(int min,int max){
        minSize = min;
        maxSize = max;
    }

    /**
     * 设置RichTextView中Textview的颜色
     * @param textColor
     */
    public void setTextColor(@ColorInt int textColor){
        // Applies to the current text children at once and is kept for later binds; passing 0
        // restores the sender-based default on the next bind.
        this.textColor = textColor;
        int count = getChildCount();
        for(int i=0;i<count;i++){
            View child = getChildAt(i);
            if(child instanceof TextView){
                ((TextView) child).setTextColor(textColor);
            }
        }
    }

    /**
     * 设置RichTextView中LinkTextview的颜色
     * @param linkTextColor
     */
    public void setLinkTextColor(@ColorInt int linkTextColor){
        this.linkTextColor = linkTextColor;
        int count = getChildCount();
        for(int i=0;i<count;i++){
            View child = getChildAt(i);
            // This sets the link colour of McLinkTextView children. The stored linkTextColor also
            // feeds setLinkColor on the next render.
            if(child instanceof McLinkTextView){
                ((McLinkTextView) child).setLinkColor(linkTextColor);
            }
        }
    }

    /**
     * position is the child index passed by setClickListener.
     */
    public interface OnRichItemClickListener {
        void onItemClick(View v, int position);
    }

}
