package com.torsaza.framework.os.android.net.charge;

import java.util.ArrayList;

// 一个充值渠道的可选面额列表。
public class ChargeMoneyConfigSet extends ArrayList<ChargeMoneyConfig> {
}
