package com.branoro.luckymoney.rest.request;

/** An envelope with one page of who took what. Its fields are the signed form fields. */
public class GetRedEnvelopeRequest {
    public String rid;
    public String jid;
    public String dtlPageIndex;
    public String dtlPageSize;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDtlPageIndex() {
        return dtlPageIndex;
    }

    public void setDtlPageIndex(String dtlPageIndex) {
        this.dtlPageIndex = dtlPageIndex;
    }

    public String getDtlPageSize() {
        return dtlPageSize;
    }

    public void setDtlPageSize(String dtlPageSize) {
        this.dtlPageSize = dtlPageSize;
    }
}
