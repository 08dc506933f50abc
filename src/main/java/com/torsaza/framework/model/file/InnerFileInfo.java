package com.torsaza.framework.model.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 复合文件里的一个内部文件（章节）：标题、内部路径、目录层级。
 */
public class InnerFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String innerFilePath;
    public short nodeLevel;
    public boolean isLeafNode = true;
    public boolean isExpand;

    public InnerFileInfo() {
    }

    public InnerFileInfo(String title, String innerFilePath, short nodeLevel, boolean isLeafNode) {
        this.title = title;
        this.innerFilePath = innerFilePath;
        this.nodeLevel = nodeLevel;
        this.isLeafNode = isLeafNode;
    }

    /** 内部文件列表写成字节（放进 Bundle）；null 列表得到 null */
    public static byte[] serialize(List list) {
        if (list == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(new ArrayList(list));
            oos.close();
            return bos.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** serialize 的逆过程；读不出时为 null */
    public static ArrayList deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return (ArrayList) ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
