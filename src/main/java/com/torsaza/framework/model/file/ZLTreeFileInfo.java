package com.torsaza.framework.model.file;

import org.geometerplus.fbreader.bookmodel.TOCTree;

/**
 * EPUB 目录树的一层：某个目录节点的直接子节点（个数与第 i 个）。
 */
public class ZLTreeFileInfo {
    private final TOCTree tree;

    public ZLTreeFileInfo(TOCTree tree) {
        this.tree = tree;
    }

    public int getCount() {
        return tree == null ? 0 : tree.subtrees().size();
    }

    public Object getItem(int index) {
        return tree.subtrees().get(index);
    }
}
