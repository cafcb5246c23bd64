/*
 * Holds the settings for a liveness check request: licence file name, LiveConfig, guide, video
 * recording, file protection, image collection, recording time level and phone fake-check
 * configuration. Values are gathered in the nested Builder, whose defaults apply to anything not
 * set, and are copied once by the private constructor. After build, every field except
 * phoneFakeCheckConfig is final. The model is Serializable, but serialization only succeeds if the
 * LiveConfig and PhoneFakeCheckConfig it holds are serializable as well.
 */
package com.pelnerex.ai.finance.solrevan.model;

import com.pelnerex.ai.live.action.LiveConfig;
import com.pelnerex.ai.sdk.lib.antifake.PhoneFakeCheckConfig;

import java.io.Serializable;

public class FaceLivingRequestModel implements Serializable {
    public final String licenceFileName;
    public final LiveConfig liveConfig;
    /**
     * 是否开启静默活体（默认：false）
     */
    public final boolean isShowGuide;
    /**
     * 是否开启录制视频功能，默认关闭。
     */
    public final boolean isRecordVideo;
    /**
     * 是否保护文件（默认：true）
     */
    public final boolean isFileSafe;
    /**
     * 手机注入攻击检测配置
     */
    public PhoneFakeCheckConfig phoneFakeCheckConfig = new PhoneFakeCheckConfig();
    /**
     * 是否收集运行截图（默认：false）
     */
    public final boolean isCollectImages;
    /**
     * 录制的视频的时长
     */
    public final TimeLevel timeLevel;

    /**
     * Values are copied from the builder as references, so objects such as liveConfig are shared
     * with the builder, not duplicated.
     */
    private FaceLivingRequestModel(Builder b) {
        this.licenceFileName = b.licenceFileName;
        this.liveConfig = b.liveConfig;
        this.isShowGuide = b.isShowGuide;
        this.isRecordVideo = b.isRecordVideo;
        this.isFileSafe = b.isFileSafe;
        // The field initializer's default object is created first and then replaced here by the
        // builder's value, which may be null if the builder was given null.
        this.phoneFakeCheckConfig = b.phoneFakeCheckConfig;
        this.isCollectImages = b.isCollectImages;
        this.timeLevel = b.timeLevel;
    }

    public String getLicenceFileName() {
        return licenceFileName;
    }

    public LiveConfig getLiveConfig() {
        return liveConfig;
    }

    public PhoneFakeCheckConfig getPhoneFakeCheckConfig() {
        return phoneFakeCheckConfig;
    }

    public boolean isFileSafe() {
        return isFileSafe;
    }

    public boolean isShowGuide() {
        return isShowGuide;
    }

    public boolean isRecordVideo() {
        return isRecordVideo;
    }

    public boolean isCollectImages() {
        return isCollectImages;
    }

    public TimeLevel getTimeLevel() {
        return timeLevel;
    }

    /**
     * This is the only field that can change after build; getPhoneFakeCheckConfig returns whatever
     * was set last.
     */
    public void setPhoneFakeCheckConfig(PhoneFakeCheckConfig phoneFakeCheckConfig) {
        this.phoneFakeCheckConfig = phoneFakeCheckConfig;
    }

    /**
     * time is 5, 10 or 15 for HEIGHT, NORMAL and LOWER respectively; NORMAL is the builder
     * default.
     */
    public enum TimeLevel {
        HEIGHT(5),
        NORMAL(10),
        LOWER(15);

        /**
         * time is public and not final, so it can be reassigned, and the change is seen by every
         * user of that constant.
         */
        public int time;

        TimeLevel(int time) {
            this.time = time;
        }
    }


    /**
     * Each setter returns this for chaining, and build can be called more than once. Every model
     * that is built takes the builder's values at that moment.
     */
    public static class Builder {
        /**
         * Defaults: the named licence file, a LiveConfig built from its own builder's defaults,
         * guide, recording and image collection off, and file protection on.
         */
        public String licenceFileName = "facex_live_android.lic";
        public LiveConfig liveConfig = new LiveConfig.Builder().build();
        public boolean isShowGuide = false;
        public boolean isRecordVideo = false;
        public boolean isFileSafe = true;
        public PhoneFakeCheckConfig phoneFakeCheckConfig = new PhoneFakeCheckConfig();
        public boolean isCollectImages = false;
        public TimeLevel timeLevel = TimeLevel.NORMAL;

        public FaceLivingRequestModel build() {
            return new FaceLivingRequestModel(this);
        }

        /**
         * 设置是否保护文件
         *
         * @param b 是 ： true
         */
        public Builder isFileSafe(boolean b) {
            isFileSafe = b;
            return this;
        }

        public Builder timeLevel(TimeLevel timeLevel) {
            this.timeLevel = timeLevel;
            return this;
        }

        /**
         * 是否开启录制功能
         *
         * @param b 是 ： true
         */
        public Builder isRecordVideo(boolean b) {
            isRecordVideo = b;
            return this;
        }

        public Builder isCollectImages(boolean b) {
            isCollectImages = b;
            return this;
        }

        /**
         * licence文件
         *
         * @param licenceFileName licence
         */
        public Builder licenceFileName(String licenceFileName) {
            this.licenceFileName = licenceFileName;
            return this;
        }

        /**
         * 是否开启静默活体
         *
         * @param b 是 ： true
         */
        public Builder isShowGuide(boolean b) {
            isShowGuide = b;
            return this;
        }

        /**
         * 活体检测初始化配置及结果相关配置
         *
         * @param liveConfig LiveConfig对象
         */
        public Builder liveConfig(LiveConfig liveConfig) {
            this.liveConfig = liveConfig;
            return this;
        }

        /**
         * 手机的注入攻击配置
         *
         * @param step 手机注入攻击配置
         */
        public Builder phoneFakeCheckConfig(PhoneFakeCheckConfig step) {
            // Stored as given, including null, and copied into the model unchanged.
            this.phoneFakeCheckConfig = step;
            return this;
        }
    }




}
