package app.config;

/** Default hosts of the services whose address a developer can switch. */
public final class HostConfig {

    private HostConfig() {
    }

    /** The wallet's production host (DeveloperBean.createWalletHostView offers it beside UAT). */
    public static String defaultWalletHost() {
        return "https://wallet.example/";
    }
}
