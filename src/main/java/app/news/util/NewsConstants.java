/*
 * String constants shared by the news module: REST paths, API method names, service names, flag
 * values, locale tags and region codes.
 */
package app.news.util;

public class NewsConstants {

    /**
     * Paths ending in ? are ready for a query string to be appended directly.
     */
    public static final String PATH_FIND_COMMENT_BY_MODULE = "mip/sys/comment/sysComment/findByModuleId?";

    public static final String PATH_SAVE_COMMENT = "mip/sys/comment/sysComment/saveSysComment?";

    public static final String METHOD_GET_SSO_TOKEN = "mas.token.getSsoToken";

    public static final String MIME_HTML = "text/html";

    /**
     * A charset name in lowercase, which Java charset lookups accept because they ignore case.
     */
    public static final String ENCODING_UTF8 = "utf-8";

    public static final String PATH_MX_PORTAL = "mip-cms/rest/content/mxPortal";

    public static final String PATH_DETAILS = "mip-cms/rest/content/details";

    public static final String API_APP_CUL_MAIN = "mip.news.appCulMain";

    public static final String API_NEWS_HEAD = "mip.news.head";

    public static final String API_NEWS_DETAILS = "mip.news.details";

    public static final String API_NOTICE_DETAILS = "mip.news.noticedetails";

    public static final String API_COMMENT_TABLE_LIST = "mip.news.commentTableList";

    public static final String API_ADD_COMMENT_TABLE = "mip.news.addCommontTable";

    public static final String API_BULLETIN_SEARCH = "mip.news.appBulletinSearch";

    public static final String API_CUL_SEARCH = "mip.news.appCulSearch";

    public static final String API_NOTICE_LIST = "mip.news.noticelist";

    public static final String API_INNER_NEWS_LIST = "mip.news.innernewslist";

    /**
     * Yes/no flags are the strings 0 and 1, so compare them with equals, not as numbers or
     * booleans.
     */
    public static final String FLAG_NO = "0";

    public static final String FLAG_YES = "1";

    public static final String SERVICE_SYS_PORTAL = "sysPortalInterfaceDataService";

    public static final String SERVICE_KM_CUL_PORTAL = "kmCulPortalInterfaceDataService";

    public static final String PREFS_NAME = "midea_news_pref";

    public static final String CHINA_DATA_VERSION = "midea_china_2017-09-29";

    /**
     * These three tags are the only values LocaleUtils.getLocaleTag returns: Chinese first, then
     * Japanese, else English.
     */
    public static final String LOCALE_ZH_CN = "zh-CN";

    public static final String LOCALE_EN_US = "en-US";

    public static final String LOCALE_JA_JP = "ja-JP";

    public static final String REGION_AD = "AD";

    public static final String REGION_EN = "EN";

    public static final String REGION_IC = "IC";

}
