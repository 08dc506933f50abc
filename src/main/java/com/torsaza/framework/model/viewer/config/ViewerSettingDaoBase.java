package com.torsaza.framework.model.viewer.config;

import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.ReadHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器的缺省持久化对象：在 StorageService 接上之前使用，什么也不保存，读取时返回空（文件的上次路径就是文件本身）。
 */
public class ViewerSettingDaoBase implements IViewerSettingDao {
    public void close() {
    }

    public boolean loadSetting(ViewerSetting conf) {
        return false;
    }

    public boolean reloadSetting(ViewerSetting conf) {
        return false;
    }

    public boolean saveSetting(ViewerSetting profile) {
        return false;
    }

    public ReadHistory loadReadHistory() {
        return null;
    }

    public boolean saveReadHistory(ReadHistory history) {
        return false;
    }

    public boolean deleteReadHistory(List<BookUrl> delList) {
        return false;
    }

    public ReadHistory loadCloudReadHistory(String username) {
        return null;
    }

    public boolean saveCloudReadHistory(String username, List<BookNetMark> history) {
        return false;
    }

    public boolean saveOrUpdateCloudBookShelf(String username, BookNetMark netMark, boolean callByDownLoad, boolean needChange) {
        return false;
    }

    public boolean deletCloudBookShelfOneBook(String username, BookUrl bookUrl) {
        return false;
    }

    public boolean deleteCloudMoreRecord(String username, List<BookUrl> list) {
        return false;
    }

    public String loadLastReadFile() {
        return null;
    }

    /** 没有记录时就是文件本身 */
    public String getFileLastPath(String fullPfn) {
        return fullPfn;
    }

    public BookmarkWithContent loadFileLastBookmark(String fullPfn) {
        return null;
    }

    public List<BookmarkWithContent> loadFileBookmarks(String fullPfn, boolean isText) {
        return new ArrayList<BookmarkWithContent>();
    }

    public boolean saveFileBookmarks(String fullPfn, boolean isText, List<BookmarkWithContent> bmcs) {
        return false;
    }

    public List<BookmarkWithContent> loadOnlineBookMarks(long netbookID) {
        return new ArrayList<BookmarkWithContent>();
    }

    public boolean saveOnlineBookMarks(long netbookID, List<BookmarkWithContent> bmcs) {
        return false;
    }

    public Annotations loadAnnotations(String fullPath) {
        return null;
    }

    public boolean saveAnnotations(String fullPath, Annotations annotations) {
        return false;
    }

    public List<Theme> loadAllUserThemes() {
        return new ArrayList<Theme>();
    }

    public void saveUserTheme(Theme theme) {
    }

    public boolean clearUserTheme(long id) {
        return false;
    }

    public void resetUserTheme() {
    }
}
