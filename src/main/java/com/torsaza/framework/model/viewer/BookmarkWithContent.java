package com.torsaza.framework.model.viewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 带内容的书签：位置、百分比、所在章节和该处的一段文字。
 */
public class BookmarkWithContent extends Bookmark implements Serializable {
    private static final long serialVersionUID = 1L;

    public float percent;
    public String mChapterName;
    public long mChapterIndex;
    public long mTime;
    public long urlId;
    public StringBuffer content = new StringBuffer();

    public BookmarkWithContent() {
    }

    public BookmarkWithContent(long pos, String text) {
        super(pos);
        setContent(text);
    }

    public void add(char c) {
        content.append(c);
    }

    public void clear() {
        content.setLength(0);
    }

    public int getContentLength() {
        return content.length();
    }

    public void setContent(String text) {
        content.setLength(0);
        if (text != null)
            content.append(text);
    }

    // 章节列表存成字节数组（数据库 BLOB、Intent 参数）
    public static byte[] write(List<BookmarkWithContent> list) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeInt(list == null ? 0 : list.size());
            if (list != null) {
                for (BookmarkWithContent bm : list) {
                    out.writeLong(bm.txtPos);
                    out.writeFloat(bm.percent);
                    out.writeUTF(bm.content.toString());
                    out.writeUTF(bm.mChapterName == null ? "" : bm.mChapterName);
                    out.writeLong(bm.mChapterIndex);
                    out.writeLong(bm.mTime);
                }
            }
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static ArrayList<BookmarkWithContent> read(byte[] data) {
        ArrayList<BookmarkWithContent> list = new ArrayList<BookmarkWithContent>();
        if (data == null)
            return list;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                BookmarkWithContent bm = new BookmarkWithContent();
                bm.txtPos = in.readLong();
                bm.percent = in.readFloat();
                bm.setContent(in.readUTF());
                bm.mChapterName = in.readUTF();
                bm.mChapterIndex = in.readLong();
                bm.mTime = in.readLong();
                list.add(bm);
            }
        } catch (IOException e) {
        }
        return list;
    }
}
