package com.torsaza.framework.model.viewer;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读跳转历史（后退/前进），cur 指向当前位置。
 */
public class ReadBookNavigationStack {
    public List<BookUrl> stack = new ArrayList<BookUrl>();
    private int cur = -1;

    // replace 为 true 时替换当前项，否则去掉当前项之后的记录再压入
    public void push(BookUrl url, boolean replace) {
        if (replace && cur >= 0 && cur < stack.size()) {
            stack.set(cur, url);
            return;
        }
        while (stack.size() > cur + 1)
            stack.remove(stack.size() - 1);
        stack.add(url);
        cur = stack.size() - 1;
    }

    public boolean canBack() {
        return cur > 0;
    }

    public boolean canFront() {
        return cur >= 0 && cur < stack.size() - 1;
    }

    public BookUrl getBack() {
        return canBack() ? stack.get(cur - 1) : null;
    }

    public BookUrl getFront() {
        return canFront() ? stack.get(cur + 1) : null;
    }

    public void goBack() {
        if (canBack())
            cur--;
    }

    public void goFront() {
        if (canFront())
            cur++;
    }
}
