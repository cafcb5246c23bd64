package com.branoro.luckymoney.model;

import java.util.List;

/** One page of the envelopes a user sent in a year. */
public class LMGetRedEnvelopeByJidInfo extends LMBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private List<LMData> list;
        private boolean hasNextPage;

        public List<LMData> getList() {
            return list;
        }

        public void setList(List<LMData> list) {
            this.list = list;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }
    }
}
