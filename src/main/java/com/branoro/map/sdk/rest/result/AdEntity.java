package com.branoro.map.sdk.rest.result;

/** Answer body of MapRestClient's call that returns AdEntity; its fields come in with the screens that read them. */
public class AdEntity {
    private String title;
    private long startTime;
    private long endTime;
    /** Seconds the splash shows the ad. */
    private int stayDuration;
    private java.util.List<MediasBean> medias;

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStayDuration() {
        return stayDuration;
    }

    public java.util.List<MediasBean> getMedias() {
        return medias;
    }

    /** One picture of the ad and the page a tap opens. */
    public static class MediasBean {
        private String url;
        private String link;

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }
    }
}
