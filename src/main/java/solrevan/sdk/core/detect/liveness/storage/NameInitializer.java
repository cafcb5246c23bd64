package solrevan.sdk.core.detect.liveness.storage;

import kotlin.jvm.functions.Function0;

/**
 * The path of the check's result picture, under the storage base path.
 */
public final class NameInitializer implements Function0<String> {
    public static final NameInitializer INSTANCE = new NameInitializer();

    @Override
    public String invoke() {
        return SolreVanStorage.INSTANCE.getBasePath() + "solrevan_result.jpg";
    }
}
