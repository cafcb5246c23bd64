package com.branoro.news.rest.result;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the portal's news list.
 */
public class NewsListResult implements Serializable {
    public int code;
    public String msg;
    public NewsData data;

    public boolean isSuccess() {
        return code == 0;
    }

    public NewsData getData() {
        return data;
    }

    public static class NewsData implements Serializable {
        public int total;
        public List<NewsEntity> list;

        public List<NewsEntity> getList() {
            return list;
        }

        public static class NewsEntity implements Serializable {
            /** The article the entry opens. */
            public String fdRelId;
            public String fdTitle;
            public String fdCoverPath;
            public String fdRelNews;
            public String fdLangType;
            public String fdSummary;
            public long fdContentPublicTime;

            public String getFdRelId() {
                return fdRelId;
            }

            public String getFdTitle() {
                return fdTitle;
            }

            public String getFdCoverPath() {
                return fdCoverPath;
            }

            public String getFdRelNews() {
                return fdRelNews;
            }

            public String getFdLangType() {
                return fdLangType;
            }

            public String getFdSummary() {
                return fdSummary;
            }

            public long getFdContentPublicTime() {
                return fdContentPublicTime;
            }
        }
    }
}
