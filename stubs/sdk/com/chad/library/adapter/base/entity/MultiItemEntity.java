// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves (its
// jitpack coordinates have no metadata): an item of a list with several row types.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
