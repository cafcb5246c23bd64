/*
 * Gson-mapped response carrying two string lists, name_match_list and name_included_list.
 */
package com.drarezo.im.core.resp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchOwnTeamResp {
        @SerializedName("name_match_list")
        public List<String> nameMatchList;
        @SerializedName("name_included_list")
        public List<String> nameIncludedList;

        /**
         * Never returns null. If the key was absent, a fresh empty list is returned each call, so
         * items added to it are not kept in the response.
         */
        public List<String> getNameIncludedList() {
            return nameIncludedList == null ? new ArrayList<String>() : nameIncludedList;
        }

        public List<String> getNameMatchList() {
            return nameMatchList == null? new ArrayList<String>(): nameMatchList;
        }

        public void setNameIncludedList(List<String> nameIncludedList) {
            this.nameIncludedList = nameIncludedList;
        }

        /**
         * Takes an ArrayList although the field and the other setter use List.
         */
        public void setNameMatchList(ArrayList<String> nameMatchList) {
            this.nameMatchList = nameMatchList;
        }

}
