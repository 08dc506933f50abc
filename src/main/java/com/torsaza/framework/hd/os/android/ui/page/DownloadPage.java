package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.net.download.DownloadListener;
import com.torsaza.framework.hd.os.android.net.download.DownloadManager;
import com.torsaza.framework.hd.os.android.net.download.DownloadTask;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.DialogHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import com.torsaza.framework.hd.R;

/**
 * Lists download tasks. Row i of bookList always describes element i of downloadTasks, so rows are
 * rebound by index and clicks map a position straight to a task.
 */
public class DownloadPage extends LinearLayout implements AdapterView.OnItemClickListener, PageCallback {
    ListView listView;

    private BookList bookList;

    private TextView emptyView;

    /**
     * Snapshot of DownloadManager.getTasks(), replaced on each reloadTasks. It stays null until
     * the manager first returns a list.
     */
    Vector downloadTasks;

    private DownloadObserver downloadObserver = new DownloadObserver(this);

    Handler handler = new Handler();

    private DownloadTask selectedTask = null;

    private DownloadListener taskListener = new TaskListener(this);

    public DownloadPage(Context context) {
        this(context, null);
    }

    public DownloadPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * 根据URL获取文件名
     *
     * 提取路径中的最后一个斜杠后的内容
     * 如果没找到斜杠, 则返回完整路径
     *
     * @param path URL路径
     * @return 提取出来的文件名
     */
    private String extractFileName(String path) {
        // A null or empty path is returned unchanged. "dl/books/a.txt" gives "a.txt", and a
        // trailing slash gives "".
        String ret = path;

        if (path != null && path.length() > 0) {
            int pos = path.lastIndexOf('/');

            if (pos != -1) {
                ret = path.substring(pos + 1);
            }
        }
        return ret;
    }

    /**
     * Single-task actions do nothing when no task is selected. The selection is cleared after any
     * id, unknown ones included, so each menu choice acts at most once.
     */
    private void handleAction(int menuId) {
        switch (menuId) {
            case R.string.tm_pause:
                if (selectedTask != null) {
                    DownloadManager.getInstance().pauseTask(selectedTask);
                }
                break;
            case R.string.tm_resume:
                if (selectedTask != null) {
                    DownloadManager.getInstance().removeTask(selectedTask);
                }
                break;
            case R.string.tm_retry:
                if (selectedTask != null) {
                    selectedTask.reset();
                    DownloadManager.getInstance().removeTask(selectedTask);
                }
                break;
            case R.string.tm_pauseAll:
                DownloadManager.getInstance().pauseAll();
                break;
            case R.string.tm_resumeAll:
                DownloadManager.getInstance().resumeAll();
                break;
            case R.string.tm_delete:
                if (selectedTask != null) {
                    DownloadManager.getInstance().deleteTask(selectedTask);
                    // Delete rebuilds every row from the manager's list so rows and downloadTasks
                    // stay index-aligned.
                    reloadTasks();
                }
                break;
        }
        selectedTask = null;
    }

    /**
     * 更新下载任务视图
     *
     * @param task 要更新的下载任务
     */
    private void updateTaskView(DownloadTask task) {
        // Tasks are matched by identity. A task not in the current snapshot is ignored and no row
        // is redrawn.
        for (int i = 0; i < downloadTasks.size(); ++i) {
            DownloadTask t = (DownloadTask)downloadTasks.get(i);
            if (t == task) {
                bindTaskItem(task, bookList.getItem(i));
                bookList.refresh();
                break;
            }
        }
    }

    /**
     * 绑定到BookList数据
     *
     * @param task 绑定的任务
     * @param item 绑定目标
     */
    private void bindTaskItem(DownloadTask task, BookItem item) {
        if (task == null || item == null) {
            return;
        }

        Context context = getContext();
        // Sizes are shown in whole KiB, truncated: 1536000 bytes gives "1500K". A totalSize of -1
        // means unknown.
        String totalSize = task.totalSize == -1 ? context.getString(R.string.unknown) : Long.toString(task.totalSize / 1024L) + "K";
        String downloadedSize = Long.toString(task.downloadedSize / 1024L) + "K";

        // Reset so states not handled below show 0%.
        item.progress = 0;
        item.title = extractFileName(task.savePath);

        switch (task.state) {
            case 1:
                // 显示已下载大小
                item.icon = context.getResources().getDrawable(R.drawable.download_state_pending);
                item.info = context.getString(R.string.download_info_pending) + downloadedSize;
                break;
            case 2:
                // 显示百分比及下载进度
                item.icon = context.getResources().getDrawable(R.drawable.download_state_paused);
                // For example, 512000 of 1024000 bytes gives 50. An unknown total of -1 yields a
                // negative value, which the range check below replaces.
                item.progress = (int)(task.downloadedSize * 100L / task.totalSize);
                item.info = context.getString(R.string.download_info_paused) + downloadedSize + '/' + totalSize;
                break;
            case 4:
                item.icon = context.getResources().getDrawable(R.drawable.download_state_running);
                item.progress = (int)(task.downloadedSize * 100L / task.totalSize);
                item.info = context.getString(R.string.download_info_running) + downloadedSize;
                break;
            case 16:
                item.icon = context.getResources().getDrawable(R.drawable.download_state_completed);
                // Only this state checks for a positive total; an unknown total shows 0.
                item.progress = (int)(task.totalSize > 0 ? task.downloadedSize * 100L / task.totalSize : 0);

                // failReason 1 replaces the size text with the storage-full message.
                if (task.failReason == 1) {
                    item.info = context.getString(R.string.download_err_fs_full);
                }
                else {
                    item.info = context.getString(R.string.download_info_completed) + downloadedSize;
                }
                break;
        }
        // Any result outside 0..100 is shown as 50, so the bar and text never leave that range.
        if (item.progress < 0 || item.progress > 100) {
            item.progress = 50;
        }
        item.progressText = Integer.toString(item.progress) + '%';
    }

