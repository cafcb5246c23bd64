/*
 * Holds one mux job's output settings and its tracks: addTrack appends a TrackEncoder whose index
 * is its list position, and writeSample forwards each encoded sample to the encoder at that index.
 * Size, output file and orientation are plain stored values read back through getters.
 */
package app.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import h.s.a.q.l_2;

import java.io.File;
import java.util.ArrayList;

@TargetApi(16)
public class Mp4Muxer {

    public l_2 orientation = l_2.j; // 输出模式
    public int width, height;

    public File outputFile;
    public ArrayList<TrackEncoder> tracks = new ArrayList<TrackEncoder>();

    // 写入帧，封装视频，音频
    public void writeSample(int trackIndex, long timeUs, MediaCodec.BufferInfo info) throws Exception {
        // An out-of-range index drops the sample without an error.
        if (trackIndex < 0 || trackIndex >= tracks.size()) {
            return;
        }
        TrackEncoder encoder = tracks.get(trackIndex);
        encoder.addSample(timeUs, info);
    }

    public void setOrientation(int rotation) {
        // Only exactly 0, 90, 180 or 270 change it; 45, for example, keeps the previous value.
        if (rotation == 0)
            orientation = l_2.j;
        else if (rotation == 90)
            orientation = l_2.k;
        else if (rotation == 180)
            orientation = l_2.l;
        else if (rotation == 270)
            orientation = l_2.m;
    }

    // 所有需要编码的轨道
    public int addTrack(MediaFormat format, boolean isVideo) throws Exception {
        // The id passed to the encoder equals the returned index: 0 for the first track, 1 for the
        // second.
        TrackEncoder track = new TrackEncoder(tracks.size(), format, isVideo);
        tracks.add(track);
        return tracks.size() - 1;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOutputFile(File file) {
        outputFile = file;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public int getHeight() {
        return height;
    }

    public l_2 getOrientation() {
        return orientation;
    }

    public ArrayList<TrackEncoder> getTracks() {
        return tracks;
    }

    public int getWidth() {
        return width;
    }

}
