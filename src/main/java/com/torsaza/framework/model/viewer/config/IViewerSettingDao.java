package com.torsaza.framework.model.viewer.config;

import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.model.viewer.BookNetMark;

import java.util.List;

/**
 * 阅读器的持久化接口：阅读设置、主题、阅读历史、书签和批注的读写。
 * 由 StorageService 实现，KJViewer/TextDocument/EpubDocument 通过它存取。
 */
public interface IViewerSettingDao {
    void close();

    boolean loadSetting(ViewerSetting conf);

    boolean reloadSetting(ViewerSetting conf);

    boolean saveSetting(ViewerSetting profile);

    ReadHistory loadReadHistory();

    boolean saveReadHistory(ReadHistory history);

    boolean deleteReadHistory(List<BookUrl> delList);

    ReadHistory loadCloudReadHistory(String username);

    boolean saveCloudReadHistory(String username, List<BookNetMark> history);

    boolean saveOrUpdateCloudBookShelf(String username, BookNetMark netMark, boolean callByDownLoad, boolean needChange);

    boolean deletCloudBookShelfOneBook(String username, BookUrl bookUrl);

    boolean deleteCloudMoreRecord(String username, List<BookUrl> list);

    String loadLastReadFile();

    String getFileLastPath(String fullPfn);

    BookmarkWithContent loadFileLastBookmark(String fullPfn);

    List<BookmarkWithContent> loadFileBookmarks(String fullPfn, boolean isText);

    boolean saveFileBookmarks(String fullPfn, boolean isText, List<BookmarkWithContent> bmcs);

    List<BookmarkWithContent> loadOnlineBookMarks(long netbookID);

    boolean saveOnlineBookMarks(long netbookID, List<BookmarkWithContent> bmcs);

    Annotations loadAnnotations(String fullPath);

    boolean saveAnnotations(String fullPath, Annotations annotations);

    List<Theme> loadAllUserThemes();

    void saveUserTheme(Theme theme);

    boolean clearUserTheme(long id);

    void resetUserTheme();
}
