package app.env;

import com.branoro.common.sdk.util.URL;

/**
 * The wallet's environment: its hosts (under the app's server setting when it is set) and the
 * app's merchant id at the wallet.
 */
public final class WalletEnv {
    private WalletEnv() {
    }

    /** The wallet's web and token host; pages are appended to it, so it ends with "/". */
    public static String walletHost() {
        return URL.serverUrl("/wallet/", "https://wallet.example/");
    }

    /** The host that RSA-signs the wallet requests' digests. */
    public static String rsaHost() {
        return URL.serverUrl("/wallet/rsa/", "https://wallet.example/rsa/");
    }

    /** The single-call wallet API; empty selects the signed two-step flow. */
    public static String newApiHost() {
        return "";
    }

    /** The app's merchant id at the wallet. */
    public static String partner() {
        return "connect";
    }
}
