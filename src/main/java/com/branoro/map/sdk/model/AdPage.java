package com.branoro.map.sdk.model;

import java.util.ArrayList;
import java.util.List;

/** The workplace's home-page adverts (MapRestClient.getHomePage): whether they show, and each advert's pictures. */
public class AdPage {
    private Boolean adDisplay;
    private List<Advertisement> adList = new ArrayList<>();

    public Boolean isAdDisplay() { return adDisplay; }
    public List<Advertisement> getAdList() { return adList; }

    /** One advert: shown from startTime to endTime (epoch milliseconds, as text). */
    public static class Advertisement {
        private String title;
        private String startTime;
        private String endTime;
        private List<Media> medias = new ArrayList<>();

        public String getTitle() { return title; }
        public String getStartTime() { return startTime; }
        public String getEndTime() { return endTime; }
        public List<Media> getMedias() { return medias; }
    }

    /** A picture of an advert; type 2 opens link as a module identifier, any other type as a URL. */
    public static class Media {
        private String url;
        private String link;
        private int type;

        public String getUrl() { return url; }
        public String getLink() { return link; }
        public int getType() { return type; }
    }
}
