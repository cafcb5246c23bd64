package app.env;

import com.branoro.common.sdk.util.URL;
import com.branoro.utils.BuildConfigHelper;

/**
 * The wallet's addresses and merchant id: the wallet host (its H5 pages and token endpoints), the
 * RSA signing host, and the one-call API host (empty when the two-step signed flow is used). They
 * come from the server setting (see URL), else from the build's configuration.
 */
public final class WalletEnv {
    private WalletEnv() {
    }

    public static String walletHost() {
        return URL.serverUrl("wallet/", BuildConfigHelper.string("WALLET_HOST", ""));
    }

    public static String rsaHost() {
        return URL.serverUrl("rsa/", BuildConfigHelper.string("WALLET_RSA_HOST", ""));
    }

    public static String newApiHost() {
        return BuildConfigHelper.string("WALLET_NEW_API_HOST", "");
    }

    public static String partner() {
        return BuildConfigHelper.string("WALLET_PARTNER", "");
    }
}
