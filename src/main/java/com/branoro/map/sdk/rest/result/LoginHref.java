package com.branoro.map.sdk.rest.result;

/** Answer body of MapRestClient's call that returns LoginHref; its fields come in with the screens that read them. */
public class LoginHref {
    /** Which of the login screen's three link slots shows it: 0 left, 1 centre, 2 right. */
    private int position;
    /** Order within the list; lower first. */
    private int seq;
    private String hrefName;
    private String icon;
    /** The address the link opens; when empty, hrefContent is opened instead. */
    private String url;
    private String hrefContent;

    public int getPosition() {
        return position;
    }

    public int getSeq() {
        return seq;
    }

    public String getHrefName() {
        return hrefName;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getHrefContent() {
        return hrefContent;
    }
}
