package com.torsaza.framework.model.viewer;

/**
 * 拖动翻页松手后的惯性滚动：从初速度 orix（像素/帧）开始每次绘制后滚动一步并减速，速度小于 1 像素时结束。
 */
public class DragScrollTask {
    private static final float DECAY = 0.9f;

    private final TextDocument doc;
    private float velocity;
    private boolean over;

    public DragScrollTask(TextDocument doc, float orix) {
        this.doc = doc;
        this.velocity = orix;
    }

    public void start() {
        over = false;
        doc.getViewer().refresh(true, null);
    }

    public void stop() {
        over = true;
    }

    public boolean isOver() {
        return over;
    }

    public void scroll() {
        if (over)
            return;
        int step = (int) velocity;
        velocity *= DECAY;
        if (step == 0) {
            over = true;
            return;
        }
        if (!doc.autoScroll(step))
            over = true;
    }
}
