/*
 * Callback that receives the current list of selected items on each change.
 */
package com.drarezo.matisse.listener;

import androidx.annotation.NonNull;

import com.drarezo.matisse.internal.entity.Item;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(@NonNull List<Item> selectedItems);
}
