/*
 * Toggles the detection screen's sound on each click and keeps the speaker icon in step with the
 * new state.
 */
package app.calteren.detect;

import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.pelnerex.ai.finance.solrevan.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public final class SpeakerToggleListener
        implements View.OnClickListener {
    public final SolreVanActivity activity;
    
    public SpeakerToggleListener(SolreVanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // The flag is flipped first and read back afterwards, so both the stop and the icon use
        // the new value.
        SolreVanActivity.setSoundEnabled(this.activity, !SolreVanActivity.getSoundEnabled(this.activity));
        // Turning sound off stops the stream id held by the activity if a SoundPool exists;
        // turning it on starts nothing here.
        if (!SolreVanActivity.getSoundEnabled(this.activity)) {
            SoundPool soundPool = SolreVanActivity.getSoundPool(this.activity);
            if (soundPool != null) {
                soundPool.stop(SolreVanActivity.getSoundStreamId(this.activity));
            }
        }
        ImageView imgSpeaker = (ImageView)this.activity.findCachedView(R.id.imgSpeaker);
        boolean soundEnabled = SolreVanActivity.getSoundEnabled(this.activity);
        int iconRes = R.mipmap.icon_speaker;
        // soundEnabled ^ true equals !soundEnabled: muted shows the mute icon, enabled keeps the
        // speaker icon.
        if (soundEnabled ^ true) {
            iconRes = R.mipmap.icon_mute;
        }
        imgSpeaker.setImageResource(iconRes);
        NBSActionInstrumentation.onClickEventExit();
    }
}
