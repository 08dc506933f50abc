package com.torsaza.framework.model.viewer.tool;

/**
 * 触摸常量：移动容差（像素）和长按时间（毫秒）。
 */
public class ToolConstant {
    public static final int TOUCH_SLOP = 16;
    public static final int LONG_PRESS_TIMEOUT = 500;
}
