/*
 * Serializable holder of a video's state type, path and progress, which starts as NO_EXIST with a
 * null path and zero progress; its getters and setters read and write the public fields directly.
 */
package com.branoro.model;

import com.branoro.type.VideoStateType;

import java.io.Serializable;

public class VideoState implements Serializable {
    /**
     * A fixed ID lets saved instances deserialize as long as the fields stay compatible.
     */
    public static final long serialVersionUID = 2236945085354278567L;
    public VideoStateType stateType = VideoStateType.NO_EXIST;//视频状态
    public String videoPath;//视频路径
    public float process;//进度

    public float getProcess() {
        return process;
    }


    public VideoStateType getStateType() {
        return stateType;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setProcess(float process) {
        this.process = process;
    }

    public void setStateType(VideoStateType stateType) {
        this.stateType = stateType;
    }


    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

}
