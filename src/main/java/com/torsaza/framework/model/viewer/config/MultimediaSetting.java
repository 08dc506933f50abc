package com.torsaza.framework.model.viewer.config;

/**
 * 声音与动画设置：翻页、导航、切换文件、全屏切换的动画。
 */
public class MultimediaSetting {
    public boolean enableSoundFX = false;
    public AnimationFX aniFXTxtNextPage = new AnimationFX(1, 400);
    public AnimationFX aniFXTxtPrevPage = new AnimationFX(1, 400);
    public AnimationFX aniFXPicNextPage = new AnimationFX(1, 400);
    public AnimationFX aniFXPicPrevPage = new AnimationFX(1, 400);
    public AnimationFX aniFXNavigateFront = new AnimationFX(0, 400);
    public AnimationFX aniFXNavigateBack = new AnimationFX(0, 400);
    public AnimationFX aniFXFileChanged = new AnimationFX(0, 400);
    public AnimationFX aniFXFullScreen = new AnimationFX(0, 400);
    public AnimationFX aniFXNoneFullScreen = new AnimationFX(0, 400);

    /** 文本翻页动画：前后翻页同一类型 */
    public void setTxtTurnPageAni(int type) {
        aniFXTxtNextPage.fxType = type;
        aniFXTxtPrevPage.fxType = type;
    }

    public void setPicTurnPageAni(int type) {
        aniFXPicNextPage.fxType = type;
        aniFXPicPrevPage.fxType = type;
    }

    public void setNavigationAni(int type) {
        aniFXNavigateFront.fxType = type;
        aniFXNavigateBack.fxType = type;
    }

    /** 所有动画用同一时长 */
    public void setDuration(int duration) {
        aniFXTxtNextPage.fxDuration = duration;
        aniFXTxtPrevPage.fxDuration = duration;
        aniFXPicNextPage.fxDuration = duration;
        aniFXPicPrevPage.fxDuration = duration;
        aniFXNavigateFront.fxDuration = duration;
        aniFXNavigateBack.fxDuration = duration;
        aniFXFileChanged.fxDuration = duration;
        aniFXFullScreen.fxDuration = duration;
        aniFXNoneFullScreen.fxDuration = duration;
    }
}
