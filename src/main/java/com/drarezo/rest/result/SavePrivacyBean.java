/*
 * Serializable holder that pairs an agree date, an app key and a locale with a list of nested
 * entries, each holding an agreement type and a version as strings.
 */
package com.drarezo.rest.result;

import java.io.Serializable;
import java.util.List;

public class SavePrivacyBean implements Serializable {

    /**
     * Fixed, so adding or removing members does not change the identifier and stop previously
     * serialized instances from being read.
     */
    public static final long serialVersionUID = 9143252840487732544L;
    public long agreeDate;
    public String appKey;
    public String locale;
    /**
     * Null until set. Serializing the bean also needs the list implementation and its entries to
     * be Serializable.
     */
    public List<PrivacyAgreements> privacyAgreements;

    public long getAgreeDate() {
        return agreeDate;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getLocale() {
        return locale;
    }

    public List<PrivacyAgreements> getPrivacyAgreements() {
        return privacyAgreements;
    }

    public void setAgreeDate(long agreeDate) {
        this.agreeDate = agreeDate;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPrivacyAgreements(List<PrivacyAgreements> privacyAgreements) {
        this.privacyAgreements = privacyAgreements;
    }

    /**
     * Static, so entries serialize without an enclosing instance. It holds the same two strings as
     * PrivacyType but uses Serializable instead of Parcelable.
     */
    public static class PrivacyAgreements implements Serializable {

        public String agreementType;
        public String version;

        public String getAgreementType() {
            return agreementType;
        }

        public String getVersion() {
            return version;
        }

        public void setAgreementType(String agreementType) {
            this.agreementType = agreementType;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
