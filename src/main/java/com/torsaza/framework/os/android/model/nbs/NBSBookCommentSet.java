package com.torsaza.framework.os.android.model.nbs;

import java.util.ArrayList;

// 书评列表。
public class NBSBookCommentSet extends ArrayList<NBSBookComment> {
}
