/*
 * Adds an audio view to the shared favorite row holder, found by the audio_view id from a
 * different R class than the base holder.
 */
package com.drarezo.me.adapter.holder;

import android.view.View;

import com.drarezo.session.widget.McAudioView;
import com.branoro.out.css.R;

public class MyFavoriteVoiceHolder extends MyFavoriteHolder {
    public McAudioView audioView;
    public MyFavoriteVoiceHolder(View itemView) {
        super(itemView);
        audioView = itemView.findViewById(R.id.audio_view);
    }
}
