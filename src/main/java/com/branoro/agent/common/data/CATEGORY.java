package com.branoro.agent.common.data;

/**
 * Constant names are written as the category values, so renaming one changes reported data.
 */
public enum CATEGORY {
    /**
     * app_page=页面相关	
     * app_application=应用启动相关	
     * app_block=APP卡顿			
     * app_crash=APP崩溃	
     * app_custom=APP自定义事件
     * app_http=HTTP网络请求			
     * app_agent=APP自身监控
     */
    app_page,
    app_application,
    app_block,
    app_crash,
    app_custom,
    app_http,
    app_agent
}
