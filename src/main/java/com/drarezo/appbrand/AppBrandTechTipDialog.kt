package com.drarezo.appbrand

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.branoro.connect.R

/**
 * Told once on the first mini-app page: a page may be swiped from the left edge into the corner
 * to keep it as a floating button.
 */
class AppBrandTechTipDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.p_appbrand_tech_tip_title)
            .setMessage(R.string.p_appbrand_tech_tip_message)
            .setPositiveButton(R.string.p_appbrand_tech_tip_ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}
