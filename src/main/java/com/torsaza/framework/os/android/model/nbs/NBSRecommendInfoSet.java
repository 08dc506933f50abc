package com.torsaza.framework.os.android.model.nbs;

import java.util.ArrayList;

// 专题推荐列表。
public class NBSRecommendInfoSet extends ArrayList<NBSRecommendInfo> {
}
