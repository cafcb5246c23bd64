package com.drarezo.im.model;

import java.util.List;

/** Receipt of a message push: the push's sq and the ids (tids) of the messages it carried. */
public class TidInfo {
    private int sq;
    private List<String> tids;

    public TidInfo(int sq) {
        this.sq = sq;
    }

    public int getSq() { return sq; }
    /** The push this receipt answers is known by its sq. */
    public int getTid() { return sq; }
    /** Messages were delivered: their tids are sent back so the server stops resending them. */
    public boolean needsReceipt() { return tids != null && !tids.isEmpty(); }
    /** A push with a sequence number is acknowledged even when it carried no tids. */
    public boolean needsAck() { return sq > 0; }
    public void setSq(int sq) { this.sq = sq; }
    public List<String> getTids() { return tids; }
    public void setTids(List<String> tids) { this.tids = tids; }
}
