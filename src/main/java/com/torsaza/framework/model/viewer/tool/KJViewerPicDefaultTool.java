package com.torsaza.framework.model.viewer.tool;

/**
 * 图片默认工具 "Pic.PanTool"：点按分区翻页，与文本默认工具相同。
 */
public class KJViewerPicDefaultTool extends KJViewerTxtDefaultTool {
    public static final String Name = "Pic.PanTool";

    @Override
    public CharSequence getName() {
        return Name;
    }
}
