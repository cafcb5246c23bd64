package app.config.share

/**
 * One entry of the share sheet: its icon (which also tells the entries apart) and its label.
 */
class ShareItem(val iconRes: Int, val title: String)
