package com.drarezo.start.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.branoro.connect.R;

/**
 * Asks for the fingerprint: listens to the sensor while shown and tells its listener when a finger
 * is recognised or the user cancels.
 */
@SuppressWarnings("deprecation")
public class FingerprintDialogFragment extends AppCompatDialogFragment {

    public interface FingerprintListener {
        void onSuccess();

        void onCancel();
    }

    public TextView authTipTV;

    public FingerprintListener listener;
    public CancellationSignal cancellationSignal;

    public static FingerprintDialogFragment newInstance() {
        return new FingerprintDialogFragment();
    }

    public FingerprintDialogFragment listener(FingerprintListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), FingerprintDialogFragment.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.login_fingerprint_dialog, null);
        ButterKnife.bind(this, view);
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintManager manager = (FingerprintManager) requireContext().getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        try {
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    authTipTV.setText(R.string.login_fingerprint_failed);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    authTipTV.setText(helpString);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (authTipTV != null && errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        authTipTV.setText(errString);
                    }
                }
            }, null);
        } catch (SecurityException e) {
            authTipTV.setText(e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
