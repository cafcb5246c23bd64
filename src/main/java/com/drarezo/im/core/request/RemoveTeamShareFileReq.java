/*
 * Holds the sender, team id, app key and a list of integer share-file entries, all marked for Gson
 * under their JSON keys. Unlike the other requests, it does not extend BaseInfo and sets no
 * identifiers or sq value. Its private constructor means instances come only from Builder.build.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class RemoveTeamShareFileReq {

    @SerializedName("from")
    public String fromAccount;
    @SerializedName("id")
    public String teamId;
    @SerializedName("fApp")
    public String appKey;
    /**
     * The integer list is written as a JSON array under "sharefiles".
     */
    @SerializedName("sharefiles")
    public List<Integer> shareFiles;

    /**
     * Copies the builder's field values as they are at this moment. The list is the same object,
     * not a copy, so later edits to it affect both the builder and the request.
     */
    private RemoveTeamShareFileReq(Builder builder) {
        teamId = builder.teamId;
        fromAccount = builder.fromAccount;
        appKey = builder.appKey;
        shareFiles = builder.shareFiles;
    }


    /**
     * The builder's fields are public, so they can be set directly as well as through the chaining
     * setters. Each setter returns the builder so calls can be chained.
     */
    public static final class Builder {
        public String fromAccount;
        public String teamId;
        public String appKey;
        public List<Integer> shareFiles;

        public Builder() {
        }


        /**
         * Can be called more than once. Each call makes a new request that shares the builder's
         * current list reference.
         */
        public RemoveTeamShareFileReq build() {
            return new RemoveTeamShareFileReq(this);
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setFromAccount(String fromAccount) {
            this.fromAccount = fromAccount;
            return this;
        }

        public Builder setTeamId(String teamId) {
            this.teamId = teamId;
            return this;
        }

        public Builder setShareFiles(List<Integer> shareFiles) {
            this.shareFiles = shareFiles;
            return this;
        }
    }
}
