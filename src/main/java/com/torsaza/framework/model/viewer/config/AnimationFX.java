package com.torsaza.framework.model.viewer.config;

/**
 * 切换动画：类型（0 为无动画）和时长（毫秒）。
 */
public class AnimationFX {
    public int fxType = 0;
    public int fxDuration = 400;

    public AnimationFX() {
    }

    public AnimationFX(int type, int duration) {
        set(type, duration);
    }

    public void set(int type, int duration) {
        fxType = type;
        fxDuration = duration;
    }

    public boolean isEnableFX() {
        return fxType != 0 && fxDuration > 0;
    }
}
