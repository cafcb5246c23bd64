/*
 * Defines the liveness-check steps, each pairing a raw resource id, an on-screen prompt, an
 * optional animation drawable id and an ordering number.
 */
package solrevan.sdk.core.detect.liveness;

import com.pelnerex.ai.finance.solrevan.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum LivenessStep {
    /**
     * This is the only step with no animation, so getAnimResId() returns null here. Its order of 5
     * puts it after the four actions when steps are sorted by order, even though it is declared
     * first.
     */
    FRONT_LENS(R.raw.ms_live_front_lens, "请正对屏幕，保持人脸在框内", null, 5),
    ACTION_BLINK(R.raw.ms_live_blink, "请眨下眼睛", R.drawable.ms_live_blink_animation, 1),
    ACTION_SHAKE_HEAD(R.raw.ms_live_shake_head, "请摇摇头", R.drawable.ms_live_shake_head_animation, 2),
    ACTION_NOD(R.raw.ms_live_turn_down, "请上下点头", R.drawable.ms_live_head_down_animation, 3),
    ACTION_OPEN_MOUTH(R.raw.ms_live_open_mouth, "请张张嘴", R.drawable.ms_live_open_mouth_animation, 4);

    public final int rawResId;

    @NotNull
    public final String tip;
    @Nullable
    public final Integer animResId;
    /**
     * This is separate from ordinal(): for example, FRONT_LENS has ordinal 0 but order 5.
     */
    public final int order;

    @Nullable
    public final Integer getAnimResId() {
        return animResId;
    }

    LivenessStep(int rawResId, @NotNull String tip, Integer animResId, int order) {
        this.rawResId = rawResId;
        this.tip = tip;
        this.animResId = animResId;
        this.order = order;
    }
}
