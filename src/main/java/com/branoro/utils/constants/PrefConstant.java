/*
 * Holds the string keys for stored preferences, plus the default preferences file name and a
 * per-user file name pattern. Many keys are grouped by prefix: SYS_ and USER_ are joined onto the
 * suffixes of their groups, while other keys spell a prefix out or have none. Stored data is found
 * by the string value, so changing a value loses what was saved under the old one, whereas
 * renaming a constant does not.
 */
package com.branoro.utils.constants;

/**
 * Only static final String fields built from constant expressions; nothing is computed at run
 * time.
 */
public class PrefConstant {

    public static final String PRE_DEFAULT_NAME = "com.branoro.connect_preferences";//默认sharedpreference
    public static final String PRE_DEFAULT_ACCESS = "user_app_access";
    /**
     * A format pattern rather than a key: String.format with an id such as u1 yields the file name
     * u1_preferences.
     */
    public static final String PRE_USER_NAME = "%s_preferences";
    /**
     * Keys for a host and for message and file ports, without any group prefix.
     */
    public static final String POC_IM_MSG_PORT = "poc_im_msg_port";
    public static final String POC_IM_FILE_PORT = "poc_im_file_port";
    public static final String POC_HOST = "poc_host";


    //MIDEA_
    public static final String MIDEA_PRIVACY = "midea_privacy";//存放公共的pref,譬如隐私政策

    //SYS_
    public static final String SYS_ = "sys_";//系统分类
    /**
     * Each of these is SYS_ plus a suffix and still a compile-time constant, so SYS_VERSION_CODE
     * is sys_version_code.
     */
    public static final String SYS_VERSION_CODE = SYS_ + "version_code";
    public static final String SYS_PRIVACY_CONFIRM = SYS_ + "privacy_confirm";//隐私政策
    public static final String SYS_PRIVACY_TYPE1 = SYS_ + "privacy_type1";
    public static final String SYS_PRIVACY_TYPE2 = SYS_ + "privacy_type2";
    public static final String SYS_PRIVACY_TYPE3 = SYS_ + "privacy_type3";
    public static final String SYS_AFTER_INSTALL = SYS_ + "after_install";
    public static final String SYS_AVATAR = SYS_ + "avatar";//用户头像
    public static final String SYS_MUC_SERVERS = SYS_ + "muc_servers";
    public static final String SYS_LAST_ORG_PRE_DOWNLOAD_TIME = SYS_ + "last_org_pre_download_time";
    public static final String SYS_LAST_ORG_UPDATE_TIME = SYS_ + "last_org_update_time";

    /**
     * Deprecation only produces compiler warnings; the key strings stay the same.
     */
    @Deprecated
    public static final String SYS_LAST_LOGIN_UID = SYS_ + "last_login_uid";
    public static final String SYS_LAST_LOGIN_PAGE_USERNAME = SYS_ + "last_login_page_username";//登录页面用户名
    @Deprecated
    public static final String SYS_LAST_LOGIN_NAME = SYS_ + "last_login_name";

    public static final String SYS_LOGIN_FROM_H5 = SYS_ + "login_from_h5";//登录时登录页是h5前端的登录(免登）
    public static final String SYS_LOGIN_HREF_CACHE = SYS_ + "login_href_cache";//登录页的地址缓存，登录时登录页是h5前端的登录(免登）


    public static final String SYS_LAST_LOGIN_VERIFY_CODE = SYS_ + "last_login_verify_code";
    public static final String SYS_LANGUAGE = SYS_ + "language";
    public static final String SYS_KEYBOARD_HEIGHT = SYS_ + "keyboard_height";
    /**
     * These two write the sys_ prefix literally instead of joining SYS_, which gives the same form
     * of string.
     */
    public static final String SYS_APP_VERSION_IDENTIFY = "sys_app_version_identify";
    public static final String SYS_TEST_FOLLOWING = "sys_test_following";

