/*
 * Supplies the AAC settings and output handling for the base encoder: configureCodec builds the
 * codec format from the sample rate and channel count fixed at construction, and each callback
 * forwards to the muxer it is given, turning the output format into a track, encoded buffers into
 * sample data, and encoder release into muxer release.
 */
package app.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.galrira.record.video.view.RecordVideoConfig;

import app.util.Log2;

import java.nio.ByteBuffer;

import media.frame.Muxer;

import org.jetbrains.annotations.NotNull;

public final class AudioEncoder extends AbstractEncoder {

    public final int sampleRate;
    public final int channelCount;

    public AudioEncoder(@NotNull Muxer mMuxer, int sampleRate, int channelCount, int reserved) {
        super(mMuxer, -1, -1);
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    @Override
    public void configureCodec(@NotNull MediaCodec mediaCodec) {
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", this.sampleRate, this.channelCount);

        // Bitrate comes from the shared recording config, not from constructor arguments.
        audioFormat.setInteger("bitrate", RecordVideoConfig.INSTANCE.getBitrate());
        audioFormat.setInteger("aac-profile", 2);
        // 16 = mono input mask, 12 = stereo input mask
        audioFormat.setInteger("channel-mask", this.channelCount == 1 ? 16 : 12);
        audioFormat.setInteger("max-input-size", 102400);
        audioFormat.setInteger("channel-count", this.channelCount);

        try {
            // The bitrate-mode key is set only on API 21 and above; older devices keep the codec's
            // default mode.
            if (Build.VERSION.SDK_INT >= 21) {
                audioFormat.setInteger("bitrate-mode", 1);
            }
            mediaCodec.configure(audioFormat, null, null, 1);
        } catch (Exception e) {
            e.printStackTrace();
            Log2.INSTANCE.error("AudioEncoder", "配置音频编码器失败");
        }
    }

    @Override
    @NotNull
    public String encodeType2() {
        return "audio/mp4a-latm";
    }

    @Override
    public void onEncoderReleased(@NotNull Muxer muxer) {
        muxer.release();
    }

    @Override
    public void onFormatChanged(@NotNull Muxer muxer, @NotNull MediaFormat format) {
        muxer.addTrack(format);
    }

    @Override
    public void onEncodedData(@NotNull Muxer muxer, @NotNull ByteBuffer byteBuffer, @NotNull MediaCodec.BufferInfo bufferInfo) {
        muxer.writeSampleData(byteBuffer, bufferInfo);
    }
}
