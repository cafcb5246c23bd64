package com.pelnerex.ai.finance.solrevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks for the permissions the check needs, then starts the pending screen, which gives its own
 * answer (1099) for a permission that was refused.
 */
public class PermissionActivity extends Activity {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        public void start(Context context, ArrayList<String> permissions, Intent next) {
            Intent intent = new Intent(context, PermissionActivity.class)
                    .putStringArrayListExtra("permissions", permissions)
                    .putExtra("next", next);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissions");
        requestPermissions(permissions.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent next = getIntent().getParcelableExtra("next");
        if (next != null) {
            startActivity(next);
        }
        finish();
    }
}
