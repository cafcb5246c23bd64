package com.drarezo.contacts.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branoro.connect.R;
import com.branoro.fragment.PermissionSettingDialog;
import com.drarezo.util.McPreferences;
import com.tbruyelle.rxpermissions2.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The incoming-call reminder (caller info on an incoming call): it is on only after the user
 * agrees and the phone, call-log and overlay permissions are all granted; a refused permission
 * with the settings dialog asked for sends the user to settings with the phone explanation. The
 * service that looks the calling number up is not in this program, so this covers the
 * reminder's switch.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallFragmentTest {

    @Test
    public void reminderIsOnOnlyAfterAgreeingWithAllPermissions() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        McPreferences.getDefault().putBoolean(IncomingCallFragment.PREF_SHOW_CALL_REMIND_ALERT, true);
        assertFalse(IncomingCallFragment.isEnableCallReminder(activity));

        new IncomingCallFragment.Companion.ProtocolAgreeListener(activity).onClick(null, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(McPreferences.getDefault().getBoolean(IncomingCallFragment.PREF_SHOW_CALL_REMIND_ALERT, true));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("IncomingCallFragment"));
        // agreed, but the permissions are not granted yet
        assertFalse(IncomingCallFragment.isEnableCallReminder(activity));

        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        assertFalse(IncomingCallFragment.isEnableCallReminder(activity));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(IncomingCallFragment.isEnableCallReminder(activity));

        IncomingCallFragment.disableCallReminder();
        assertFalse(IncomingCallFragment.isEnableCallReminder(activity));
    }

    @Test
    public void refusedPhonePermissionOpensTheSettingsExplanation() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Permission refused = new Permission(
                Manifest.permission.READ_PHONE_STATE + ", " + Manifest.permission.READ_CALL_LOG, false);

        new IncomingCallFragment.Companion.PermissionResultConsumer(false, activity).accept(refused);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionSettingDialog"));

        new IncomingCallFragment.Companion.PermissionResultConsumer(true, activity).accept(refused);
        ShadowLooper.idleMainLooper();
        PermissionSettingDialog dialog = (PermissionSettingDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("PermissionSettingDialog");
        assertNotNull(dialog);
        Dialog shown = dialog.getDialog();
        TextView message = shown.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.mc_request_read_phone), message.getText().toString());
    }
}
