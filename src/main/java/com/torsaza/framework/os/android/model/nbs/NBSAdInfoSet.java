package com.torsaza.framework.os.android.model.nbs;

import java.util.ArrayList;

// 推荐位列表。
public class NBSAdInfoSet extends ArrayList<NBSAdInfo> {
}
