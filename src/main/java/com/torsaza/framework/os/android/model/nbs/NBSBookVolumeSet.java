package com.torsaza.framework.os.android.model.nbs;

import java.util.ArrayList;

// 一本书的章节列表。
public class NBSBookVolumeSet extends ArrayList<NBSBookVolume> {
}
