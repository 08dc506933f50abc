package com.torsaza.framework.os.android.net.download.content;

import java.util.LinkedHashMap;

/**
 * 一个下载内容包（StorageService 的 SOFTWARE 表里存的 zip）解开后的内容：版本号和各文件（名字 -> 内容）。
 */
public class DownloadInfoSet extends LinkedHashMap<String, byte[]> {
    private static final long serialVersionUID = 1L;

    public int version;
}
