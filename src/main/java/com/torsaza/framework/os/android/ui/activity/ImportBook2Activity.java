/*
 * Lets the user search a storage folder for book files and import the chosen ones into the reading
 * history. The search button starts a background thread that walks the folder tree through a
 * shared filter, adds matches to filterResult under a lock on that object, and posts progress and
 * finish messages to the handler, which rebuilds the list, title and visible panels. Tapping rows
 * toggles each file's isChecked flag. The back key or the import button then runs a second thread
 * that adds checked files to the history, removes them from the results and posts message 2.
 * filterResult is the one result list that every list, title and menu method reads through
 * getCurResult().
 */
package com.torsaza.framework.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.PathFileInfo;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.AlertDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BlueEditText;
import com.torsaza.framework.os.android.ui.uicontrols.BookList;
import com.torsaza.framework.os.android.ui.uicontrols.ListDataModel;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.ui.activity.OpenFileActivity;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the list's item click and context menu listener, the search progress dialog's cancel
 * listener, and the click listener for the reset, import and three filter buttons.
 */
public final class ImportBook2Activity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener, DialogInterface.OnCancelListener, View.OnClickListener {
    public static final String INPUT_PARAM_PATH = "IP_PATH";

    /**
     * Builds the launch bundle that carries the folder to search under INPUT_PARAM_PATH;
     * parseInputParam reads it back into from.
     */
    public static Bundle createInputParam(String str) {
        Bundle bundle = new Bundle();
        bundle.putString(INPUT_PARAM_PATH, str);
        return bundle;
    }

