package com.torsaza.framework.model.viewer;

/**
 * 一次滚动的结果：页面顶部移走的行数和需要补入的行数。
 */
public class ScrollResult {
    public int removeLinesCount;
    public int addLinesCount;

    public void clear() {
        removeLinesCount = 0;
        addLinesCount = 0;
    }
}
