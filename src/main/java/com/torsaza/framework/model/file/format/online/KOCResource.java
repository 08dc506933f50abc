package com.torsaza.framework.model.file.format.online;

import java.util.ArrayList;
import java.util.List;

/**
 * 读入的离线章节缓存文件：文件头和其中的章节。
 */
public class KOCResource {
    public KOCHeader head;
    public List<OnlineResourceItem> list = new ArrayList<OnlineResourceItem>();
}
