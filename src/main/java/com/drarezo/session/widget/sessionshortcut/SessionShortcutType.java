/*
 * Lists the shortcut actions a menu can show, each pairing a string resource for its label with a
 * drawable resource for its icon. The adapter reads them through getText and getIcon when it binds
 * a row, passing the label to setText and the icon to the text view's left drawable.
 */
package com.drarezo.session.widget.sessionshortcut;

import com.branoro.connect.R;

public enum SessionShortcutType {
    //发起群聊 0 创建私有群 1 扫一扫 2 视频/语音会议 3 文件传输 4 搜索群聊 5 部门群
    GROUP_CHAT(R.string.session_shortcut_new_groupchat, R.drawable.p_session_shortcut_group),
    /**
     * Each constant is built from two resource ids: the label string first, then the icon
     * drawable.
     */
    PRIVATE_GROUP(R.string.session_shortcut_new_private_group, R.drawable.p_session_shortcut_private),
    SCAN(R.string.session_shortcut_new_scan, R.drawable.p_session_shortcut_scan),
    VIDEO_AUDIO(R.string.session_shortcut_new_video_audio, R.drawable.mc_ic_session_shortcut_new_video_audio),
    FILE_TRAN(R.string.session_shortcut_new_file_tran, R.drawable.p_session_shortcut_file_transfer),
    SEARCH_GROUP(R.string.session_shortcut_new_search_group, R.drawable.p_session_shortcut_search),
    /**
     * Shares its icon with GROUP_CHAT; only the label differs.
     */
    DEPARTMENT_GROUP(R.string.session_shortcut_new_department_group, R.drawable.p_session_shortcut_group),
    ZOOM_VIDEO(R.string.session_session_shortcut_new_zoom, R.drawable.p_session_shortcut_new_create_zoom),
    SHORTCUT_REMOVE_SORT(R.string.p_start_remove_and_sort, R.drawable.p_start_shortcut_remove_sort),
    SHORTCUT_ADD_TO_DESKTOP(R.string.p_start_add_to_desktop, R.drawable.p_start_shortcut_add_desktop),
    SHORTCUT_MODULE_DETAIL(R.string.p_start_module_detail, R.drawable.p_start_shortcut_module_detail);

    /**
     * Both hold resource ids, not the label text or an image.
     */
    public int text;
    public int icon;

    SessionShortcutType(int text, int icon) {
        this.text = text;
        this.icon = icon;
    }



    public int getIcon() {
        return icon;
    }

    public int getText() {
        return text;
    }

}
