package solrevan.sdk.core.detect.liveness.storage;

import kotlin.jvm.functions.Function0;

/**
 * The path the check's video is recorded to, under the storage base path.
 */
public final class DirNameInitializer implements Function0<String> {
    public static final DirNameInitializer INSTANCE = new DirNameInitializer();

    @Override
    public String invoke() {
        return SolreVanStorage.INSTANCE.getBasePath() + "solrevan_video.mp4";
    }
}
