/*
 * Holds one chat message row for a RecyclerView. The constructor binds the row's shared views,
 * such as avatar, time, bubble, name, checkbox and read state, through ButterKnife, and looks up
 * two more with plain findViewById. The message content is handled by the holder field, which
 * takes one of the nested BaseCellHolder subclasses; each inflates its own layout into a parent,
 * binds its views there and may change that parent's background. The as... methods hand that
 * content holder back to callers in its concrete type.
 */
package com.drarezo.session.chat;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.session.widget.ChatBubbleLayout;
import com.drarezo.session.widget.ChatTranslateLayout;
import com.drarezo.session.widget.LoadingImageView;
import com.drarezo.session.widget.McAudioView;
import com.drarezo.session.widget.RichTextView;
import com.drarezo.util.ResUtils;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.textview.McLinkTextView;
import com.branoro.widget.VideoProgressButton;
import com.branoro.wrap.R;

public final class V5ChatCellHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.avatar)
    public AppCompatImageView avatar;
    @BindView(R.id.datetime)
    public TextView datetime;
    @BindView(R.id.bubble_layout)
    public ChatBubbleLayout bubbleLayout;
    @BindView(R.id.name)
    public TextView name;
    @BindView(com.exmidea.R.id.checkbox)
    public McCheckBox checkBox;
    @BindView(com.branoro.out.css.R.id.link_app_img)
    public AppCompatImageView linkAppImg;
    @BindView(com.branoro.connect.R.id.tips_icon)
    public AppCompatImageView tipsIcon;
    @BindView(com.branoro.connect.R.id.read_state)
    public TextView readState;
    @BindView(com.branoro.connect.R.id.translate_layout)
    public ChatTranslateLayout translateLayout;
    /**
     * Not annotated: these two come from findViewById, which returns null when the row layout
     * lacks the id, so code using them must allow for null.
     */
    public TextView nonTrackTips;
    public View nonTrackLogo;
    /**
     * The content holder for this row's message type. Nothing in this class assigns it, so it
     * stays null until outside code sets it.
     */
    public BaseCellHolder holder;

    public V5ChatCellHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields from itemView; it must run before checkBox is touched below,
        // which would otherwise still be null.
        ButterKnife.bind(this, itemView);
        nonTrackTips = itemView.findViewById(com.branoro.connect.R.id.non_track_tips);
        nonTrackLogo = itemView.findViewById(com.branoro.connect.R.id.non_track_logo);
        checkBox.enableToggleOnClick(false);
    }

    /**
     * Each as... method is a bare cast of holder: it returns null while holder is null and throws
     * ClassCastException when holder is another subclass, e.g. asTextHolder on a row whose holder
     * is an ImageHolder.
     */
    public TextHolder asTextHolder() {
        return (TextHolder) holder;
    }

    public ImageHolder asImageHolder() {
        return (ImageHolder) holder;
    }

    public UnknownHolder asUnknownHolder() {
        return (UnknownHolder) holder;
    }

    public FileHolder asFileHolder() {
        return (FileHolder) holder;
    }

    public OnlineFileHolder asOnlineFileHolder() {
        return (OnlineFileHolder) holder;
    }

    public RedPackHolder asRedPackHolder() {
        return (RedPackHolder) holder;
    }

    public RichTextHolder asRichTextHolder() {
        return (RichTextHolder) holder;
    }

    public StickerHolder asStickerHolder() {
        return (StickerHolder) holder;
    }

    public AudioHolder asAudioHolder() {
        return (AudioHolder) holder;
    }

    public PlaceHolder asPlaceHolder() {
        return (PlaceHolder) holder;
    }

    public LocationHolder asLocationHolder() {
        return (LocationHolder) holder;
    }

    public VideoHolder asVideoHolder() {
        return (VideoHolder) holder;
    }

    public MergeHolder asMergeHolder() {
        return (MergeHolder) holder;
    }

    public TaskmngHolder asTaskmngHolder() {
        return (TaskmngHolder) holder;
    }

    public ShareHolder asShareHolder() {
        return (ShareHolder) holder;
    }

    public CallHolder asCallHolder() {
        return (CallHolder) holder;
    }

    public AudioCallHolder asAudioCallHolder() {
        return (AudioCallHolder) holder;
    }

    public CocoTaskHolder asCocoTaskHolder() {
        return (CocoTaskHolder) holder;
    }

    public NetDiskHolder asNetDiskHolder() {
        return (NetDiskHolder) holder;
    }

    public ZoomVideoHolder asZoomVideoHolder() {
        return (ZoomVideoHolder) holder;
    }

    // Inflates the cell's content layout directly into the given parent.
    public static class BaseCellHolder {
        /**
         * inflate with attachToRoot true adds the layout's views to parent and returns parent, not
         * the new root, which is why every subclass binds against parent. Since this constructor
         * runs before the subclass body, the views already exist when ButterKnife.bind runs there.
         */
        public BaseCellHolder(@NonNull ViewGroup parent, @LayoutRes int res) {
            LayoutInflater.from(parent.getContext()).inflate(res, parent, true);
        }
    }

    /**
     * Image message content with a loading overlay that either spins or takes a progress value.
     */
    public static class ImageHolder extends BaseCellHolder {
        @BindView(com.exmidea.R.id.image)
        public ImageView image;
        @BindView(com.branoro.connect.R.id.loading)
        public LoadingImageView loading;

        public ImageHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            // Clears the parent's own background; RedPack, Sticker, Location, Video, NetDisk and
            // ZoomVideo holders do the same, while File, Merge, Taskmng and Share holders set it
            // to white instead.
            parent.setBackground(null);
            ButterKnife.bind(this, parent);
            // A fixed transition name lets a shared-element transition pair this image with a view
            // carrying the same name, so the string must match the one used on the other side.
            ViewCompat.setTransitionName(image, "image_viewer_shared_element");
        }

        /**
         * Hides the indicator and stops the spinner only when its drawable is a
         * CircularProgressDrawable, so any other drawable is left as it is.
         */
        public void hideLoading() {
            loading.setVisibility(View.GONE);
            if (loading.getDrawable() != null && loading.getDrawable() instanceof CircularProgressDrawable) {
                ((CircularProgressDrawable) loading.getDrawable()).stop();
            }
        }

        /**
         * Creates the spinner on first use and keeps it, so later calls only show and restart it.
         * The cast before start assumes any drawable already on loading is that spinner; anything
         * else set there makes this throw ClassCastException.
         */
        public void showLoading() {
            if (loading.getDrawable() == null) {
                CircularProgressDrawable drawable = new CircularProgressDrawable(loading.getContext());
                drawable.setStyle(CircularProgressDrawable.DEFAULT);
                // Tints the spinner with the theme's colorPrimary read from the view's context.
                drawable.setColorSchemeColors(ResUtils.getAttrColor(loading.getContext(), com.exmidea.R.attr.colorPrimary));
                drawable.setArrowEnabled(false);
                loading.setImageDrawable(drawable);
            }
            loading.setVisibility(View.VISIBLE);
            ((CircularProgressDrawable) loading.getDrawable()).start();
        }

        /**
         * Shows loading and passes progress to LoadingImageView.setPercent; it does not call start
         * or stop on the spinner.
         */
        public void setProgress(float progress) {
            loading.setVisibility(View.VISIBLE);
            loading.setPercent(progress);
        }
    }

    /**
     * Plain text message content whose text and link colors depend on whether the message is the
     * user's own.
     */
    public static class TextHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.text)
        public McLinkTextView text;
        public int primaryColor;

        public TextHolder(@NonNull ChatBubbleLayout parent, int res, boolean isMine) {
            super(parent, res);
            ButterKnife.bind(this, parent);
            // Read before applyColors, which uses it as the link color for messages that are not
            // the user's own.
            primaryColor = ResUtils.getAttrColor(parent.getContext(), com.exmidea.R.attr.colorPrimary);
            // A transparent highlight means tapping a link shows no colored highlight behind it.
            text.setHighlightColor(Color.TRANSPARENT);
            applyColors(parent, isMine);
        }

        /**
         * Own messages get white text and white links; others get black text and links in
         * primaryColor. Can be called again when the same holder shows a message from the other
         * side, reusing the cached primaryColor.
         */
        public void applyColors(ChatBubbleLayout parent, boolean isMine) {
            text.setTextColor(isMine ? Color.WHITE : Color.BLACK);
            text.setLinkColor(isMine ? Color.WHITE : primaryColor);
        }
    }

    public static class UnknownHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.text)
        public TextView text;

        public UnknownHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
        }
    }

    public static class FileHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.icon)
        public ImageView icon;
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.size)
        public TextView size;
        @BindView(com.branoro.connect.R.id.state)
        public TextView state;

        public FileHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            parent.setBackgroundColor(Color.WHITE);
            ButterKnife.bind(this, parent);
        }
    }

    public static class OnlineFileHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.text)
        public TextView text;

        public OnlineFileHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
        }
    }

    public static class RichTextHolder extends BaseCellHolder {
        @BindView(com.branoro.out.css.R.id.rich_text)
        public RichTextView richText;

        public RichTextHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
        }
    }

    public static class RedPackHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.title)
        public TextView title;
        @BindView(com.exmidea.R.id.subtitle)
        public TextView subtitle;
        @BindView(com.branoro.connect.R.id.type)
        public TextView type;

        public RedPackHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            parent.setBackground(null);
            ButterKnife.bind(this, parent);
        }
    }

    public static class StickerHolder extends BaseCellHolder {
        @BindView(com.exmidea.R.id.image)
        public ImageView image;

        public StickerHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            parent.setBackground(null);
            ButterKnife.bind(this, parent);
        }
    }

    public static class AudioHolder extends BaseCellHolder {

        @BindView(com.branoro.out.css.R.id.audio_view)
        public McAudioView audioView;

        public AudioHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
        }
    }

    public static class PlaceHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.text)
        public TextView text;

        public PlaceHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
        }
    }

    public static class LocationHolder extends BaseCellHolder {
        @BindView(com.branoro.connect.R.id.address)
        public TextView address;
        @BindView(com.branoro.out.css.R.id.map)
        public ImageView map;
        /**
         * Typed as plain View, so any view type may carry this id.
         */
        @BindView(com.branoro.connect.R.id.tips_group)
        public View tipsGroup;
        @BindView(com.branoro.connect.R.id.tip)
        public TextView tip;

        public LocationHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            parent.setBackground(null);
            ButterKnife.bind(this, parent);
        }
    }

    public static class VideoHolder extends BaseCellHolder {
        @BindView(com.branoro.out.css.R.id.thumbnail)
        public ImageView thumbnail;
        @BindView(com.branoro.out.css.R.id.progress_btn)
        public VideoProgressButton progressBtn;
        @BindView(R.id.size)
        public TextView size;

        public VideoHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            parent.setBackground(null);
            ButterKnife.bind(this, parent);
        }
    }

    /**
     * Shows three text rows and a label found in the same group as text1.
     */
    public static class MergeHolder extends BaseCellHolder {
        @BindView(R.id.text1)
        public TextView text1;
        @BindView(butterknife.R.id.text2)
        public TextView text2;
        @BindView(com.branoro.connect.R.id.text3)
        public TextView text3;

        public MergeHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            parent.setBackgroundColor(Color.WHITE);
            ButterKnife.bind(this, parent);
            // Puts the arrow drawable on the right of label. findViewById searches text1's parent,
            // so label must be inside that group; otherwise label is null and the next line throws
            // NullPointerException.
            Drawable right = ContextCompat.getDrawable(parent.getContext(), com.exmidea.R.drawable.mc_ic_right_arrow);
            TextView label = ((ViewGroup) text1.getParent()).findViewById(R.id.label);
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        }

        /**
         * Returns child i of text1's parent, not a field: it equals text1..text3 only if they are
         * that group's first three children, and if label is a direct child of that group it takes
         * an index too. IntRange is only a lint check; an index past the last child makes
         * getChildAt return null, and the cast passes that null through.
         */
        public TextView getTextAt(@IntRange(from = 0, to = 2) int i) {
            ViewGroup group = (ViewGroup) text1.getParent();
            return (TextView) group.getChildAt(i);
        }
    }

    public static class TaskmngHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.title)
        public TextView title;
        @BindView(butterknife.R.id.icon)
        public ImageView icon;
        @BindView(com.exmidea.R.id.description)
        public TextView description;

        public TaskmngHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            parent.setBackgroundColor(Color.WHITE);
            ButterKnife.bind(this, parent);
        }
    }

    public static class ShareHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.title)
        public TextView title;
        @BindView(butterknife.R.id.icon)
        public ImageView icon;
        @BindView(com.exmidea.R.id.description)
        public TextView description;

        public ShareHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
            // Unlike the other white holders, this sets the background from the platform white
            // color resource, and does so after binding; the order has no effect on which views
            // are found.
            parent.setBackgroundResource(android.R.color.white);
        }
    }

    public static class CallHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.text)
        public TextView text;

        public CallHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
        }
    }

    public static class AudioCallHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.text)
        public TextView text;

        public AudioCallHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
        }
    }

    public static class CocoTaskHolder extends BaseCellHolder {
        @BindView(butterknife.R.id.title)
        public TextView title;
        @BindView(R.id.summary)
        public TextView summary;
        public CocoTaskHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
        }
    }

    /**
     * container is a plain View like LocationHolder's tipsGroup, so its layout type is not fixed
     * here.
     */
    public static class NetDiskHolder extends BaseCellHolder {
        @BindView(com.branoro.connect.R.id.mc_skydrive_share_title)
        public TextView shareTitle;
        @BindView(com.branoro.connect.R.id.mc_skydrive_share_size)
        public TextView shareSize;
        @BindView(com.branoro.connect.R.id.mc_skydrive_share_container)
        public View container;

        public NetDiskHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
            parent.setBackground(null);
        }
    }
    /**
     * Holds two side images, a message text and a right-side LinearLayout; the parent background
     * is cleared after binding.
     */
    public static class ZoomVideoHolder extends BaseCellHolder {
        @BindView(com.branoro.connect.R.id.left_img)
        public ImageView left_img;
        @BindView(com.exmidea.R.id.message)
        public TextView message;
        @BindView(com.branoro.connect.R.id.right_img)
        public ImageView right_img;
        @BindView(com.branoro.connect.R.id.view_chat_image_right_layout)
        public LinearLayout view_chat_image_right_layout;
        public ZoomVideoHolder(@NonNull ViewGroup parent, int res) {
            super(parent, res);
            ButterKnife.bind(this, parent);
            parent.setBackground(null);
        }
    }

}
