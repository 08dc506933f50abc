package com.torsaza.framework.model.file.format.txt;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.online.BookInfoManager;
import com.torsaza.framework.model.file.format.online.OnlineBookDataReqUtil;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 在线书（.kot）：路径为 "书.kot|章节序号"，书为 BookInfoManager 的当前在线书，
 * 每章是一个内部文件，正文取自该章的字节，没有时取自离线章节缓存（KOCFileUtil），再没有时向服务器取；编码的判断同 TXT。
 */
public class KJTextFileKot extends KJTextFileTxt {
    protected OnlineResource resource;
    protected int curIndex = -1;
    protected byte[] data;
    protected int readPos;

    @Override
    public boolean open(String path) {
        KJFileUrl url = KJFileUrl.parse(path);
        if (url == null || !url.isValid())
            return false;
        resource = BookInfoManager.getInstance().getCurrentOnlineResource();
        if (resource == null)
            return false;
        this.path = url.filePath;
        return openInnerFile(url.innerFilePath == null ? "0" : url.innerFilePath);
    }

    @Override
    public boolean openInnerFile(String name) {
        int index;
        try {
            index = Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return false;
        }
        final OnlineResourceItem item = resource == null ? null : resource.getItem(index);
        if (item == null)
            return false;
        byte[] content = item.content;
        if (content == null) {
            // 下载的章节在离线缓存文件中
            OnlineResourceItem cached = KOCFileUtil.readChapter(ApplicationInfo.appContext,
                    ApplicationInfo.nbsApi.getUserName(), resource.name, resource.id, index);
            // 都没有时（免费或已取得密钥的章节）向服务器取正文
            content = cached != null && cached.content != null ? cached.content : offMainThread(new Callable<byte[]>() {
                public byte[] call() {
                    return OnlineBookDataReqUtil.getInstance().queryResourceItemContent(item, resource.id, resource.cprs == 2);
                }
            });
            if (content == null)
                return false;
            item.content = content;
        }
        curIndex = index;
        data = content;
        length = data.length;
        readPos = 0;
        detectEncoding(data, Math.min(data.length, 4096));
        return true;
    }

    @Override
    public boolean isExistInnerFile(String name) {
        try {
            return innerFileAt(Integer.parseInt(name)) != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean isOpen() {
        return data != null;
    }

    @Override
    public boolean close() {
        if (data == null)
            return false;
        data = null;
        return true;
    }

    @Override
    public void setTextPos(long pos) {
        readPos = (int) (pos + bomSize);
    }

    @Override
    public int read(byte[] buf) {
        int n = Math.max(0, Math.min(buf.length, data.length - readPos));
        System.arraycopy(data, readPos, buf, 0, n);
        readPos += n;
        return n;
    }

    @Override
    public CharSequence getFilePath() {
        return KJFileUrl.makePath(path, Integer.toString(curIndex));
    }

    @Override
    public CharSequence getCompositeFilePath() {
        return path;
    }

    @Override
    public CharSequence getFormatName() {
        return "KOT";
    }

    @Override
    public boolean isCompositeFile() {
        return true;
    }

    public OnlineResource getOnlineResource() {
        return resource;
    }

    @Override
    public List<InnerFileInfo> getInnerFiles() {
        List<InnerFileInfo> list = new ArrayList<InnerFileInfo>();
        for (int i = 0; i < resource.getItemCount(); i++) {
            OnlineResourceItem item = resource.getItem(i);
            list.add(item != null ? item : new InnerFileInfo(null, Integer.toString(i), (short) 0, true));
        }
        return list;
    }

    @Override
    public List<InnerFileInfo> getCompositeFileChapters() {
        return getInnerFiles();
    }

    @Override
    public InnerFileInfo getCurOpenInnerFile() {
        return resource == null ? null : resource.getItem(curIndex);
    }

    @Override
    public int getCurOpenInnerFileIndex() {
        return curIndex;
    }

    // 阅读器要的章节（相邻的、目录里选的）当作 OnlineResourceItem（没有时为 null）；还没有的章节先按页取章节列表（本地库或服务器）
    private InnerFileInfo innerFileAt(final int index) {
        if (resource == null || index < 0 || index >= resource.getItemCount())
            return null;
        if (resource.getItem(index) == null)
            offMainThread(new Callable<Object>() {
                public Object call() {
                    OnlineBookDataReqUtil.getInstance().queryResourceItemVolueFromDB(resource, index);
                    return null;
                }
            });
        return resource.getItem(index);
    }

    // 翻页时阅读器在主线程上调这里，而主线程不能联网：这时由工作线程去取，等它取完
    private static <T> T offMainThread(Callable<T> call) {
        FutureTask<T> task = new FutureTask<T>(call);
        if (Looper.myLooper() == Looper.getMainLooper())
            new Thread(task).start();
        else
            task.run();
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public InnerFileInfo getNextInnerFile() {
        return innerFileAt(curIndex + 1);
    }

    @Override
    public InnerFileInfo getPrevInnerFile() {
        return innerFileAt(curIndex - 1);
    }

    public boolean isFirstInnerFile() {
        return curIndex <= 0;
    }

    public boolean isLastInnerFile() {
        return resource == null || curIndex >= resource.getItemCount() - 1;
    }

    // 章节即内部文件，不再按 "第...章" 查找
    @Override
    public boolean canBuildChapters() {
        return false;
    }
}
