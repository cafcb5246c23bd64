package com.branoro.luckymoney.rest.request;

/** One page of the envelopes a user sent in a year. Its fields are the signed form fields. */
public class GetRedEnvelopeByJidRequest {
    public String jid;
    public String year;
    public String pageSize;
    public String pageIndex;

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

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }
}
