package com.drarezo.util;

/**
 * Kinds of file told apart by their first bytes (FileUtils.getType).
 */
public enum FileType {
    ZIP
}
