/*
 * Shows the table of contents of a local book as a list, highlights the entry that holds the
 * current reading position, and returns the tapped entry to the caller. setInputParam must be
 * called after construction: it stores the bookmarks and position, loadDatas picks the highlighted
 * row and binds MyAdapter, and setTitle fills in the count and the drop list of generation modes.
 * Picking a mode from that list runs onMenuCmd, which searches the book for chapter titles on a
 * background thread. The result goes to handler, which swaps mBms and reloads. mBms, selIndex and
 * selBmc are shared by the adapter, the handler and setResult.
 */
package com.torsaza.framework.os.android.ui.page.chapterpage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.ValueUtil;

import java.util.ArrayList;

public class NewLocalChapterPage extends NewChapterPage {

    protected ArrayList<BookmarkWithContent> mBms;//当前目录
    /**
     * Starts true, so onMenuCmd ignores generation requests until setInputParam passes false.
     */
    protected boolean isReadOnly = true;
    protected String file;
    protected String fileFullPath;
    /**
     * While this is negative, loadDatas matches no row and none is highlighted.
     */
    protected long curReadPos = -1;//当前阅读的位置
    /**
     * Set by onItemClick and read by setResult; null means nothing was chosen.
     */
    protected BookmarkWithContent selBmc;//当前选中的
    protected ProgressDialog msgDlg;
    private MyAdapter adapter;
    protected ProgressDialog msgDlg2;
    private int chapCount;
    private ArrayList<String> chapterList;
    /**
     * The order here is the drop-list order: onChapterSelect maps a list position back to one of
     * these ids, and onMenuCmd switches on the id.
     */
    private int[] chapterUtils = {R.string.chapter_dlg_menu_item_gen_by_volume,
            R.string.chapter_dlg_menu_item_gen_by_chapter,
            R.string.chapter_dlg_menu_item_gen_by_section,
            R.string.chapter_dlg_menu_item_gen_by_part,
            R.string.chapter_dlg_menu_item_gen_by_jie};
    /**
     * This stays -1 until loadDatas finds a match. It is reset only when the chapters are rebuilt,
     * so a later setInputParam with no match keeps the old value.
     */
    private int selIndex = -1;//当前阅读位置所在的那项
    private Activity mActivity;
    public NewLocalChapterPage(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    /**
     * The super constructor has already run initUI. loadDatas and setTitle then read the new bms
     * and curPos.
     */
    public void setInputParam(ArrayList<BookmarkWithContent> bms, boolean isReadOnly, long curPos, String file, String path) {
        this.mBms = bms;
        this.isReadOnly = isReadOnly;
        this.file = file;
        fileFullPath = path;
        curReadPos = curPos;
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadDatas();
        setTitle();
    }

    @Override
    public void loadDatas() {
        // Rebuilt on every call from the five string ids in chapterUtils, in the same order.
        chapterList = new ArrayList<String>();
        for (int i = 0; i < chapterUtils.length; i++) {
            chapterList.add(mActivity.getResources().getString(chapterUtils[i]) + "");
        }
        if (mBms != null) {
            // The scan expects mBms ordered by txtPos. Entry i is chosen when its txtPos is at
            // most curReadPos and the next entry's txtPos is greater, or when it is the last
            // entry. Example with txtPos 0, 500, 1200: curReadPos 800 skips i=0 (the next txtPos,
            // 500, is not above 800) and picks i=1; curReadPos 1500 reaches i=2 with no next entry
            // and picks 2.
            for (int i = 0; i < mBms.size(); i++) {
                BookmarkWithContent item = mBms.get(i);
                // With a negative curReadPos, or an ordered list whose first txtPos already
                // exceeds it, nothing matches and selIndex keeps its value.
                if (curReadPos >= 0) {
                    if (item.txtPos <= curReadPos) {
                        BookmarkWithContent nextItem = null;
                        int nextPos = i + 1;
                        if (nextPos < mBms.size()) {
                            nextItem = mBms.get(nextPos);
                        }
                        if (nextItem != null && nextItem.txtPos > curReadPos) {
                            selIndex = i;
                            break;
                        } else if (nextItem == null) {
                            selIndex = mBms.size() - 1;
                            break;
                        }
                    }
                }
            }
        }
        setAdapter();
    }

    protected void setAdapter() {
        // The adapter reads mBms directly, so later calls only need to tell it the contents
        // changed.
        if (adapter == null) {
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
        // selIndex is passed as is, including -1 when no row matched.
        setSelectionItem(selIndex);
    }

    protected void setTitle() {
        setChapterCount();
        String label = "";
        // Hands the generation-mode labels to the drop list whose choices arrive in
        // onChapterSelect.
        setDropListData(chapterList, label, -1, true);
    }

    private void setChapterCount() {
        String base = mActivity.getString(R.string.chapter_dlg_title);
        // When ValueUtil.isListNotEmpty rejects mBms, chapCount keeps its previous value, which
        // starts at 0.
        if (ValueUtil.isListNotEmpty(mBms))
            chapCount = mBms.size();
        // The title resource is a format string that receives the count.
        setChapterCount(String.format(base, chapCount));
    }

    public void onMenuCmd(int op) {
        // Read-only books never regenerate chapters.
        if (isReadOnly)
            return;
        // 章节标题后缀字符：卷、章、回、集、节
        int tocType;
        switch (op) {
            case R.string.chapter_dlg_menu_item_gen_by_volume:
                tocType = '\u5377';
                break;
            case R.string.chapter_dlg_menu_item_gen_by_chapter:
                tocType = '\u7ae0';
                break;
            case R.string.chapter_dlg_menu_item_gen_by_section:
                tocType = '\u56de';
                break;
            case R.string.chapter_dlg_menu_item_gen_by_part:
                tocType = '\u96c6';
                break;
            case R.string.chapter_dlg_menu_item_gen_by_jie:
                tocType = '\u8282';
                break;
            default:
                // Any other id returns here, before the progress dialog is shown, so no dialog is
                // left open.
                return;
        }
        // Shown before the thread starts; handler dismisses it when the result arrives.
        msgDlg = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.tips_wait_for_generate_chapter), true, false);
        // Copied to a final local so the anonymous thread can read it.
        final int postFix = tocType;
        // Chapter search runs off the UI thread. It hands the new list to handler (1 = success,
        // 0 = failure), which replaces mBms and redraws the list.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 前缀字符“第”
                    ArrayList<BookmarkWithContent> bms = (ArrayList<BookmarkWithContent>) KJViewer.findAllChapter(StorageService.instance(), file, '\u7b2c', (char) postFix);
                    // When a document is open, the new list is stored on it and saved before the
                    // UI is told.
                    if (ApplicationInfo.doc != null) {
                        ApplicationInfo.doc.setChapters(bms);
                        ApplicationInfo.doc.saveChapters();
                    }
                    handler.obtainMessage(1, bms).sendToTarget();
                } catch (Throwable err) {
                    // Throwable is caught, so any failure, errors included, still posts message 0
                    // and the dialog gets dismissed.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }


    /** 章节生成结束后刷新章节列表，失败时提示 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped, leaving the dialog
            // and list untouched.
            if (mActivity != null && !mActivity.isFinishing()) {
                if (msgDlg != null && msgDlg.isShowing())
                    msgDlg.dismiss();
                if (msg.what == 1)
                    mBms = (ArrayList<BookmarkWithContent>) msg.obj;
                // selIndex is reset so that loadDatas searches the new list. On failure mBms stays
                // unchanged, but the count and list are still refreshed.
                selIndex = -1;
                setChapterCount();
                loadDatas();
                if(msg.what == 0)
                    ToastHelper.show(mActivity, R.string.tips_generate_chapter_failed);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows of the pull-to-refresh list shift adapter positions by one, so the position
        // is moved back to index mBms.
        if (listView.getRefreshableView().getHeaderViewsCount() > 0 && position > 0) {
            position--;
        }
        if (position >= 0 && mBms != null) {
            selBmc = mBms.get(position);
            // The listener is told only when a bookmark was picked; setResult then reports it.
            if (chapterListener != null)
                chapterListener.onFinish();
        }
    }


    @Override
    public void onChapterSelect(int pos) {
        // pos indexes the drop list built from chapterUtils, so it must be between 0 and 4.
        onMenuCmd(chapterUtils[pos]);
    }

    /**
     * Binds the rows of mBms and highlights the row at selIndex.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mBms == null)
                return 0;
            return mBms.size();
        }

        @Override
        public Object getItem(int position) {
            if (mBms != null && mBms.size() > position)
                return mBms.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each view is inflated once and its child views are cached in a ViewHolder tag for
            // reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.chapter_page_new_item, parent, false);
                holder.tv1 = (TextView) convertView.findViewById(R.id.tv_chapter_name);
                holder.tv2 = (TextView) convertView.findViewById(R.id.tv_chapter_state);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String content = mBms.get(position).content.toString();
            // Both branches set the color and the background, since a recycled view may still
            // carry the other state.
            if(position == selIndex) {
                holder.tv1.setText(Html.fromHtml("<font color=#56768F>" + content + "</font>"));
                holder.layout.setBackgroundResource(R.color.chapter_light_background);
            }else {
                holder.tv1.setText(Html.fromHtml("<font color=#999999>" + content + "</font>"));
                holder.layout.setBackgroundResource(R.drawable.chapter_page_new_item_selector);
            }
            return convertView;
        }
    }

    public static class ViewHolder {
        TextView tv1;//章节名
        TextView tv2;//章节状态
        LinearLayout layout;//整个条目的背景
    }

    @Override
    public int setResult(Bundle extras) {
        // Returns -1, the value of Activity.RESULT_OK, with the chosen bookmark under OP_CHOOSE,
        // or 0 with no extras when nothing was tapped.
        int ret = 0;
        if (selBmc != null) {
            extras.putSerializable("OP_CHOOSE", selBmc);
            ret = -1;
        }
        return ret;
    }
}
