/*
 * Immutable liveness settings passed to ActionLive.init and on to the native engine. Instances
 * come only from Builder, whose public fields hold the defaults. Most setters keep a value only
 * inside a fixed range and otherwise leave the previous one in place; minFaceSize instead clamps
 * up to 20, and timeLimit and the switches take any value. build copies the Builder's current
 * values into a new object, so one Builder can produce several configs.
 */
package com.pelnerex.ai.live.action;

import java.io.Serializable;

/**
 * 活体配置
 */
public class LiveConfig implements Serializable {

    public final int liveLevel;//活体等级，默认为1，取值[1,3]
    public final int timeLimit;//超时时间,默认20
    public final float screenDetThr;//翻拍阈值,默认为0.5
    public final float blurThr;//清晰度阈值,默认为14

    public final float smallFaceThr;//人脸占比率的下限,默认为0.45
    public final float largeFaceThr;//人脸占比率的上限,默认为0.75
    public final int minFaceSize;//最小的检测人脸
    public final boolean isScreenDet; //是否开启翻拍检测，默认关闭
    public final LightConfig lightConfig; //光线配置
    public final boolean faceShelterSwitch; //是否开启遮挡检测，默认关闭
    public final float faceShelterThr;  //遮挡阈值，默认为0.95
    public final boolean isMoreFaceDet;   //是否开启多人检测
    public final boolean isDetInconsistentAction;   //是否开启动作不一致检测

    /**
     * Private, so Builder.build is the only way to create one; fields are copied one by one, and
     * the LightConfig reference is shared, not duplicated.
     */
    private LiveConfig(Builder builder) {
        this.liveLevel = builder.liveLevel;
        this.timeLimit = builder.timeLimit;
        this.screenDetThr = builder.screenDetThr;
        this.blurThr = builder.blurThr;
        this.smallFaceThr = builder.smallFaceThr;
        this.largeFaceThr = builder.largeFaceThr;
        this.minFaceSize = builder.minFaceSize;
        this.isScreenDet = builder.isScreenDet;
        this.lightConfig = builder.lightConfig;
        this.faceShelterSwitch = builder.faceShelterSwitch;
        this.faceShelterThr = builder.faceShelterThr;
        this.isMoreFaceDet = builder.isMoreFaceDet;
        this.isDetInconsistentAction = builder.isDetInconsistentAction;
    }

    public float getBlurThr() {
        return blurThr;
    }

    public float getFaceShelterThr() {
        return faceShelterThr;
    }

    public float getLargeFaceThr() {
        return largeFaceThr;
    }

    public LightConfig getLightConfig() {
        return lightConfig;
    }

    public int getLiveLevel() {
        return liveLevel;
    }

    public int getMinFaceSize() {
        return minFaceSize;
    }

    public float getScreenDetThr() {
        return screenDetThr;
    }

