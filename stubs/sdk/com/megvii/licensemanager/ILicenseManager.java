// Stand-in for the Megvii licence manager's contract (com.megvii.licensemanager, not served): a
// product licence that Manager fills from the licence server's answer.
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** The product the licence is asked for. */
    String getProduct();

    /** Keeps the licence the server granted (its expiry, seconds since 1970). */
    void setLicense(long expiry);
}
