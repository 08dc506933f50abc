package com.torsaza.framework.os.android.model.nbs;

import java.util.ArrayList;

// 充值记录列表。
public class NBSRechargeSet extends ArrayList<NBSRecharge> {
}