    public float getSmallFaceThr() {
        return smallFaceThr;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public boolean isDetInconsistentAction() {
        return isDetInconsistentAction;
    }

    public boolean isFaceShelterSwitch() {
        return faceShelterSwitch;
    }

    public boolean isMoreFaceDet() {
        return isMoreFaceDet;
    }

    public boolean isScreenDet() {
        return isScreenDet;
    }

    @Override
    public String toString() {
        return "LiveConfig{" +
                "liveLevel=" + liveLevel +
                ", timeLimit=" + timeLimit +
                ", screenDetThr=" + screenDetThr +
                ", blurThr=" + blurThr +
                ", smallFaceThr=" + smallFaceThr +
                ", largeFaceThr=" + largeFaceThr +
                ", minFaceSize=" + minFaceSize +
                ", isScreenDet=" + isScreenDet +
                ", lightConfig=" + lightConfig +
                ", faceShelterSwitch=" + faceShelterSwitch +
                ", faceShelterThr=" + faceShelterThr +
                ", isMoreFaceDet=" + isMoreFaceDet +
                ", isDetInconsistentAction=" + isDetInconsistentAction +
                '}';
    }

    /**
     * Fields are public, so assigning them directly skips every check in the setter methods below.
     */
    public static class Builder {
        public int liveLevel = 1;
        public int timeLimit = 20;
        public float screenDetThr = 0.5f;
        public float blurThr = 14.0f;
        public float smallFaceThr = 0.45f;
        public float largeFaceThr = 0.75f;
        public int minFaceSize = 60;
        public boolean isScreenDet = false;//是否开启翻拍检测，默认关闭
        public boolean faceShelterSwitch = false;//是否开启遮挡检测，默认关闭
        public float faceShelterThr = 0.95f;//遮挡阈值
        /**
         * Each Builder creates its own default LightConfig (50, 200, off); lightConfig(null) is
         * stored without a check.
         */
        public LightConfig lightConfig = new LightConfig.Builder().build(); //光线配置
        public boolean isMoreFaceDet = false;//是否开启多人检测
        public boolean isDetInconsistentAction = false; //是否开启动作不一致检测

        public LiveConfig build() {
            // The same Builder can be reused; later setter calls do not change configs that were
            // already built.
            return new LiveConfig(this);
        }


        public Builder blurThr(float blurThr) {
            this.blurThr = blurThr;
            return this;
        }

        public Builder faceShelterSwitch(boolean faceShelterSwitch) {
            this.faceShelterSwitch = faceShelterSwitch;
            return this;
        }

        public Builder faceShelterThr(float faceShelterThr) {
            this.faceShelterThr = faceShelterThr;
            return this;
        }

        /**
         * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
         */
        public Builder isDetInconsistentAction(Boolean detInconsistentAction) {
            isDetInconsistentAction = detInconsistentAction;
            return this;
        }

        public Builder isMoreFaceDet(boolean isMoreFaceDet) {
            this.isMoreFaceDet = isMoreFaceDet;
            return this;
        }

        public Builder isScreenDet(boolean isScreenDet) {
            this.isScreenDet = isScreenDet;
            return this;
        }

        public Builder largeFaceThr(float largeFaceThr) {
            // Only values strictly between 0 and 1 are kept; largeFaceThr(1.2f) leaves the default
            // 0.75 in place.
            if (largeFaceThr > 0 && largeFaceThr < 1) {
                this.largeFaceThr = largeFaceThr;
            }
            return this;
        }

        public Builder lightConfig(LightConfig lightConfig) {
            this.lightConfig = lightConfig;
            return this;
        }

        public Builder liveLevel(int liveLevel) {
            // Accepts only 1, 2 or 3; liveLevel(0) or liveLevel(4) keeps the current level.
            if (liveLevel > 0 && liveLevel < 4) {
                this.liveLevel = liveLevel;
            }
            return this;
        }

        public Builder minFaceSize(int minFaceSize) {
            // Clamps rather than rejects: minFaceSize(10) stores 20, and minFaceSize(80) stores
            // 80.
            minFaceSize = Math.max(minFaceSize, 20);
            this.minFaceSize = minFaceSize;
            return this;
        }

        public Builder screenDetThr(float screenDetThr) {
            // Same open range (0, 1) as the face ratio setters; the values 0 and 1 themselves are
            // ignored.
            if (screenDetThr > 0 && screenDetThr < 1) {
                this.screenDetThr = screenDetThr;
            }
            return this;
        }

        public Builder smallFaceThr(float smallFaceThr) {
            // smallFaceThr(0.3f) replaces the default 0.45; smallFaceThr(0f) leaves it untouched.
            if (smallFaceThr > 0 && smallFaceThr < 1) {
                this.smallFaceThr = smallFaceThr;
            }
            return this;
        }

        public Builder timeLimit(int timeLimit) {
            // Stored without a range check, so zero or negative values reach the native engine
            // unchanged.
            this.timeLimit = timeLimit;
            return this;
        }

    }
}
