package app.config.share

import android.content.Intent

/**
 * What a page does with the result of the share sheet (McShareActivity.parseResult): one call per
 * result extra.
 */
interface ShareActionListener {
    fun addToDesktop()

    fun showAbout()

    fun reload()

    fun minimize(minimize: Boolean)

    fun shareResult(data: Intent)
}
