package com.branoro.luckymoney.rest.request;

/** A user's sending totals for a year. Its fields are the signed form fields. */
public class GetRedEnvelopeStatisticalRequest {
    public String jid;
    public String year;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
