package com.branoro.bean;

import com.branoro.type.AppSortMode;

/** The workplace's app settings: the apps are listed under their categories. */
public class AppBean {
    private static final AppBean INSTANCE = new AppBean();

    private final AppSortMode mode = AppSortMode.CATEGORY_YES;

    public static AppBean getInstance() {
        return INSTANCE;
    }

    public AppSortMode getMode() {
        return mode;
    }
}