    /**
     * 更新下载任务列表
     */
    final void reloadTasks() {
        // Rebuilds all rows from the manager. A null list leaves downloadTasks null and keeps the
        // old rows, and refreshProgress then does nothing.
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadTasks = downloadManager.getTasks();

        if (downloadTasks == null)
            return;

        ItemList items = new ItemList();

        for (int i = 0; i < downloadTasks.size(); ++i) {
            DownloadTask task = (DownloadTask)downloadTasks.get(i);
            BookItem item = new BookItem();
            bindTaskItem(task, item);
            items.add(item);
        }
        bookList.setData(items);
        bookList.refreshItem(3);
    }

    /**
     * 更新下载进度
     */
    final void refreshProgress() {
        // Only rows whose task reports isComplete() are rebound, but the whole list is redrawn.
        if (downloadTasks == null)
            return;

        // 更新状态
        for (int i = 0; i < downloadTasks.size(); ++i) {
            DownloadTask task = (DownloadTask)downloadTasks.get(i);
            if (task.isComplete()) {
                bindTaskItem(task, bookList.getItem(i));
            }
        }
        bookList.refresh();
    }

    /**
     * Reads the manager's list directly rather than the snapshot. Zero tasks shows the empty text
     * in place of the list.
     */
    protected void updateEmptyState() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        Vector tasks = downloadManager.getTasks();

        if (tasks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            bookList.setVisibility(GONE);
        }
        else {
            emptyView.setVisibility(GONE);
            bookList.setVisibility(View.VISIBLE);
        }

    }

    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.download_list, this, true);
        setOrientation(LinearLayout.VERTICAL);

        bookList = (BookList) findViewById(R.id.bookList);
        listView = bookList.getListView();
        listView.setOnItemClickListener(this);

        emptyView = (TextView) findViewById(R.id.empty);
    }

    /**
     * The observer runs only while active. Tasks are reloaded on activation so rows catch up with
     * changes made while inactive.
     */
    public void setActive(boolean active) {
        if (downloadObserver != null) {
            downloadObserver.setActive(active);
            if (active) {
                reloadTasks();
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // getInstance() without a context can return null before the manager exists. The
        // application context is passed so the manager does not hold this view's activity.
        DownloadManager manager = DownloadManager.getInstance();

        // 首次获取实例必须传入参数
        if (manager == null) {
            manager = DownloadManager.getInstance(getContext().getApplicationContext());
        }
        // The manager is initialised and the listener registered before the first reload, so the
        // first snapshot comes from a ready manager.
        manager.init(); // 初始化下载管理器
        manager.addListener(taskListener); // 下载回调

        // 初始化当前的数据
        reloadTasks();

        // 如果有数据，则隐藏空提示
        updateEmptyState();

        // 开始监听下载进度
        downloadObserver.start();
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Undoes onAttachedToWindow so the manager keeps no reference to this page after detach.
        super.onDetachedFromWindow();

        downloadObserver.stop(); // 停止监听下载进度
        DownloadManager.getInstance().removeListener(taskListener); // 取消下载回调

        bookList.hideLoading(); // 隐藏滚动进度
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions outside the current snapshot are ignored.
        if (position < 0 || position >= downloadTasks.size()) {
            return;
        }

        selectedTask = (DownloadTask)downloadTasks.get(position);
        showTaskMenu();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Called on every window visibility change, so the observer is active only while the
        // window is visible.
        setActive(visibility == VISIBLE);
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 显示下载选项菜单
     */
    @Override
    public void showTaskMenu() {
        // State 2 offers pause and the other listed states offer resume. All listed states also
        // offer delete and retry. No selection, or any other state, shows no menu. The same id
        // list is passed as labels and as values.
        List<Integer> items = new ArrayList<Integer>();
        List<Integer> icons = new ArrayList<Integer>();

        if (selectedTask != null) {
            switch (selectedTask.state) {
                case 1: // 等待中
                case 2: // 正在下载
                case 4: // 已暂停
                case 16: // 下载完成
                    if (selectedTask.state == 2) {
                        items.add(R.string.tm_pause);
                        icons.add(R.drawable.download_state_paused_selector);
                    }
                    else {
                        items.add(R.string.tm_resume);
                        icons.add(R.drawable.download_state_resume_selector);
                    }

                    items.add(R.string.tm_delete);
                    icons.add(R.drawable.download_state_delete_selector);
                    items.add(R.string.tm_retry);
                    icons.add(R.drawable.download_state_retry_selector);
                    break;
            }
        }

        if (!items.isEmpty()) {
            DialogHelper.showItems(getContext(), R.string.tm_title, items, icons, items, new TaskMenuListener(this));
        }
    }
}
