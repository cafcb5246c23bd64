package com.pelnerex.ai.finance.solrevan;

import solrevan.sdk.core.detect.liveness.LivenessStep;

/**
 * An action the user is asked to do in the liveness check, with the step it is checked as.
 */
public enum ActionStyle {
    ACTION_BLINK(LivenessStep.ACTION_BLINK),
    ACTION_SHAKE_HEAD(LivenessStep.ACTION_SHAKE_HEAD),
    ACTION_NOD(LivenessStep.ACTION_NOD),
    ACTION_OPEN_MOUTH(LivenessStep.ACTION_OPEN_MOUTH);

    public final LivenessStep actionType;

    ActionStyle(LivenessStep actionType) {
        this.actionType = actionType;
    }
}
