package com.torsaza.framework.model.viewer.config;

import java.util.ArrayList;

/**
 * 阅读工具栏上的命令（每种文档 5 个），以及文件首尾时的上下文命令。
 * 命令号：111 目录，104 加书签，143 字体，144 日夜间，134 阅读设置，119 旋转，120 全屏，109 打开文件，102 退出，
 * 123/124 前进/后退，101 搜索，137 快速设置，133 亮度。
 */
public class Toolbar {
    public static final int[] CATEGORY_CONTEXT_END_OF_FILE_CMDS = new int[]{109, 102};
    public static final int[] CATEGORY_CONTEXT_BEGIN_OF_FILE_CMDS = new int[]{109, 102};
    public static final int[] CATEGORY_CONTEXT_END_OF_COMPOSITE_FILE_CMDS = new int[]{111, 109, 102};
    public static final int[] CATEGORY_CONTEXT_BEGIN_OF_COMPOSITE_FILE_CMDS = new int[]{111, 109, 102};

    private static final int[] DEF_TXT_CMDS = new int[]{111, 104, 143, 144, 134};
    private static final int[] DEF_PIC_CMDS = new int[]{111, 104, 119, 120, 134};
    private static final int[] DEF_HTML_CMDS = new int[]{111, 104, 143, 144, 134};
    /** 可放上工具栏的命令 */
    private static final int[] CANDI_CMDS = new int[]{111, 104, 143, 144, 134, 101, 119, 120, 123, 124, 133, 137, 109};

    public int[] txtCmds = DEF_TXT_CMDS.clone();
    public int[] picCmds = DEF_PIC_CMDS.clone();
    public int[] htmlCmds = DEF_HTML_CMDS.clone();

    public void setDefTxtCmds() {
        txtCmds = DEF_TXT_CMDS.clone();
    }

    public void setDefHtmlCmds() {
        htmlCmds = DEF_HTML_CMDS.clone();
    }

    /** 还没放上文本工具栏的候选命令 */
    public int[] getTxtExcludeCmds() {
        return exclude(txtCmds);
    }

    public int[] getHtmlExcludeCmds() {
        return exclude(htmlCmds);
    }

    private static int[] exclude(int[] cmds) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int c : CANDI_CMDS) {
            boolean used = false;
            for (int u : cmds) {
                if (u == c) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                list.add(c);
            }
        }
        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }
}