    /**
     * Both filters are stored as the chosen dialog index and passed to bookFilter.setFilter minus
     * one, so the unrestricted choice 0 goes in as -1.
     */
    private int fileSizeFilterType = 0; //0表示不限 1-7依次对应 < 1K、< 2K、< 5K、< 10K、< 20K、< 50K、< 100K
    private int fileFormatFilterType = 0;//0表示不限 1表示txt 2.表示umd 3.表示chm 4.表示epub 5.表示keb
    // 6.表示rar 7表示cbz 8.表示pdf 9.表示html 10.表示htm 11.表示zip
    private int fileSortType = 0; //0表示名称排序 1表示日期排序 2表示从大到小排序 3表示从小到大排序
    /**
     * Folder given by the caller; when it is null or does not exist, the search falls back to the
     * external storage directory.
     */
    private String from = null;
    /**
     * Interrupted by onCancel, and set to null once a finish message is handled or the dialog is
     * cancelled.
     */
    private Thread thread;
    /**
     * Result count at the last progress refresh; each new search or reset sets it back to 0.
     */
    private int searchItemCount = 0;
    /**
     * Created without a looper argument, so it is bound to the thread that constructs the
     * activity. Messages posted from the scan and import threads are therefore handled there,
     * where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 ends a search or a cancel, 2 ends an import or a scan cut short at the
            // directory cap, and 1 carries the path being scanned.
            switch (msg.what) {
                case 2:
                case 0:
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                        progressDlg = null;
                    }
                    thread = null;
                    fillList();
                    // Only message 2 counts checked rows for the title; after a plain search the
                    // selected count shows as 0.
                    updateTitle(msg.what == 2 ? true : false);
                    // The no-books toast and the return to the search panels happen only for
                    // message 0; an empty result after message 2 still shows the reset panel.
                    if (getCurResult().files.size() <= 0 && msg.what == 0) {
                        ToastHelper.show(ImportBook2Activity.this, "没有找到相应的图书");
                        resetSearchLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.VISIBLE);
                        searchBar.setVisibility(View.VISIBLE);
                        fastSearchLayout.setVisibility(View.VISIBLE);
                    } else {
                        resetSearchLayout.setVisibility(View.VISIBLE);
                        filterLayout.setVisibility(View.GONE);
                    }
                    tip.setVisibility(View.GONE);
                    // The action bar menu depends on whether results exist, so it is rebuilt after
                    // every finish.
                    intialActionBar();
                    break;
                case 1:
                    if (tip != null) {
                        tip.setText((String) msg.obj);
                    }
                    // Worked example: with searchItemCount 0, a size of 10 gives 0+10 >= 10 and
                    // skips the refresh; a size of 11 refreshes and sets searchItemCount to 11, so
                    // the next refresh needs more than 21.
                    int newCount = filterResult.files.size();
                    //新增超过10个时才刷新列表
                    if (searchItemCount + 10 >= newCount) {
                        break;
                    }
                    searchItemCount = newCount;
                    fillList();
                    updateTitle(false);
                    break;
            }
        }
    };

    @Override
    protected void parseInputParam(Bundle intent) {
        super.parseInputParam(intent);
        try {
            from = intent.getString(INPUT_PARAM_PATH);
        } catch (Exception e) {
            from = null;
        }
    }

    /**
     * Result reported to the caller: RESULT_OK once an import has set isModified, otherwise
     * RESULT_CANCELED.
     */
    protected int setResult(Bundle outState) {
        return isModified ? RESULT_OK : RESULT_CANCELED;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        hideShadow();//隐藏阴影

        LayoutInflater flater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = flater.inflate(R.layout.activity2_search_book, null, false);
        this.setContentView(contentView);
        list = (BookList) contentView.findViewById(R.id.book_list);
        list.getListView().setOnItemClickListener(this);
        list.getListView().setOnCreateContextMenuListener(this);

        fastSearchLayout = contentView.findViewById(R.id.fast_search);
        fastSearchButn = (Button) fastSearchLayout.findViewById(R.id.fast_search_btn);//快速搜索
        fastSearchButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the search panels disappear and the progress dialog
                // appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                onSearchTHreadStart();
            }
        });
        // 搜索栏
        searchBar = (BlueEditText) contentView.findViewById(R.id.search_bar);
        searchBar.setHint(R.string.import_dlg_search_hint);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        //提示
        tip = (TextView) contentView.findViewById(R.id.tip);
        // The activity title is kept so updateTitle can append the checked and total counts to it.
        title = (String) getTitle();

        //reset filter layout
        //初始化布局
        resetSearchLayout = contentView.findViewById(R.id.reset_search);
        resetSearchLayout.setVisibility(View.GONE);
        resetSearchLayout.findViewById(R.id.reset).setOnClickListener(this);//重置过滤条件
        resetSearchLayout.findViewById(R.id.import_file).setOnClickListener(this);//文件导入选中的图书

        //filter layout
        filterLayout = contentView.findViewById(R.id.filter);
        filterLayout.setVisibility(View.VISIBLE);
        filterLayout.findViewById(R.id.format_filter).setOnClickListener(this);//按照图书的扩展进行过滤
        filterLayout.findViewById(R.id.file_size_filter).setOnClickListener(this);//按照图书的大小进行扫描过滤
        filterLayout.findViewById(R.id.result_sort_type).setOnClickListener(this);//过滤的结果进行排序
        File file = from != null ? new File(from) : null;
        if (file == null || !file.exists()) {
            file = Environment.getExternalStorageDirectory();
        }
        String path = file.getAbsolutePath();
        //格式过滤设置为不限
        ((TextView) filterLayout.findViewById(R.id.format_filter_txt)).setText("不限");
        ((TextView) filterLayout.findViewById(R.id.file_size_filter_txt)).setText("不限");
        ((TextView) filterLayout.findViewById(R.id.result_sort_type_txt)).setText("名称排序");
        // Gives filterResult a fresh list; every later method adds to, clears or reads this same
        // list.
        filterResult.files = new ArrayList<FileInfo>();
    }

    public void onCmd(int cmd) {

    }

    /**
     * Hides the search inputs, empties the previous results, then starts the scan thread and shows
     * a cancellable progress dialog whose cancel goes to onCancel.
     */
    private void onSearchTHreadStart() {
        fastSearchLayout.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        tip.setVisibility(View.VISIBLE);

        resetSearchLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);

        // Clearing the results and resetting searchItemCount restarts the progress refresh
        // threshold at zero.
        filterResult.files.clear();
        searchItemCount = 0;
        fillList();
        updateTitle(false);

        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The root is resolved again on this thread with the same fallback. If even
                    // external storage does not exist, the thread returns without sending message
                    // 0.
                    File file = from != null ? new File(from) : null;
                    if (file == null || !file.exists()) {
                        file = Environment.getExternalStorageDirectory();
                    }

                    if (file == null || !file.exists()) {
                        return;
                    }

                    // The search text and the format and size choices are read once here, so
                    // changes made during a scan only apply to the next search.
                    String s = searchBar.getText().toString();
                    bookFilter.setFilter(fileFormatFilterType - 1, s, fileSizeFilterType - 1);

                    // scanCount is shared by every level of the recursion and caps the number of
                    // subdirectories entered.
                    scanCount = 0;
                    scanBooks(file);
                    // Sorting takes the same lock that the scan and fillList use on filterResult.
                    synchronized (filterResult) {
                        filter();
                    }
                    // Message 0 is sent even after an interrupt, because scanBooks just returns
                    // early.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                } catch (Error e) {
                }
            }

        };
        // The dialog is shown after start(). The handler cannot dismiss it before this call
        // returns, because the handler's messages run on this same thread.
        thread.start();
        progressDlg = ProgressDialog.show(this, null, getString(R.string.tips_wait_for_search), true, true, this);
        progressDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * Only sorts the collected results by fileSortType; the matching itself happens in bookFilter
     * during the scan. Index 2 (large to small) passes true to sortByLength and index 3 passes
     * false.
     */
    private void filter() {
        PathFileInfo pathFiles = getCurResult();
        switch (fileSortType) {
            case 0:
                pathFiles.sortByName();
                break;
            case 1:
                pathFiles.sortByDate(true);
                break;
            case 2:
                pathFiles.sortByLength(true);
                break;
            case 3:
                pathFiles.sortByLength(false);
                break;
        }
    }

    /**
     * Empties the results and brings back the search and filter panels. The current filter and
     * sort choices are kept; the clean-filter menu item resets those as well.
     */
    private void resetFilter() {
        filterResult.files.clear();
        searchItemCount = 0;
        resetSearchLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        fastSearchLayout.setVisibility(View.VISIBLE);
        fillList();
        updateTitle(false);
    }

    /**
     * Each of the three filter buttons opens a single-choice dialog preselected at the current
     * index. A pick stores that index and copies its label into the button text.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.format_filter:
                AlertDialog dlg = new AlertDialog(ImportBook2Activity.this);
                // The label order must match the numbering in fileFormatFilterType's comment,
                // because the chosen index is stored directly.
                final CharSequence[] format = {"不限", "TXT", "UMD", "CHM", "EPUB", "KEB", "RAR", "CBZ", "PDF", "HTML", "HTM", "ZIP"};
                dlg.setTitle(R.string.import_dlg_file_format);
                dlg.setSingleChoiceItems(format, fileFormatFilterType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The bounds check keeps an out-of-range index from overrunning the label
                        // array.
                        if (which >= 0 && which < format.length) {
                            ((TextView) filterLayout.findViewById(R.id.format_filter_txt)).setText(format[which]);
                            fileFormatFilterType = which;
                        }
                        dialog.dismiss();
                    }
                });
                dlg.clearBlurBehind();
                dlg.show();
                break;
            case R.id.file_size_filter:
                AlertDialog dlg2 = new AlertDialog(ImportBook2Activity.this);
                // Same index scheme as fileSizeFilterType: position 0 means no size limit.
                final CharSequence[] format2 = {"不限", "< 1K", "< 2K", "< 5K", "< 10K", "< 20K", "< 50K", "< 100K"};
                dlg2.setTitle(R.string.import_dlg_skip_file);
                dlg2.setSingleChoiceItems(format2, fileSizeFilterType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && which < format2.length) {
                            fileSizeFilterType = which;
                            ((TextView) filterLayout.findViewById(R.id.file_size_filter_txt)).setText(format2[which]);
                        }
                        dialog.dismiss();
                    }
                });
                dlg2.clearBlurBehind();
                dlg2.show();
                break;
            case R.id.result_sort_type:
                AlertDialog dlg3 = new AlertDialog(ImportBook2Activity.this);
                // Positions follow the cases in filter(): 0 name, 1 date, 2 large to small, 3
                // small to large.
                final CharSequence[] format3 = {"名称排序", "日期排序", "从大到小", "从小到大"};
                dlg3.setTitle(R.string.import_dlg_sort_file);
                dlg3.setSingleChoiceItems(format3, fileSortType, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && which < format3.length) {
                            fileSortType = which;
                            ((TextView) filterLayout.findViewById(R.id.result_sort_type_txt)).setText(format3[which]);
                        }
                        dialog.dismiss();
                    }
                });
                dlg3.clearBlurBehind();
                dlg3.show();
                break;
            case R.id.reset:
                resetFilter();
                // Rebuilt because the menu offers fewer items once the results are empty.
                intialActionBar();
                break;
            case R.id.import_file:
                // Import runs only when results exist. updateTitle runs right away, before the
                // import thread has removed anything.
                if (filterResult.files.size() > 0) {
                    importBookList();
                    updateTitle(true);
                }
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    /**
     * Recursively collects matching files below file into filterResult and posts each visited path
     * as message 1. An interrupt from onCancel or a hidden file ends the walk at that point.
     */
    private void scanBooks(File file) {
        if (Thread.currentThread().isInterrupted() || file.isHidden()) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(1, file.getAbsolutePath()));
        //得到file下面所有符合过滤条件的文件
        File[] files = file.listFiles(bookFilter);
        // listFiles gives null when the folder can't be listed, and that case is skipped. Matches
        // are added under the filterResult lock that the UI thread also takes.
        if (files != null && files.length > 0) {
            synchronized (filterResult) {
                for (int i = 0; i < files.length; i++) {
                    filterResult.files.add(new FileInfo(files[i]));
                }
            }
        }
        // The child directories come from bookFilter.dir, read through an iterator taken before
        // init() is called. Every nested call then lists through the same shared filter.
        Iterator<File> dirs = bookFilter.dir.iterator();
        bookFilter.init();
        while (dirs.hasNext()) {
            // Worked example: the check runs before the increment, so after 1001 subdirectories
            // scanCount is 1001 and the next one sends message 2 and returns. Each enclosing level
            // that still holds directories then hits this check too, and the thread still sorts
            // and sends message 0.
            if (scanCount > 1000) {
                handler.sendEmptyMessage(2);
                return;
            }
            scanCount++;
            scanBooks((File) dirs.next());
        }
    }

    /**
     * Rebuilds the whole list model from filterResult while holding its lock, then hands the model
     * to the list view.
     */
    private void fillList() {
        try {
            ListDataModel dm = new ListDataModel();
            PathFileInfo pathFiles = getCurResult();
            synchronized (pathFiles) {
            int count = pathFiles.files.size();
            for (int i = 0; i < count; i++) {
                int resId;
                String ext = null;
                String fileInfo = null;
                FileInfo f = (FileInfo) pathFiles.files.get(i);
                String fileStr = f.fileOrDir;
                if (f.isFile) {
                    // Files are split at the last dot, so "book.txt" shows as "book" with ext
                    // "txt". A name with no dot keeps its full name and gets no extension.
                    int pos = f.fileOrDir.lastIndexOf('.');
                    if (pos != -1) {
                        fileStr = f.fileOrDir.substring(0, pos);
                        ext = f.fileOrDir.substring(pos + 1);
                    } else
                        fileStr = f.fileOrDir;
                    Integer iRes = null;
                    if (ext != null) {
                        // Icons are looked up by upper-case extension in formatFilter; unknown
                        // extensions fall back to the TXT icon.
                        iRes = (Integer) formatFilter.get(ext.toUpperCase());
                    }
                    resId = iRes != null ? iRes.intValue() : R.drawable.format_txt;
                    //文件大小
                    fileInfo = f.formatFileLength();
                } else {
                    // Directories get the folder icon and no second line, since ext and fileInfo
                    // stay null.
                    resId = R.drawable.format_dir;
                }
                //文件扩展
                if (ext != null)
                    fileInfo = ext.toLowerCase() + "  " + fileInfo;
                // For files the second line is the lower-case extension, two spaces, then the
                // formatted size. The row's current checked state is passed into the new item.
                ListItem item = new ListItem(getResources().getDrawable(resId), fileStr, fileInfo, null, f.isChecked, 0, f);
                dm.add(item);
            }
            }
            list.initDataModel(dm);
            list.fill(2);
        } catch (Exception exp) {
        }
    }

    /**
     * Filter shared by every level of scanBooks; setFilter configures it for each search.
     */
    private BookNewFilter bookFilter = new BookNewFilter();
    private ProgressDialog progressDlg;
    /**
     * Holds every file found. The scan thread adds under synchronized(filterResult) and the UI
     * methods read it, all through this one object.
     */
    private PathFileInfo filterResult = new PathFileInfo(null, null);
    private BookList list;
    private String title;
    private TextView tip;
    private View resetSearchLayout;
    private View filterLayout;
    private View fastSearchLayout;
    private BlueEditText searchBar;
    private Button fastSearchButn;
    /**
     * Maps upper-case extensions to the icon resources that fillList uses.
     */
    private HashMap<String, Integer> formatFilter = OpenFileActivity.buildFilter(1);
    private int scanCount = 0;

    /**
     * Every reader goes through this accessor, which always returns filterResult.
     */
    private final PathFileInfo getCurResult() {
        return filterResult;
    }

    /**
     * Runs when the search progress dialog is cancelled: interrupts the scan and sends message 0
     * at once, so the UI returns without waiting. The interrupted thread may then send its own
     * message 0 as well.
     */
    public void onCancel(DialogInterface dialog) {
        try {
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }
            if (thread != null) {
                thread.interrupt();
            }
            thread = null;
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void onItemClick(AdapterView<?> l, View v, int display_postion, long id) {
        // Uses the adapter id as the result index unless it is -1 or equals the position, in which
        // case the position is used. With position 4, an id of 4 gives index 4 and an id of 7
        // gives index 7.
        int i = id != -1 && id != display_postion ? (int) id : display_postion;
        PathFileInfo pathFiles = getCurResult();
        // An index outside the results is ignored.
        if (i < 0 || i >= pathFiles.files.size()) {
            return;
        }
        FileInfo f = pathFiles.files.get(i);
        f.isChecked = !f.isChecked;
        updateLayoutInfo(i);
        updateTitle(true);
    }

    /**
     * Sets the title to title(checked/total); for example, 3 checked of 20 gives "(3/20)". With
     * selectCount false the checked count stays 0. The back button text becomes import when
     * anything is checked, else exit.
     */
    private void updateTitle(boolean selectCount) {
        PathFileInfo pathFiles = getCurResult();
        int cur = 0;
        try {
            if (selectCount) {
                // The iteration is guarded by the filterResult lock, which the scan thread takes
                // when adding, rather than by the wrapper's own lock.
                List<FileInfo> list = Collections.synchronizedList(pathFiles.files);
                synchronized (pathFiles) {
                    Iterator<FileInfo> iter = list.iterator();
                    while (iter.hasNext()) {
                        FileInfo f = iter.next();
                        if (f.isChecked) {
                            cur++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle(title + "(" + cur + "/" + pathFiles.files.size() + ")");
        if (cur > 0) {
            setBackTitle(getString(R.string.common_dlg_text_toolbar_import));
        } else {
            setBackTitle(getString(R.string.common_dlg_text_toolbar_exit));
        }
    }

    /**
     * Description: listview 中内容更新
     */
    private void updateLayoutInfo(int pos) {
        // pos indexes both the list item and filterResult, so it relies on fillList building rows
        // in result order.
        ListItem item = list.getListItem(pos);
        if (item != null) {
            item.showBm = getCurResult().files.get(pos).isChecked;
            list.invalidateDataSet();
        }
    }

    // 勾选了书时返回键写作“导入”：导入勾选的书
    @Override
    protected void onBackward() {
        // When any file is checked, the back key imports instead of leaving, and the activity
        // stays open.
        if (canImport()) {
            importBookList();
        } else {
            super.onBackward();
        }
    }

    //是否可以导入图书
    private boolean canImport() {
        // Returns true as soon as one checked file is found; an empty result gives false.
        boolean isChecked = false;
        // Iterating a synchronizedList wrapper takes no lock of its own. This check runs on both
        // the UI thread and the import thread.
        List<FileInfo> S_list = Collections.synchronizedList(getCurResult().files);
        Iterator<FileInfo> iter = S_list.iterator();
        while (iter.hasNext()) {
            FileInfo f = iter.next();
            if (f.isChecked) {
                isChecked = true;
                break;
            } else
                isChecked = false;
        }
        return isChecked;
    }

    /**
     * Imports the checked files on a background thread and shows a progress dialog. Message 2 from
     * the finally block dismisses the dialog whether or not the import succeeded.
     */
    private void importBookList() {
        new Thread() {
            @Override
            public void run() {
                //导入数据
                ApplicationInfo.loadHistory(ImportBook2Activity.this);
                try {
                    NBSLoginInfo loginInfo = null;
                    if (StorageService.instance() != null) {
                        loginInfo = StorageService.instance().loadNBSLoginInfo();
                    }
                    if (loginInfo != null) {
                        ApplicationInfo.loadCloud(ImportBook2Activity.this, loginInfo.userName);
                    } else {
                        ApplicationInfo.loadCloud(ImportBook2Activity.this, null);
                    }
                    //文件加载到历史记录中
                    ApplicationInfo.loadHistory(ImportBook2Activity.this);
                    ReadHistory history = ApplicationInfo.history;
                    // Nothing is written when no file is checked, no storage service exists or no
                    // history was loaded; message 2 is still sent from finally.
                    if (!canImport() || StorageService.instance() == null || history == null) {
                        return;
                    }
                    BookUrl savedBook = null;
                    PathFileInfo pathFiles = getCurResult();
                    int len = pathFiles.files.size();
                    // Walks backward so that removing index len only shifts entries already
                    // visited. With 5 results, removing index 3 moves old index 4 to 3, which was
                    // already handled.
                    while (--len >= 0) {
                        FileInfo f = pathFiles.files.get(len);
                        if (f.isChecked) {
                            savedBook = new BookUrl(f.file.getAbsolutePath());
                            // An entry already in the history is reused instead of the new
                            // BookUrl. The list that add(bk, true) returns is passed to
                            // deleteReadHistory before the file is removed from the results.
                            BookUrl bk = history.find(savedBook);
                            if (bk == null) {
                                bk = savedBook;
                            }
                            List<BookUrl> list = ApplicationInfo.history.add(bk, true);
                            StorageService.instance().deleteReadHistory(list);
                            pathFiles.files.remove(len);
                        }
                    }
                    // After the adds, the first history entry gets id 0.
                    if (history.size() > 0) {
                        BookUrl book = history.get(0);
                        book.id = 0;
                    }
                    // isModified makes setResult report RESULT_OK to the caller.
                    isModified = true;
                    StorageService.instance().saveReadHistory(history);
                } catch (Error e) {
                } catch (Exception e) {
                } finally {
                    handler.sendEmptyMessage(2);
                }
            }

        }.start();
        // Assigned after start(), but the finally message can only be handled after this method
        // returns on the handler's thread, so the dismiss finds the dialog.
        progressDlg = ProgressDialog.show(this, null, getString(R.string.tips_wait_for_operator));
    }

    /**
     * Handles the action bar menu by string resource id. Each sort re-sorts filterResult in place
     * and refills the list, and every branch returns true.
     */
    protected boolean onMenuCmd(int id) {
        PathFileInfo pathFiles = getCurResult();
        int cnt = pathFiles.files.size();
        switch (id) {
            case R.string.common_select_all:
            case R.string.common_select_invert:
                if (cnt > 0) {
                    for (int i = 0; i < cnt; i++) {
                        FileInfo f = pathFiles.files.get(i);
                        // Select all sets every flag and invert flips each one. Each row is
                        // updated as it changes, then the title count is updated once.
                        if (id == R.string.common_select_all) {
                            f.isChecked = true;
                        } else {
                            f.isChecked = !f.isChecked;
                        }
                        updateLayoutInfo(i);
                    }
                    updateTitle(true);
                }
                break;
            case R.string.bookshelf_page_order_by_name:
                if (cnt > 0) {
                    pathFiles.sortByName();
                    fillList();
                    updateTitle(true);
                }
                break;
            case R.string.bookshelf_page_order_by_date:
                if (cnt > 0) {
                    pathFiles.sortByDate(true);
                    fillList();
                    updateTitle(true);
                }
                break;
            case R.string.bookshelf_page_order_by_size:
                if (cnt > 0) {
                    pathFiles.sortByLength(true);
                    fillList();
                    updateTitle(true);
                }
                break;
            case R.string.bookshelf_page_order_by_size2:
                if (cnt > 0) {
                    pathFiles.sortByLength(false);
                    fillList();
                    updateTitle(true);
                }
                break;
            case R.string.common_clean_filter:
                // Besides clearing the results, this returns the filter, size and sort choices to
                // index 0 and their labels to the defaults.
                resetFilter();
                fileSizeFilterType = 0;
                fileFormatFilterType = 0;
                fileSortType = 0;
                ((TextView) filterLayout.findViewById(R.id.format_filter_txt)).setText("不限");
                ((TextView) filterLayout.findViewById(R.id.file_size_filter_txt)).setText("不限");
                ((TextView) filterLayout.findViewById(R.id.result_sort_type_txt)).setText("名称排序");
                intialActionBar();
                break;
        }
        return true;
    }

    /**
     * Rebuilds the menu button. With results it offers selection, four sorts and clean filter;
     * with none it offers only clean filter.
     */
    @Override
    public void intialActionBar() {
        final ActionBarPopMenuImage leftFirstButton = getActionImageBar(0, R.drawable.icon_menu);
        if (filterResult.files != null && filterResult.files.size() != 0) {
            final int items[] = {
                    R.string.common_select_all,
                    R.string.common_select_invert,
                    R.string.bookshelf_page_order_by_name,
                    R.string.bookshelf_page_order_by_date,
                    R.string.bookshelf_page_order_by_size,
                    R.string.bookshelf_page_order_by_size2,
                    R.string.common_clean_filter,
            };
            leftFirstButton.reset();
            leftFirstButton.setDropdownListScaleWidth(2.7f);
            leftFirstButton.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which is the tapped row, mapped through items to the resource id that
                    // onMenuCmd switches on.
                    onMenuCmd(items[which]);
                }

            });
        } else {
            final int items[] = {
                    R.string.common_clean_filter,
            };
            leftFirstButton.reset();
            leftFirstButton.setDropdownListScaleWidth(2.6f);
            leftFirstButton.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onMenuCmd(items[which]);
                }
            });
        }
    }
}
