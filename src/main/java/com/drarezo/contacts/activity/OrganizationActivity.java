package com.drarezo.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.contacts.fragment.OrganizationFragment;

/**
 * The company tree screen: one OrganizationFragment that opens at the department given by the
 * "deptId" extra, else at the signed-in user's department. Back walks the breadcrumb up first.
 */
public class OrganizationActivity extends McBaseActivity {
    public static final String EXTRA_DEPT_ID = "deptId";

    public OrganizationFragment fragment;

    public static void start(Context context, @Nullable String deptId) {
        Intent intent = new Intent(context, OrganizationActivity.class);
        intent.putExtra(EXTRA_DEPT_ID, deptId);
        context.startActivity(intent);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_contacts_organization;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_contacts_activity_organization);
        fragment = (OrganizationFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = OrganizationFragment.newInstance(OrganizationFragment.MODE_NORMAL)
                    .deptId(getIntent().getStringExtra(EXTRA_DEPT_ID));
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
