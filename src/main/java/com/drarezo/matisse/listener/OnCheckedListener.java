/*
 * Callback that receives a checked-state change as one boolean.
 */
package com.drarezo.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