    //消息免打扰开启声音
    public static final String USER_REMINDER_VOICE_TIP = "user_reminder_voice_tip";

    //消息免打扰开启震动
    public static final String USER_REMINDER_VIBRATE_TIP = "user_reminder_vibrate_tip";

    /**
     * The reminder keys begin with user_reminder_ as literal text and do not use USER_.
     */
    public static final String USER_REMINDER_ACCEPT_MSG = "user_reminder_accept_msg";

    public static final String USER_REMINDER_HARASS_TIME = "user_reminder_harass_time";

    public static final String USER_REMINDER_SHOW_MESSAGE_CONTENT = "user_reminder_show_message_content";

    //USER_
    public static final String USER_ = "user_";//用户分类
    /**
     * Deprecated credential and session keys under the user_ prefix; for example, USER_ACCESSTOKEN
     * is user_accesstoken.
     */
    @Deprecated
    public static final String USER_ACCESSTOKEN = USER_ + "accesstoken";
    @Deprecated
    public static final String USER_SSOTOKEN = USER_ + "ssotoken";
    @Deprecated
    public static final String USER_SESSIONKEY = USER_ + "sessionkey";
    @Deprecated
    public static final String USER_PASSWORD = USER_ + "password";
    @Deprecated
    public static final String USER_COOKIE = USER_ + "cookie";
    public static final String USER_CONTACTS_USER_ACCESS = USER_ + "contacts_user_access";
    public static final String USER_CONTACTS = USER_ + "contacts";
    public static final String USER_TODO_COUNT = USER_ + "todo_count";
    public static final String USER_TODO_AT_ME_COUNT = USER_ + "todo_at_me_count";
    public static final String USER_TODO_HANDLE_LATER_COUNT = USER_ + "todo_handle_later_count";
    public static final String USER_TODO_SHOWN_TAG = USER_ + "todo_shown_tag";
    public static final String USER_HEAD_IMAGE_URL = USER_ + "head_image_url";
    public static final String USER_FONT_SIZE = USER_ + "font_size";
    /**
     * The value is user_first_login, not a string built from the constant's name. The tips keys
     * below follow the same pattern, for example USER_SHOW_CONTACT_TIPS is user_first_contact.
     */
    public static final String USER_SHOW_APP_TIPS = USER_ + "first_login";//app第一次登录提示
    public static final String USER_SEARCH_HISTORY = USER_ + "search_history";
    public static final String USER_NO_DISTURB_LIST = USER_ + "no_disturb_list";
    public static final String USER_AUDIO_PLAY_MODE = USER_ + "audio_play_mode";
    public static final String USER_SHOW_CONTACT_TIPS = USER_ + "first_contact";//通讯录首次进入提示
    public static final String USER_SHOW_MESSAGE_TIPS = USER_ + "first_message";//消息页首次进入提示
    public static final String USER_SHOW_FOUND_TIPS = USER_ + "first_found";//工作页首次进入提示
    public static final String USER_SHOW_ME_TIPS = USER_ + "first_me";//我的页首次进入提示
    /**
     * Its stored value is user_signature.
     */
    public static final String USER_SIGNATRUE = USER_ + "signature";
    public static final String USER_APP_FIRST_TIPS = USER_ + "app_first_tips";//app首次登录
    public static final String USER_FOUND_CACHE = USER_ + "found_cache";
    public static final String USER_SHOW_NOTIFICATION_DISABLE_TIPS = USER_ + "show_notification_disable_tips";
    public static final String USER_SEARCH_APP_HISTORY = USER_ + "search_app_history";
    public static final String USER_HAS_FACE_TRAIN = USER_ + "has_face_train";
    public static final String USER_HAS_VOICE_TRAIN = USER_ + "has_voice_train";
    public static final String USER_APP_AD = USER_ + "app_ad";
    public static final String USER_AUTO_REPACK = USER_ + "auto_repack";

    public static final String USER_DC_SIGE_USER_INFO = USER_ + "dc_sige_user_info";//Sige签名用户信息

