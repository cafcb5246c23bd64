package com.branoro.type;

/** How the workplace lists the apps: under their categories, or in one list. */
public enum AppSortMode {
    CATEGORY_NONE,
    CATEGORY_YES
}
