package com.drarezo.videocompressor;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.drarezo.log.MLog;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Compresses a video for VideoCompressor: the first video track is decoded and encoded again as H.264 at a bit rate
 * that its quality (1 low, 2 medium, 3 high) sets, with Android's MediaExtractor, MediaCodec and MediaMuxer; the
 * audio track is copied as it is.
 */
public class VideoController {

    public static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final int FRAME_RATE = 25;
    public static final long TIMEOUT_US = 10000;

    private static volatile VideoController instance;

    public static VideoController getInstance() {
        if (instance == null) {
            synchronized (VideoController.class) {
                if (instance == null) {
                    instance = new VideoController();
                }
            }
        }
        return instance;
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public boolean convertVideo(String sourcePath, String destinationPath, int quality, ProgressListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try {
            extractor.setDataSource(sourcePath);
            int videoTrack = -1;
            int audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (videoTrack < 0 && mime != null && mime.startsWith("video/")) {
                    videoTrack = i;
                } else if (audioTrack < 0 && mime != null && mime.startsWith("audio/")) {
                    audioTrack = i;
                }
            }
            if (videoTrack < 0) {
                return false;
            }
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            long duration = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;

            muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (inputFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(inputFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            int audioOutTrack = audioTrack >= 0 ? muxer.addTrack(extractor.getTrackFormat(audioTrack)) : -1;

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, null, null, 0);
            decoder.start();
            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate(width, height, quality));
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            extractor.selectTrack(videoTrack);
            int videoOutTrack = transcode(extractor, decoder, encoder, muxer, duration, listener);
            if (videoOutTrack < 0) {
                return false;
            }
            if (audioOutTrack >= 0) {
                extractor.unselectTrack(videoTrack);
                extractor.selectTrack(audioTrack);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                copySamples(extractor, muxer, audioOutTrack);
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            MLog.e(e);
            new File(destinationPath).delete();
            return false;
        } finally {
            release(decoder);
            release(encoder);
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            extractor.release();
        }
    }

    public static int bitRate(int width, int height, int quality) {
        float bitsPerPixel = quality >= 3 ? 0.2f : quality == 2 ? 0.1f : 0.05f;
        return (int) (width * height * FRAME_RATE * bitsPerPixel);
    }

    /**
     * Feeds the extractor's samples through the decoder, copies each decoded frame into the encoder and writes the
     * encoded frames; answers the muxer's video track, or -1 when the encoder gave no format.
     */
    private int transcode(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder, MediaMuxer muxer,
                          long duration, ProgressListener listener) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean decoderDone = false;
        int outTrack = -1;
        int encoderIndex = -1;
        while (true) {
            if (!inputDone) {
                int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                    if (size < 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            if (!decoderDone) {
                if (encoderIndex < 0) {
                    encoderIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                }
                int index = encoderIndex >= 0 ? decoder.dequeueOutputBuffer(info, TIMEOUT_US) : -1;
                if (index >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    int size = 0;
                    if (info.size > 0) {
                        size = copyFrame(decoder.getOutputImage(index), encoder.getInputImage(encoderIndex));
                    }
                    encoder.queueInputBuffer(encoderIndex, 0, size, info.presentationTimeUs,
                            end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    encoderIndex = -1;
                    decoder.releaseOutputBuffer(index, false);
                    decoderDone = end;
                    if (listener != null && duration > 0) {
                        listener.onProgress(Math.min(100f, info.presentationTimeUs * 100f / duration));
                    }
                }
            }
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && outTrack >= 0) {
                    muxer.writeSampleData(outTrack, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return outTrack;
                }
            }
        }
    }

    /**
     * Copies a YUV 4:2:0 frame plane by plane, minding each side's row and pixel strides; answers the bytes written.
     */
    private static int copyFrame(Image from, Image to) {
        int written = 0;
        Image.Plane[] source = from.getPlanes();
        Image.Plane[] target = to.getPlanes();
        for (int p = 0; p < source.length && p < target.length; p++) {
            int width = p == 0 ? to.getWidth() : to.getWidth() / 2;
            int height = p == 0 ? to.getHeight() : to.getHeight() / 2;
            ByteBuffer in = source[p].getBuffer();
            ByteBuffer out = target[p].getBuffer();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    out.put(y * target[p].getRowStride() + x * target[p].getPixelStride(),
                            in.get(y * source[p].getRowStride() + x * source[p].getPixelStride()));
                    written++;
                }
            }
        }
        return written;
    }

    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track) {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                return;
            }
            info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }

    private static void release(MediaCodec codec) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
        }
    }
}
