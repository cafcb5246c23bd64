/*
 * Maps each LivenessStep ordinal to a case number for use as a switch table: 1 for blink, 2 for
 * shake head, 3 for nod and 4 for open mouth.
 */
package app.calteren.detect;

import solrevan.sdk.core.detect.liveness.LivenessStep;

public final class ActionStyleMapping {
    /**
     * Sized to every LivenessStep value; any step not set in the static block stays 0.
     */
    public static final int[] $SwitchMap$app$calteren$core$LivenessStep = new int[LivenessStep.values().length];

    static {
        $SwitchMap$app$calteren$core$LivenessStep[LivenessStep.ACTION_BLINK.ordinal()] = 1;
        $SwitchMap$app$calteren$core$LivenessStep[LivenessStep.ACTION_SHAKE_HEAD.ordinal()] = 2;
        $SwitchMap$app$calteren$core$LivenessStep[LivenessStep.ACTION_NOD.ordinal()] = 3;
        $SwitchMap$app$calteren$core$LivenessStep[LivenessStep.ACTION_OPEN_MOUTH.ordinal()] = 4;
    }
}
