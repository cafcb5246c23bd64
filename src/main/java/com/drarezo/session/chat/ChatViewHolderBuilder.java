/*
 * Builds the RecyclerView holder for one chat row from a parent and a signed view type set through
 * the fluent setters. Types whose magnitude is below 100 become standalone notice or bulletin
 * holders. Any other type gets a left or right cell chosen by its sign, wrapped in a
 * V5ChatCellHolder. The type then picks the inner content holder that is built into that cell's
 * bubble layout. Types that no case matches fall through to a placeholder for ±200 and an unknown
 * holder otherwise.
 */
package com.drarezo.session.chat;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.connect.R;

public class ChatViewHolderBuilder {

    private ViewGroup parent;
    /**
     * If viewType() is never called this stays 0, whose magnitude is below 100, so build takes the
     * notice branch.
     */
    private int viewType;

    public ChatViewHolderBuilder parent(@NonNull ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    public ChatViewHolderBuilder viewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * parent must be set before build, because the inflater comes from parent's context and a null
     * parent throws NullPointerException here.
     */
    public RecyclerView.ViewHolder build() {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Types below 100 are notice cells without a bubble
        if (Math.abs(viewType) < 100) {
            // GROUP_BULLETIN gets the bulletin layout; every other type below 100 in magnitude
            // falls to the plain notice cell.
            if (viewType == ChatViewType.GROUP_BULLETIN) {
                // Inflating with attachToRoot false leaves attaching to RecyclerView, while
                // passing parent still applies the XML layout params.
                View itemView = inflater.inflate(R.layout.p_session_chat_group_bulletin_item, parent, false);
                return new V5ChatGroupBulletinHolder(itemView);
            }
            View itemView = inflater.inflate(R.layout.p_session_chat_notice_item, parent, false);
            return new V5ChatNoticeHolder(itemView);
        }

        // Positive types are shown on the left, negative ones on the right
        int layoutRes = viewType > 0 ? R.layout.p_session_chat_list_left_cell_item : R.layout.p_session_chat_list_right_cell_item;

        View itemView = inflater.inflate(layoutRes, parent, false);
        // The outer holder owns the cell views such as bubbleLayout and tipsIcon, and each case
        // below stores its inner holder in cellHolder.holder before returning.
        V5ChatCellHolder cellHolder = new V5ChatCellHolder(itemView);


        // Each content type pairs a positive and negative value sharing one inner holder, e.g.
        // IMAGE_RECEIVED and IMAGE_SENT both become an image holder, differing only in the outer
        // cell layout.
        switch (viewType) {

            case ChatViewType.COMMON_RECEIVED:
            case ChatViewType.COMMON_SENT:
            // The non-trace text and image types reuse the common text and image holders.
            case ChatViewType.NON_TRACE_TEXT_RECEIVED:
            case ChatViewType.NON_TRACE_TEXT_SENT:
                // fromSelf is true exactly for the negative, right-side types, e.g. COMMON_SENT,
                // and in this switch only the text holder is given that flag.
                boolean fromSelf = viewType < 0;
                cellHolder.holder = new V5ChatCellHolder.TextHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_text_content, fromSelf);
                return cellHolder;

            case ChatViewType.IMAGE_RECEIVED:
            case ChatViewType.IMAGE_SENT:
            case ChatViewType.NON_TRACE_IMAGE_RECEIVED:
            case ChatViewType.NON_TRACE_IMAGE_SENT:
                // Image and sticker holders share the image content layout, but each is its own
                // holder class.
                cellHolder.holder = new V5ChatCellHolder.ImageHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_image_content);
                return cellHolder;

            case ChatViewType.FILE_RECEIVED:
            case ChatViewType.FILE_SENT:
                cellHolder.holder = new V5ChatCellHolder.FileHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_file_content);
                return cellHolder;

