package com.torsaza.framework.os.android.model.nbs;

import java.util.ArrayList;

// 消费记录列表（getuserconsumehistory 的回复由 Gson 直接读入，每条为字段名到值的表 NBSConsumeRecord）。
public class NBSConsumeRecordSet extends ArrayList<NBSConsumeRecord> {
}