    public static final String USER_MIGRATE_SESSION_DATA_TOIM = USER_ + "migrate_session_data_toim";//会话移植

    public static final String SHORTCUT_SETTING_NOT_SHOW_TIP = "shortcut_setting_not_show_tip";

    /**
     * iat语音输入相关key
     */
    public static final String IAT_LANGUAGE_PREFERENCE = "iat_language_preference";
    /**
     * Speech input keys have no group prefix; PREF_KEY_IAT_SHOW is stored as the literal
     * pref_key_iat_show.
     */
    public static final String IAT_VADBOS_PREFERENCE = "iat_vadbos_preference";
    public static final String IAT_VADEOS_PREFERENCE = "iat_vadeos_preference";
    public static final String IAT_PUNC_PREFERENCE = "iat_punc_preference";
    public static final String PREF_KEY_IAT_SHOW = "pref_key_iat_show";


    /**
     * 解锁类型
     */
    public static final String USER_LOCK_PATTERN = "user_lock_pattern";
    /**
     * Lock keys spell out user_ literally rather than using USER_. Pattern, fingerprint and face
     * each have a base key plus is_set and enable keys.
     */
    public static final String USER_PATTERN_FAILED_TIME = "user_pattern_failed_time";
    public static final String USER_LOCK_PATTERN_TYPE = "user_lock_pattern_type";
    public static final String USER_LOCK_PATTERN_IS_SET = "user_lock_pattern_is_set";
    public static final String USER_LOCK_PATTERN_ENABLE = "user_lock_pattern_enable";
    public static final String USER_LOCK_FINGERPRINT = "user_lock_fingerprint";
    public static final String USER_LOCK_FINGERPRINT_IS_SET = "user_lock_fingerprint_is_set";
    public static final String USER_LOCK_FINGERPRINT_ENABLE = "user_lock_fingerprint_enable";
    public static final String USER_LOCK_PATTERN_SKIP = "user_lock_pattern_skip";
    public static final String USER_LOCK_FACE = "user_lock_face";
    public static final String USER_LOCK_FACE_IS_SET = "user_lock_face_is_set";
    public static final String USER_LOCK_FACE_ENABLE = "user_lock_face_enable";
    public static final String USER_HAS_CHOOSEN_LOCK = "user_has_choosen_lock";
    public static final String USER_VERIFY_PWD_PATTERN = "user_verify_pwd_pattern";

    /**
     * 新功能提示
     */
    public static final String FIRST_SHOW_CHAT_GUIDE = "show_first_chat_guide";
    /**
     * Guide values put show before first, so FIRST_SHOW_CHAT_GUIDE is stored as
     * show_first_chat_guide. FIRST_SHOW_NON_TRACE_GUIDE below keeps the name order.
     */
    public static final String FIRST_SHOW_CONTACT_GUIDE = "show_first_contact_guide";
    public static final String FIRST_SHOW_MESSAGE_GUIDE = "show_first_message_guide";
    public static final String FIRST_SHOW_SEARCH_GUIDE = "show_first_search_guide";
    public static final String FIRST_SHOW_LOGIN_GUIDE = "show_first_login_guide";
    public static final String FIRST_SHOW_APP_GUIDE = "show_first_app_guide";


    public static final String FIRST_SHOW_NON_TRACE_GUIDE = "first_show_non_trace_guide";
    public static final String LOCATION_PRIVACY_CONFIRM = "location_privacy_confirm";


    //悬浮球坐标
    public static final String FLOAT_BALL_POINT_X = "float_ball_point_x";
    /**
     * X and Y are separate keys, so both must be written to keep a whole position.
     */
    public static final String FLOAT_BALL_POINT_Y = "float_ball_point_y";
    public static final String FLOAT_BALL_SWITCH = "float_ball_switch";
    /**
     * Although it is grouped here, this key carries the user_ prefix as literal text.
     */
    public static final String USER_SHOW_HISTORY_TIPS = "user_show_history_tips";

}
