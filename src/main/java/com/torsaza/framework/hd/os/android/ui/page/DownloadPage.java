/*
 * Shows the download service's tasks as a BookList, one row per task, and lets the user pause,
 * resume, retry or delete a task from a menu. Attaching to the window initialises the service,
 * registers taskListener, loads rows with reloadTasks and starts downloadObserver. Detaching stops
 * the observer and unregisters the listener, so the two callbacks must stay paired. bindTaskItem
 * builds each row from the task's lengths and status, and row i is built from index i of
 * downloadTasks, which updateTaskView, refreshProgress and onItemClick depend on. A tap stores
 * selectedTask and opens showTaskMenu, and handleAction then applies the chosen menu id to that
 * task and clears it.
 */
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

import com.torsaza.framework.os.android.net.download.IDownloadTaskObserver;
import com.torsaza.framework.os.android.net.download.DownloadService;
import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;
import com.torsaza.framework.os.android.ui.uicontrols.BookList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.DialogHelper;
import com.torsaza.framework.os.android.ui.uicontrols.ListDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import com.torsaza.framework.hd.R;

public class DownloadPage extends LinearLayout implements AdapterView.OnItemClickListener, PageCallback {
    /**
     * Inner list of bookList; its item clicks arrive in onItemClick with positions used directly
     * as indices into downloadTasks.
     */
    ListView listView;

    private BookList bookList;

    private TextView emptyView;

    /**
     * Snapshot of the service's task vector taken by reloadTasks, in row order; it stays null
     * until reloadTasks has run.
     */
    Vector downloadTasks;

    private DownloadObserver downloadObserver = new DownloadObserver(this);

    Handler handler = new Handler();

    /**
     * Task picked by the last row tap, read by showTaskMenu and handleAction and set back to null
     * at the end of every handleAction call.
     */
    private DownloadTask selectedTask = null;

    private IDownloadTaskObserver taskListener = new TaskListener(this);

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
        String ret = path;

