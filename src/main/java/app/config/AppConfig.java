/*
 * Holds app-wide connection settings. Server URL, token and device id live in static fields, so
 * every getter and setter reads and writes one shared copy, while enabled, starting true, belongs
 * to each instance.
 */
package app.config;

public class AppConfig {
    public static String serverUrl;
    public static String token;
    public static String deviceId;
    public boolean enabled = true;


    public static AppConfig getInstance() {
        return AppConfig.Holder.getInstance();
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        AppConfig.serverUrl = serverUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        AppConfig.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        AppConfig.deviceId = deviceId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static class Holder{

        /**
         * Created when Holder is first loaded, so getInstance() returns this same object each
         * time, and enabled is shared only among callers that go through it.
         */
        public static AppConfig instance = new AppConfig();

        public static AppConfig getInstance(){
            return instance;
        }
    }



}
