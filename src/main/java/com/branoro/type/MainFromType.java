package com.branoro.type;

/**
 * Where the main screen was opened from; MainActivity receives it as the "from" extra.
 */
public enum MainFromType {
    SPLASH,
    GUIDE,
    LOGIN,
    MAIN
}
