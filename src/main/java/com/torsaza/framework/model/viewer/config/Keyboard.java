package com.torsaza.framework.model.viewer.config;

/**
 * 按键对应的阅读命令（0 为不处理）。116 下一页，117 上一页。
 */
public class Keyboard {
    public int keyUp = 117;
    public int keyDown = 116;
    public int keyLeft = 117;
    public int keyRight = 116;
    public int keyEnter = 0;
    public int keyVolUp = 117;
    public int keyVolDown = 116;
    public int keySpace = 116;
    public int[] keyNum = new int[10];
}