        if (path != null && path.length() > 0) {
            // For example "/sdcard/books/a.txt" yields "a.txt", a path ending in '/' yields an
            // empty string, and null or an empty path is returned unchanged.
            int pos = path.lastIndexOf('/');

            if (pos != -1) {
                ret = path.substring(pos + 1);
            }
        }
        return ret;
    }

    /**
     * Dispatches a menu string id. Pause, resume, retry and delete need selectedTask and do
     * nothing without it, while the pause-all and resume-all actions ignore it; an unknown id only
     * clears the selection.
     */
    void handleAction(int menuId) {
        switch (menuId) {
            case R.string.tm_pause:
                if (selectedTask != null) {
                    DownloadService.instance().pauseTask(selectedTask);
                }
                break;
            case R.string.tm_resume:
                if (selectedTask != null) {
                    DownloadService.instance().resumeTask(selectedTask);
                }
                break;
            case R.string.tm_retry:
                if (selectedTask != null) {
                    // Retry differs from resume only by calling reset() on the task before handing
                    // it back to the service.
                    selectedTask.reset();
                    DownloadService.instance().resumeTask(selectedTask);
                }
                break;
            case R.string.tm_pauseAll:
                DownloadService.instance().pauseAll();
                break;
            case R.string.tm_resumeAll:
                DownloadService.instance().resumeAll();
                break;
            case R.string.tm_delete:
                if (selectedTask != null) {
                    DownloadService.instance().deleteTask(selectedTask);
                    // Deleting changes the task count, so the rows are rebuilt and the empty-state
                    // view is checked again; the other actions leave the rows as they are here.
                    reloadTasks();
                    updateEmptyState();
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
        // Matches by reference, not equals, and uses the index as the row position; a task missing
        // from the current snapshot causes no redraw.
        for (int i = 0; i < downloadTasks.size(); ++i) {
            DownloadTask t = (DownloadTask)downloadTasks.get(i);
            if (t == task) {
                bindTaskItem(task, bookList.getListItem(i));
                bookList.invalidateDataSet();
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
    private void bindTaskItem(DownloadTask task, ListItem item) {
        if (task == null || item == null) {
            return;
        }

        Context context = getContext();
        // Sizes are whole kilobytes by integer division, e.g. resLength 5000 gives "4K"; a
        // resLength of -1 shows the unknown string instead.
        String totalSize = task.resLength == -1 ? context.getString(R.string.unknown) : Long.toString(task.resLength / 1024L) + "K";
        String downloadedSize = Long.toString(task.downloadLength / 1024L) + "K";

        // Starting at 0 means the waiting state and any status not listed below show 0%.
        item.percent = 0;
        item.title = extractFileName(task.savePath);

        switch (task.status) {
            case DownloadTask.STATUS_WAIT:
                // 显示已下载大小
                item.cover = context.getResources().getDrawable(R.drawable.download_state_pending);
                item.detail = context.getString(R.string.download_info_pending) + downloadedSize;
                break;
            case DownloadTask.STATUS_PAUSED:
                // 显示百分比及下载进度
                item.cover = context.getResources().getDrawable(R.drawable.download_state_paused);
                // Integer percentage: 300 of 1200 bytes gives 25. A zero total gives -1, and a
                // total of -1 gives a large negative value, both of which the range check below
                // turns into 50.
                item.percent = (int)(task.resLength != 0 ? task.downloadLength * 100L / task.resLength : -1);
                item.detail = context.getString(R.string.download_info_paused) + downloadedSize + '/' + totalSize;
                break;
            case DownloadTask.STATUS_RUNNING:
                item.cover = context.getResources().getDrawable(R.drawable.download_state_running);
                item.percent = (int)(task.resLength != 0 ? task.downloadLength * 100L / task.resLength : -1);
                item.detail = context.getString(R.string.download_info_running) + downloadedSize;
                break;
            case DownloadTask.STATUS_FINISHED:
            case DownloadTask.STATUS_FAILED:
                item.cover = context.getResources().getDrawable(R.drawable.download_state_completed);
                // Here any non-positive total gives 0 rather than -1, so finished or failed rows
                // with an unknown size show 0%.
                item.percent = (int)(task.resLength > 0 ? task.downloadLength * 100L / task.resLength : 0);

                // A failed download replaces the size text with the failure message.
                if (task.status == DownloadTask.STATUS_FAILED) {
                    item.detail = context.getString(R.string.download_err_fs_full);
                }
                else {
                    item.detail = context.getString(R.string.download_info_completed) + downloadedSize;
                }
                break;
        }
        // Any value outside 0..100, from the fallbacks above or from downloadLength exceeding
        // resLength, is shown as 50%.
        if (item.percent < 0 || item.percent > 100) {
            item.percent = 50;
        }
        // demo holds the percentage as text, e.g. "25%".
        item.demo = Integer.toString(item.percent) + '%';
    }

    /**
     * 更新下载任务列表
     */
    final void reloadTasks() {
        // Rebuilds the whole data model from the service. If the service returns null,
        // downloadTasks becomes null and the old rows stay on screen, so refreshProgress then does
        // nothing.
        DownloadService downloadManager = DownloadService.instance();
        downloadTasks = downloadManager.getTasks();

        if (downloadTasks == null)
            return;

        ListDataModel items = new ListDataModel();

        for (int i = 0; i < downloadTasks.size(); ++i) {
            DownloadTask task = (DownloadTask)downloadTasks.get(i);
            ListItem item = new ListItem();
            bindTaskItem(task, item);
            items.add(item);
        }
        bookList.initDataModel(items);
        bookList.fill(3);
    }

    /**
     * 更新下载进度
     */
    final void refreshProgress() {
        // Only rows whose task is not complete yet are rebound, but the whole list is redrawn.
        if (downloadTasks == null)
            return;

        // 更新状态
        for (int i = 0; i < downloadTasks.size(); ++i) {
            DownloadTask task = (DownloadTask)downloadTasks.get(i);
            // Tasks reporting isComplete() keep their last bound row text; only unfinished rows
            // are rebound on each refresh.
            if (!task.isComplete()) {
                bindTaskItem(task, bookList.getListItem(i));
            }
        }
        bookList.invalidateDataSet();
    }

    /**
     * Asks the service for its tasks instead of reading downloadTasks, so the count is current
     * even if reloadTasks has not run; an empty vector shows emptyView in place of the list.
     */
    protected void updateEmptyState() {
        DownloadService downloadManager = DownloadService.instance();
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

    /**
     * Inflates download_list into this layout and then looks up bookList and emptyView, so both
     * ids must exist in that layout.
     */
    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.download_list, this, true);
        setOrientation(LinearLayout.VERTICAL);

        bookList = (BookList) findViewById(R.id.bookList);
        listView = bookList.getListView().getRefreshableView();
        listView.setOnItemClickListener(this);

        emptyView = (TextView) findViewById(R.id.empty);
    }

    /**
     * Forwards activity to downloadObserver and, on activation, rebuilds the rows so a page that
     * becomes visible shows the current tasks.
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

        DownloadService manager = DownloadService.instance();

        // 首次获取实例必须传入参数
        if (manager == null) {
            manager = DownloadService.instance();
        }
        manager.init(); // 初始化下载管理器
        manager.addObserver(taskListener); // 下载回调

        // 初始化当前的数据
        reloadTasks();

        // 如果有数据，则隐藏空提示
        updateEmptyState();

        // 开始监听下载进度
        downloadObserver.start();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Undoes the observer start and listener registration made in onAttachedToWindow.
        downloadObserver.stop(); // 停止监听下载进度
        DownloadService.instance().removeObserver(taskListener); // 取消下载回调

        bookList.setBottomProVisible(GONE); // 隐藏滚动进度
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position indexes downloadTasks directly; positions outside the snapshot are ignored.
        if (position < 0 || position >= downloadTasks.size()) {
            return;
        }

        selectedTask = (DownloadTask)downloadTasks.get(position);
        showTaskMenu();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only VISIBLE counts as active; INVISIBLE and GONE both deactivate the observer.
        setActive(visibility == VISIBLE);
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 显示下载选项菜单
     */
    @Override
    public void showTaskMenu() {
        // A running task offers pause and the other listed states offer resume. All listed states also
        // offer delete and retry. No selection, or any other state, shows no menu. The same id
        // list is passed as labels and as values.
        List<Integer> items = new ArrayList<Integer>();
        List<Integer> icons = new ArrayList<Integer>();

        if (selectedTask != null) {
            switch (selectedTask.status) {
                case DownloadTask.STATUS_WAIT: // 等待中
                case DownloadTask.STATUS_RUNNING: // 正在下载
                case DownloadTask.STATUS_PAUSED: // 已暂停
                case DownloadTask.STATUS_FINISHED: // 下载完成
                case DownloadTask.STATUS_FAILED:
                    if (selectedTask.status == DownloadTask.STATUS_RUNNING) {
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
            // A new TaskMenuListener bound to this page is created for each menu shown.
            DialogHelper.showItems(getContext(), R.string.tm_title, items, icons, items, new TaskMenuListener(this));
        }
    }
}
