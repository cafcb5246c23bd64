/*
 * Immutable light-detection settings, a lower and an upper threshold plus an on/off switch, built
 * through Builder and carried inside LiveConfig.
 */
package com.pelnerex.ai.live.action;

import java.io.Serializable;

/**
 * 光线配置
 */
public class LightConfig implements Serializable {
    //光线阈值
    public final float minThr;
    public final float maxThr;
    public final boolean isOpenLightDet;//是否开启光线检测


    /**
     * Values are stored as given; unlike LiveConfig.Builder, nothing here range-checks the
     * thresholds or their order.
     */
    public LightConfig(float minThr, float maxThr, boolean isOpenLightDet) {
        this.minThr = minThr;
        this.maxThr = maxThr;
        this.isOpenLightDet = isOpenLightDet;
    }

    public float getMaxThr() {
        return maxThr;
    }

    public float getMinThr() {
        return minThr;
    }

    public boolean isOpenLightDet() {
        return isOpenLightDet;
    }

    @Override
    public String toString() {
        return "LightConfig{" +
                "minThr=" + minThr +
                ", maxThr=" + maxThr +
                ", isOpenLightDet=" + isOpenLightDet +
                '}';
    }

    /**
     * 建造者
     */
    public static class Builder {
        /**
         * Defaults are a 50 to 200 window with detection off; the setters return this, so new
         * Builder().isOpenLightDet(true).minThr(40).build() gives 40, 200, on.
         */
        public float minThr = 50;
        public float maxThr =200;
        public boolean isOpenLightDet = false;//是否开启光线检测

        public LightConfig build() {
            return new LightConfig(minThr, maxThr, isOpenLightDet);
        }

        public Builder isOpenLightDet(boolean isOpenLightDet) {
            this.isOpenLightDet = isOpenLightDet;
            return this;
        }

        public Builder maxThr(float maxThr) {
            this.maxThr = maxThr;
            return this;
        }

        public Builder minThr(float minThr) {
            this.minThr = minThr;
            return this;
        }
    }
}
