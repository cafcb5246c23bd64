// Stand-in for the Megvii ID card quality licence (com.megvii.idcardquality, not served): the
// licence Manager brings from the licence server; checkCachedLicense gives its expiry while it is
// valid, else 0.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {
    private long expiry;

    public IDCardQualityLicenseManager(Context context) {
    }

    @Override
    public String getProduct() {
        return "idcard_quality";
    }

    @Override
    public void setLicense(long expiry) {
        this.expiry = expiry;
    }

    public long checkCachedLicense() {
        return expiry > System.currentTimeMillis() / 1000 ? expiry : 0;
    }
}
