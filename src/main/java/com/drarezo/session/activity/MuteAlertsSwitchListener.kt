/*
 * Writes the switch state to SettingManager inverted: checked means alerts stay on, so
 * isMuteAlerts becomes false.
 */
package com.drarezo.session.activity

import android.widget.CompoundButton
import com.drarezo.im.api.manager.SettingManager

object MuteAlertsSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val settingManager = SettingManager.get()
        settingManager.isMuteAlerts = isChecked.not()
    }
}
