package com.branoro.news.rest.result;

import java.io.Serializable;
import java.util.List;

/**
 * The carousel's entries: a picture (path) and the article it opens.
 */
public class AdListResult implements Serializable {
    public int code;
    public String msg;
    public AdData data;

    public boolean isSuccess() {
        return code == 0;
    }

    public AdData getData() {
        return data;
    }

    public static class AdData implements Serializable {
        public List<AdEntity> list;

        public List<AdEntity> getList() {
            return list;
        }

        public static class AdEntity implements Serializable {
            public String path;
            public String fdTitle;
            public String fdRelId;
            public String fdRelNews;
            public String fdLangType;

            public String getPath() {
                return path;
            }

            public String getFdTitle() {
                return fdTitle;
            }

            public String getFdRelId() {
                return fdRelId;
            }

            public String getFdRelNews() {
                return fdRelNews;
            }

            public String getFdLangType() {
                return fdLangType;
            }
        }
    }
}
