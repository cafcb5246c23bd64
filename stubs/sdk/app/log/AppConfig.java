// Stand-in for the Rangers data finder SDK (not served): the settings an AppLog instance starts with.
package app.log;

public class AppConfig {
    private final String appId;
    private final String channel;
    private String trackingTag;

    public AppConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getTrackingTag() {
        return trackingTag;
    }

    public void setTrackingTag(String trackingTag) {
        this.trackingTag = trackingTag;
    }
}
