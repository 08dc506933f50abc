package com.torsaza.framework.os.android.model.nbs;

import java.util.HashMap;

// 一条消费记录（getuserconsumehistory 回复的一项，字段名到值：bn 书名、vn 章节名、amt 书币、pot 点券、dtm 时间）。
public class NBSConsumeRecord extends HashMap<String, Object> {
}
