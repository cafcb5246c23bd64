package com.drarezo.session.chat;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.connect.R;

/**
 * Builds a chat list view holder; parent must be set before build, or the inflater lookup fails.
 */
public class ChatViewHolderBuilder {

    private ViewGroup parent;
    private int viewType;

    public ChatViewHolderBuilder parent(@NonNull ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    public ChatViewHolderBuilder viewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public RecyclerView.ViewHolder build() {

        // Inflating with the parent and attachToRoot false keeps the parent's layout params
        // without adding the view.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Types below 100 are notice cells without a bubble
        if (Math.abs(viewType) < 100) {
            // Type 3 and -3 both get the bulletin layout; every other type below 100 in magnitude
            // falls to the plain notice cell.
            if (viewType == 3) {
                View itemView = inflater.inflate(R.layout.p_session_chat_group_bulletin_item, parent, false);
                return new V5ChatGroupBulletinHolder(itemView);
            }
            View itemView = inflater.inflate(R.layout.p_session_chat_notice_item, parent, false);
            return new V5ChatNoticeHolder(itemView);
        }

        // Positive types are shown on the left, negative ones on the right
        int layoutRes = viewType > 0 ? R.layout.p_session_chat_list_left_cell_item : R.layout.p_session_chat_list_right_cell_item;

        View itemView = inflater.inflate(layoutRes, parent, false);
        V5ChatCellHolder cellHolder = new V5ChatCellHolder(itemView);


        // Each content type pairs a positive and negative value sharing one inner holder, e.g. 101
        // and -101 both become an image holder, differing only in the outer cell layout.
        switch (viewType) {

            case 100:
            case -100:
            // 118 and 119 reuse the text and image holders of 100 and 101.
            case 118:
            case -118:
                // Only the text holder is told which side it is on; true for negative types.
                boolean fromSelf = viewType < 0;
                cellHolder.holder = new V5ChatCellHolder.TextHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_text_content, fromSelf);
                return cellHolder;

            case 101:
            case -101:
            case 119:
            case -119:
                cellHolder.holder = new V5ChatCellHolder.ImageHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_image_content);
                return cellHolder;

            case 102:
            case -102:
                cellHolder.holder = new V5ChatCellHolder.FileHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_file_content);
                return cellHolder;

            case 103:
            case -103:
                cellHolder.holder = new V5ChatCellHolder.AudioHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_audio_content);
                // The audio view takes the cell's tips icon, so this must follow creating the
                // audio holder.
                cellHolder.asAudioHolder().audioView.setModeIcon(cellHolder.tipsIcon);
                return cellHolder;

            case 104:
            case -104:
                cellHolder.holder = new V5ChatCellHolder.RichTextHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_rich_text_content);
                return cellHolder;

            case 105:
            case -105:
                cellHolder.holder = new V5ChatCellHolder.LocationHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_location_content);
                return cellHolder;

            case 106:
            case -106:
                cellHolder.holder = new V5ChatCellHolder.ShareHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_share_content);
                return cellHolder;

            case 107:
            case -107:
                // Uses the share content layout with a different holder class.
                cellHolder.holder = new V5ChatCellHolder.TaskmngHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_share_content);
                return cellHolder;

            case 108:
            case -108:
                // Shares its layout with 113 but uses a different holder class.
                cellHolder.holder = new V5ChatCellHolder.CallHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_audio_call_content);
                return cellHolder;

            case 109:
            case -109:
                cellHolder.holder = new V5ChatCellHolder.RedPackHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_redpack_content);
                return cellHolder;

            case 111:
            case -111:
                cellHolder.holder = new V5ChatCellHolder.StickerHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_image_content);
                return cellHolder;

            case 112:
            case -112:
                cellHolder.holder = new V5ChatCellHolder.VideoHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_video_content);
                return cellHolder;

            case 113:
            case -113:
                cellHolder.holder = new V5ChatCellHolder.AudioCallHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_audio_call_content);
                return cellHolder;

            case 114:
            case -114:
                cellHolder.holder = new V5ChatCellHolder.MergeHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_merge_content);
                return cellHolder;

            case 115:
            case -115:
                cellHolder.holder = new V5ChatCellHolder.CocoTaskHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_coco_task);
                return cellHolder;

            case 116:
            case -116:
                cellHolder.holder = new V5ChatCellHolder.NetDiskHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_net_disk);
                return cellHolder;

            // Unlike the rest, 117 and -117 need separate left and right content layouts.
            case 117:
                cellHolder.holder = new V5ChatCellHolder.ZoomVideoHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_zoom_video_left);
                return cellHolder;

            case -117:
                cellHolder.holder = new V5ChatCellHolder.ZoomVideoHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_zoom_video_right);
                return cellHolder;
        }

        // Placeholder cells are a separate range outside the switch.
        if (viewType == 200 || viewType == -200) {
            cellHolder.holder = new V5ChatCellHolder.PlaceHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_text_content);
            return cellHolder;
        }

        // Any other type of magnitude 100 or more still gets a bubble, filled by the unknown
        // holder on the text layout.
        cellHolder.holder = new V5ChatCellHolder.UnknownHolder(cellHolder.bubbleLayout, R.layout.p_session_chat_text_content);
        return cellHolder;
    }
}
