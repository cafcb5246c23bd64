package com.drarezo.me.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.utils.VCardUtil;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The QR code of a person's card (the "uid" and "appkey" extras, else the signed-in user): name,
 * company, position, phones, mail and the IM identity, as a vCard that a scan adds to contacts.
 */
public class MyQrCodeActivity extends McBaseActivity {
    public ImageView qrCode;
    public TextView name;
    public TextView description;

    @Override
    public int getActionBarTitle() {
        return R.string.p_me_my_qr_code;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_me_activity_my_qr_code);
        qrCode = findViewById(R.id.qr_code);
        name = findViewById(R.id.name);
        description = findViewById(R.id.description);
        String uid = getIntent().getStringExtra("uid");
        String appkey = getIntent().getStringExtra("appkey");
        if (TextUtils.isEmpty(uid)) {
            uid = MucSdk.uid();
            appkey = MucSdk.appKey();
        }
        Organization.getInstance(this).getUser(OrgRequestHeaderBuilder.max(), uid, appkey)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new OrgObserver<OrganizationUser>(this) {
                    @Override
                    public void onSuccess(OrganizationUser user) throws Exception {
                        show(user);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }
                });
    }

    public void show(OrganizationUser user) throws Exception {
        name.setText(user.getName());
        description.setText(user.getDepartmentname());
        Bitmap bitmap = VCardUtil.createVcard2DCode(this,
                VCardUtil.createVcardData(user.getName(), getString(R.string.midea), user.getPositionname(),
                        user.getTelephonenumber(), user.getMobile(), user.getMail(), user.getUid()),
                VCardUtil.completeWidth(220, getResources()));
        qrCode.setImageBitmap(bitmap);
    }
}
