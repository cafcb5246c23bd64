package com.branoro.map.sdk.model;

/** A title row among modules in the app store's grids: a category name, or a title with a hint. */
public class ModuleHeader extends ModuleInfo {
    public String category;
    public String tips;

    public ModuleHeader(String category) {
        this.category = category;
    }

    public ModuleHeader(String category, String tips) {
        this.category = category;
        this.tips = tips;
    }
}
