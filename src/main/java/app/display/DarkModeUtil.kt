/*
 * Decides whether dark mode is on from two stored preference flags and the system UI mode, stores
 * those flags, and applies a choice to one activity.
 */
package app.display

import android.app.UiModeManager
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.drarezo.util.McPreferences

object DarkModeUtil {

    const val selectedKey = "PREF_DARK_MODE_IS_SELECTED"
    const val followSystemKey = "PREF_DARK_MODE_IS_FOLLOW_SYS"

    @JvmStatic
    fun isDarkModeActive(context: Context): Boolean {
        // The follow-system flag takes priority, and the stored selection counts only when it is
        // off; with neither flag stored, both read false, so dark mode is off.
        return if (isFollowingSystem()) {
            isSystemNightMode(context)
        } else {
            isDarkModeSelected()
        }
    }

    @JvmStatic
    fun isFollowingSystem(): Boolean {
        return McPreferences.getDefault().getBoolean(followSystemKey, false)
    }

    @JvmStatic
    fun isDarkModeSelected(): Boolean {
        return McPreferences.getDefault().getBoolean(selectedKey, false)
    }

    @JvmStatic
    fun isSystemNightMode(context: Context): Boolean {
        // MODE_NIGHT_AUTO and MODE_NIGHT_NO both count as not night.
        return (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .nightMode == UiModeManager.MODE_NIGHT_YES
    }

    @JvmStatic
    fun setActivityNightMode(appCompatActivity: AppCompatActivity, isActive: Boolean) {
        // Sets only this activity's local mode and stores nothing.
        appCompatActivity.delegate.localNightMode = if (isActive) {
            AppCompatDelegate.MODE_NIGHT_YES
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
    }

    @JvmStatic
    fun setFollowSystem(isFollowSystem: Boolean) {
        McPreferences.getDefault().putBoolean(followSystemKey, isFollowSystem)
    }

    @JvmStatic
    fun setDarkModeSelected(isDarkModeSelected: Boolean) {
        McPreferences.getDefault().putBoolean(selectedKey, isDarkModeSelected)
    }
}
