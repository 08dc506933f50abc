package com.torsaza.framework.os.android.model.nbs;

import java.util.ArrayList;

// 分类或排行榜列表。
public class NBSCategoryInfoSet extends ArrayList<NBSCategoryInfo> {
}
