package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.CategoryInfo;

import java.util.List;

/** The user's modules, by category. */
public class GetWidgets {
    private List<CategoryInfo> categories;

    public List<CategoryInfo> getCategories() { return categories; }
    public void setCategories(List<CategoryInfo> categories) { this.categories = categories; }
}
