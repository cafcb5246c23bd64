package com.branoro.filepicker.type;

/** Orders of a file list. */
public enum SortType {
    NAME, SIZE, TIME
}
