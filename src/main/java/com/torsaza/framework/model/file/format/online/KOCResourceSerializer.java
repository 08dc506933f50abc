package com.torsaza.framework.model.file.format.online;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 离线章节缓存文件（.koc）的读写。整本的缓存文件为：文件头（"KOC1"、用户名、书 id、以逗号分隔的章节序号），
 * 其后是一个个章节；单章缓存文件只有一个章节。章节为：id、序号、收费类型、标题、扩展名、密钥、缓存标志、期限、正文字节。
 */
public class KOCResourceSerializer {
    private static final String MAGIC = "KOC1";

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String nul(String s) {
        return s.length() == 0 ? null : s;
    }

    public boolean writeHeader(OutputStream os, String userName, String bookId, String indexes) {
        try {
            DataOutputStream out = new DataOutputStream(os);
            out.writeUTF(MAGIC);
            out.writeUTF(str(userName));
            out.writeUTF(str(bookId));
            out.writeUTF(str(indexes));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean writeItem(OutputStream os, OnlineResourceItem item) {
        try {
            DataOutputStream out = new DataOutputStream(os);
            out.writeUTF(str(item.id));
            out.writeInt(item.index);
            out.writeInt(item.purchaseType);
            out.writeUTF(str(item.title));
            out.writeUTF(str(item.extName));
            out.writeUTF(str(item.key));
            out.writeInt(item.flag);
            out.writeUTF(str(item.dateTime));
            byte[] data = item.content == null ? new byte[0] : item.content;
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public KOCHeader readHeader(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        if (!MAGIC.equals(in.readUTF()))
            throw new IOException("not a koc file");
        KOCHeader head = new KOCHeader();
        head.userName = in.readUTF();
        String bookId = in.readUTF();
        String indexes = in.readUTF();
        if (indexes.length() > 0) {
            for (String s : indexes.split(","))
                head.add(bookId, Integer.parseInt(s.trim()));
        }
        return head;
    }

    // 读一个章节，到文件尾时为 null
    public OnlineResourceItem readItem(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        String id;
        try {
            id = in.readUTF();
        } catch (EOFException e) {
            return null;
        }
        OnlineResourceItem item = new OnlineResourceItem(nul(id), in.readInt(), in.readInt(), null);
        item.title = nul(in.readUTF());
        item.extName = nul(in.readUTF());
        item.key = nul(in.readUTF());
        item.flag = in.readInt();
        item.dateTime = nul(in.readUTF());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        item.content = data;
        return item;
    }

    // 整本的缓存文件
    public KOCResource read(InputStream is) throws IOException {
        KOCResource res = new KOCResource();
        res.head = readHeader(is);
        OnlineResourceItem item;
        while ((item = readItem(is)) != null)
            res.list.add(item);
        return res;
    }
}