            case ChatViewType.AUDIO_RECEIVED:
            case ChatViewType.AUDIO_SENT:
                cellHolder.holder = new V5ChatCellHolder.AudioHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_audio_content);
                // The audio view gets the outer cell's tipsIcon as its mode icon. This call must
                // follow the assignment above so that asAudioHolder sees the new AudioHolder.
                cellHolder.asAudioHolder().audioView.setModeIcon(cellHolder.tipsIcon);
                return cellHolder;

            case ChatViewType.RICHTEXT_RECEIVED:
            case ChatViewType.RICHTEXT_SENT:
                cellHolder.holder = new V5ChatCellHolder.RichTextHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_rich_text_content);
                return cellHolder;

            case ChatViewType.LOCATION_RECEIVED:
            case ChatViewType.LOCATION_SENT:
                cellHolder.holder = new V5ChatCellHolder.LocationHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_location_content);
                return cellHolder;

            case ChatViewType.SHARE_RECEIVED:
            case ChatViewType.SHARE_SENT:
                cellHolder.holder = new V5ChatCellHolder.ShareHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_share_content);
                return cellHolder;

            case ChatViewType.TASKMNG_RECEIVED:
            case ChatViewType.TASKMNG_SENT:
                // The task holder reuses the share content layout, with its own holder class.
                cellHolder.holder = new V5ChatCellHolder.TaskmngHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_share_content);
                return cellHolder;

            case ChatViewType.TELEPHONE_RECEIVED:
            case ChatViewType.TELEPHONE_SENT:
                // Shares its layout with AV_CHAT but uses a different holder class.
                cellHolder.holder = new V5ChatCellHolder.CallHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_audio_call_content);
                return cellHolder;

            case ChatViewType.RED_PACKET_RECEIVED:
            case ChatViewType.RED_PACKET_SENT:
                cellHolder.holder = new V5ChatCellHolder.RedPackHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_redpack_content);
                return cellHolder;

            case ChatViewType.STICKER_RECEIVED:
            case ChatViewType.STICKER_SENT:
                cellHolder.holder = new V5ChatCellHolder.StickerHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_image_content);
                return cellHolder;

            case ChatViewType.VIDEO_RECEIVED:
            case ChatViewType.VIDEO_SENT:
                cellHolder.holder = new V5ChatCellHolder.VideoHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_video_content);
                return cellHolder;

            case ChatViewType.AV_CHAT_RECEIVED:
            case ChatViewType.AV_CHAT_SENT:
                cellHolder.holder = new V5ChatCellHolder.AudioCallHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_audio_call_content);
                return cellHolder;

            case ChatViewType.MERGE_RECEIVED:
            case ChatViewType.MERGE_SENT:
                cellHolder.holder = new V5ChatCellHolder.MergeHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_merge_content);
                return cellHolder;

            case ChatViewType.COCO_TASK_RECEIVED:
            case ChatViewType.COCO_TASK_SENT:
                cellHolder.holder = new V5ChatCellHolder.CocoTaskHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_coco_task);
                return cellHolder;

            case ChatViewType.CLOUD_DISK_RECEIVED:
            case ChatViewType.CLOUD_DISK_SENT:
                cellHolder.holder = new V5ChatCellHolder.NetDiskHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_net_disk);
                return cellHolder;

            // Unlike the rest, the two zoom conference types need separate left and right content
            // layouts.
            case ChatViewType.ZOOM_CONFERENCE_RECEIVED:
                // Here the content layout itself differs by side, unlike the paired cases above,
                // where only the outer cell changes.
                cellHolder.holder = new V5ChatCellHolder.ZoomVideoHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_zoom_video_left);
                return cellHolder;

            case ChatViewType.ZOOM_CONFERENCE_SENT:
                cellHolder.holder = new V5ChatCellHolder.ZoomVideoHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_zoom_video_right);
                return cellHolder;
        }

        // Reached only when no case above matched. For example, -200 has magnitude 200, so it
        // skips the notice branch, gets the right cell, and ends here with a placeholder on the
        // text content layout.
        if (viewType == 200 || viewType == -200) {
            cellHolder.holder = new V5ChatCellHolder.PlaceHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_text_content);
            return cellHolder;
        }

        // Any other type of magnitude 100 or more still gets its side's cell and an UnknownHolder
        // on the text layout, so an unrecognised type renders rather than failing.
        cellHolder.holder = new V5ChatCellHolder.UnknownHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_text_content);
        return cellHolder;
    }
}
