/*
 * Wraps a pull-to-refresh list in a frame with top and bottom progress bars, and binds rows of
 * ListItem data through a row layout strategy chosen per style. Callers load items with add or
 * initDataModel, then call fill with one of the style constants. fill makes the BookShelfAdapter
 * build the matching strategy, which attaches the adapter to the inner ListView and later inflates
 * and populates each row from getView. The adapter's ListDataModel is the state shared by the
 * view, the adapter and the strategies, and invalidateDataSet refreshes it from any thread by
 * posting to a handler when not on the main looper. Optional helpers size the list to its full
 * content height and turn scroll events into ScrollViewListener callbacks.
 */
package com.torsaza.framework.os.android.ui.uicontrols;

import com.torsaza.framework.hd.os.android.ui.uicontrols.WebImageView;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.listener.ScrollViewListener;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.util.StringUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Inflates its own layout in the constructor, so the child list and progress bars exist before any
 * public method runs. The adapter is created lazily by add or initDataModel, and several methods
 * do nothing while it is null.
 */
public class BookList extends FrameLayout {
    /**
     * Re-notifies the adapter when invalidateDataSet is called off the main thread. It is static
     * and holds BookList only weakly, so a queued message does not keep the view alive, and the
     * message is dropped once the view is collected. It is built with the no-argument Handler
     * constructor, so it runs on the looper of the thread that constructed the BookList.
     */
    private static class AdapterHandler extends Handler {

        private WeakReference<BookList> bookListWeakReference;

        public AdapterHandler(BookList bookList) {
            bookListWeakReference = new WeakReference<>(bookList);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The reference is set in the constructor, but get() can return null at any time after
            // the view has been garbage collected.
            if (bookListWeakReference != null) {
                if (bookListWeakReference.get() != null) {
                    bookListWeakReference.get().notifyAdapter();
                }
            }
        }
    }

    /**
     * Forwards every call to a wrapped strategy and falls back when there is none: init and
     * setItemData do nothing, getItemLayoutId returns 0 and getListView returns null.
     */
    class ProxyStrategy implements IListViewLayoutStrategy {
        public ProxyStrategy(IListViewLayoutStrategy stratery) {
            this.realImpl = stratery;
        }

        IListViewLayoutStrategy realImpl;

        @Override
        public void init(ListView listView, BookShelfAdapter adapter) {
            if (realImpl != null) {
                realImpl.init(listView, adapter);
            }
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            if (realImpl != null) {
                realImpl.setItemData(data, convertView, position);
            }
        }

        @Override
        public int getItemLayoutId(int position) {
            if (realImpl != null) {
                return realImpl.getItemLayoutId(position);
            }

            return 0;
        }

        @Override
        public ListView getListView() {
            if (realImpl != null) {
                return realImpl.getListView();
            }

            return null;
        }
    }

    /**
     * List styles accepted by fill. The values are not contiguous, and BookStoreSytle has no case
     * in the adapter's switch, so passing it leaves the current strategy unchanged.
     */
    public static final int FileExplorerSytle = 2;
    public static final int ProgressSytle = 3;
    public static final int SoftwareSytle = 4;
    public static final int ChapterSytle = 5;
    public static final int AlterDlgSingleSytle = 6;
    public static final int BookStoreSytle = 7;
    public static final int SearchBookSytle = 13;
    public static final int BookmarkSytle = 14;
    public static final int NewChapterSytle = 15;
    /**
     * Outer pull-to-refresh wrapper; the real ListView is reached through getRefreshableView, and
     * most methods below act on that inner view.
     */
    private PullToRefreshListView listView;
    /**
     * Created lazily by add or initDataModel; until then fill, clearAll, disableTurbo and
     * getDataModel do nothing or return defaults.
     */
    private BookShelfAdapter adapter;
    private ProgressBar topPro;
    private ProgressBar bottomPro;

    /**
     * When true, fill resizes the list to the summed height of all its rows instead of letting it
     * scroll by itself.
     */
    private boolean supportScrollView = false;
    private int lastTopItem = -1;
    private int lastBottomItem = -1;

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; ignored when the inflated layout had no topPro view.
     */
    public void setTopProVisible(int visible) {
        if (topPro != null) {
            topPro.setVisibility(visible);
        }
    }

    public void setBottomProVisible(int visible) {
        if (bottomPro != null) {
            bottomPro.setVisibility(visible);
        }
    }

    /**
     * Delegates to the two-argument constructor, so layout inflation and handler creation happen
     * on every construction path.
     */
    public BookList(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshListView getListView() {
        return listView;
    }

    public BookList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs);
        adapterHandler = new AdapterHandler(this);
    }

    public void enableSupportScrollView(boolean enable) {
        supportScrollView = enable;
    }

    /**
     * Negative rows are ignored. setSelection works by adapter position, while getChildAt indexes
     * only the children currently laid out, so focus is requested only when a child exists at that
     * index.
     */
    public void setSelectionItem(int row) {
        if (row < 0) {
            return;
        }
        if (listView != null) {
            listView.getRefreshableView().setSelection(row);
            View childView = listView.getRefreshableView().getChildAt(row);
            if (childView != null) {
                childView.requestFocus();
            }
        }
    }

    /**
     * Reports the first visible adapter position rather than a selected row; 0 when there is no
     * list.
     */
    public int getSelectionItem() {
        if (listView != null) {
            return listView.getRefreshableView().getFirstVisiblePosition();
        }

        return 0;
    }

    /**
     * Appends after the existing children of bl_container. LayoutParams resolves to
     * FrameLayout.LayoutParams because BookList extends FrameLayout, giving full width and content
     * height.
     */
    public void addToListView(View view) {
        ViewGroup theList = (ViewGroup) findViewById(R.id.bl_container);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        theList.addView(view, theList.getChildCount(), layoutParams);
    }

    /**
     * Adds a non-clickable empty text view of the given pixel height as a list footer, so the list
     * ends with blank space after the last row. Footer dividers are turned off so no line is drawn
     * above that gap.
     */
    public void addFooterSpace(int height) {
        if (listView != null) {
            TextView space = new TextView(getContext());
            space.setBackgroundColor(0x00000000);
            space.setHeight(height);
            space.setClickable(false);
            listView.getRefreshableView().addFooterView(space);
            listView.getRefreshableView().setFooterDividersEnabled(false);
        }
    }

    public ViewGroup getADHostContainer() {
        return (ViewGroup) findViewById(R.id.bl_container);
    }

    /**
     * Inflates ctrl_book_list with attachToRoot true, so its views become children of this frame
     * and can be found with findViewById right away.
     */
    private void initUI(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ctrl_book_list, this, true);
        listView = (PullToRefreshListView) findViewById(R.id.bl_list);
        listView.setVerticalFadingEdgeEnabled(false);
        topPro = (ProgressBar) findViewById(R.id.topPro);
        bottomPro = (ProgressBar) findViewById(R.id.bottomPro);
        // Pull gestures are off here; the wrapper acts as a plain list unless a caller changes the
        // mode through getListView.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // 修改滚动条样式
        try {
            // Reaches the private fast-scroller field of AbsListView by reflection and swaps its
            // thumb drawable. Any Error or Exception, for instance when a platform build lacks
            // these fields, is swallowed and the default thumb stays.
            Field f_FastScroller = AbsListView.class.getDeclaredField("mFastScroller");
            f_FastScroller.setAccessible(true);
            // Yields null when no fast scroller exists yet; the later instance field access then
            // throws and ends in the catch.
            Object o_FastScroller = f_FastScroller.get(listView.getRefreshableView());
            Field f_ThumbDrawable = f_FastScroller.getType().getDeclaredField("mThumbDrawable");
            f_ThumbDrawable.setAccessible(true);
            Drawable v_ThumbDrawable = (Drawable) f_ThumbDrawable.get(o_FastScroller);
            f_ThumbDrawable.set(o_FastScroller, getResources().getDrawable(R.drawable.scrollbar_handle_accelerated_anim2));
        } catch (Error e) {

        } catch (Exception e) {

        }
    }

    /**
     * Loads a layout animation resource and plays it once on the wrapper's children.
     */
    public void startLayoutAnimation(int animationId) {
        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(getContext(), animationId);
        listView.setLayoutAnimation(lac);
        listView.startLayoutAnimation();
    }

    /**
     * Inverted flag: disableTurbo(true) makes getView inflate a new row view on every call instead
     * of reusing convertView.
     */
    public void disableTurbo(boolean val) {
        if (adapter != null) {
            adapter.enableTurbo = !val;
        }
    }

    public void clearAll() {
        clearAll(false);
    }

    /**
     * Empties the data model and drops the layout strategy, so fill must be called again before
     * rows can be drawn.
     */
    public void clearAll(boolean isClearTask) {
        if (adapter != null) {
            adapter.clearAll(isClearTask);
        }
    }

    /**
     * Returns null for indexes outside 0..size-1; with three items, index 3 or -1 yields null.
     */
    public ListItem getListItem(int index) {
        if (index < 0 || index >= adapter.dataModel.size()) {
            return null;
        }
        return adapter.dataModel.get(index);
    }

    public int getListItemCount() {
        if (adapter == null) return 0;
        return adapter.dataModel.size();
    }

    public ListDataModel getDataModel() {
        if (adapter == null) return null;
        return adapter.dataModel;
    }

    /**
     * Out-of-range indexes and null items are ignored; otherwise the entry is replaced in place
     * and the list redraws.
     */
    public void updateListItem(int index, ListItem item) {
        if (index < 0 || index >= adapter.dataModel.size() || item == null) {
            return;
        }
        adapter.dataModel.set(index, item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends straight to the model without notifying the adapter, so new rows appear only after
     * fill or invalidateDataSet.
     */
    public void add(ListItem item) {
        if (adapter == null) {
            adapter = new BookShelfAdapter();
        }
        adapter.dataModel.add(item);
    }

    /**
     * Picks the row strategy for listStyle and attaches the adapter to the inner ListView. It must
     * follow add or initDataModel, since it does nothing while no adapter exists.
     */
    public void fill(int listStyle) {
        if (adapter == null) {
            return;
        }
        adapter.fill(listView.getRefreshableView(), listStyle);
        // Height is fixed after the strategy is attached, because setListViewHeightBasedOnChildren
        // reads the adapter back from the list view.
        if (supportScrollView) {
            setListViewHeightBasedOnChildren();
        }
    }

    /**
     * The adapter keeps the caller's model object itself, so later changes the caller makes to it
     * show up after a refresh.
     */
    public void initDataModel(ListDataModel dataModel) {
        if (adapter == null) {
            adapter = new BookShelfAdapter();
        }
        adapter.initDataModel(dataModel);
    }

    private AdapterHandler adapterHandler;

    /**
     * Sends both notifications: notifyDataSetChanged asks for the current rows to be redrawn, and
     * notifyDataSetInvalidated tells observers the data set is no longer valid.
     */
    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Adapter notifications must run on the UI thread. On the main looper this refreshes at once.
     * From another thread it sends an empty message that AdapterHandler turns into the same
     * notifyAdapter call, and the message code 1 is never inspected.
     */
    public void invalidateDataSet() {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            notifyAdapter();
        } else {
            adapterHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Contract between BookShelfAdapter and a row layout: init binds the list and the adapter,
     * getItemLayoutId names the layout to inflate for a position, and setItemData fills an
     * inflated or recycled row.
     */
    public interface IListViewLayoutStrategy {
        void init(ListView listView, BookShelfAdapter adapter);

        void setItemData(ListItem data, View convertView, int position);

        int getItemLayoutId(int position);

        ListView getListView();
    }

    /**
     * A non-static inner class, so subclasses can call the enclosing BookList's getContext. Each
     * subclass passes one layout id, which is returned for every position.
     */
    public abstract class ListViewLayoutStrategyBase implements IListViewLayoutStrategy {
        protected int layoutId;
        protected ListView listView;
        protected BookShelfAdapter adapter;

        protected ListViewLayoutStrategyBase(int layoutId) {
            this.layoutId = layoutId;
        }

        protected void setTitle(TextView title, ListItem item) {

        }

        /**
         * Setting the adapter here is what makes fill take effect, because the ListView then
         * starts pulling rows from BookShelfAdapter.
         */
        @Override
        public void init(ListView listView, BookShelfAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
            this.listView.setAdapter(this.adapter);
        }

        // 父类的方法不必被子类复写
        @Override
        public void setItemData(ListItem data, View convertView, int position) {

        }

        @Override
        public int getItemLayoutId(int position) {
            return layoutId;
        }

        @Override
        public ListView getListView() {
            return listView;
        }

        /**
         * Shared binder that fills only the holder fields a subclass looked up, so views it left
         * null are skipped. Spanned text wins over plain text for title, detail and demo, and the
         * percent view is never written here.
         */
        protected final void fill(ViewHolder holder, ListItem data) {
            if (holder.cover != null) {
                // A cover URL takes priority over a drawable and requires the cover view to be a
                // WebImageView. The size passed is 160 on tablets and 320 elsewhere.
                if (data.coverUrl != null) {
                    int size = AndroidHardware.isTabletDevice(getContext()) ? 160 : 320;
                    ((WebImageView) holder.cover).setImageUrl(data.coverUrl, size);
                } else {
                    holder.cover.setImageDrawable(data.cover);
                }
            }
            if (holder.bookmark != null) {
                holder.bookmark.setVisibility(data.showBm ? View.VISIBLE : View.GONE);
            }
            if (holder.title != null) {
                if (data.spanTitle != null) {
                    holder.title.setText(data.spanTitle);
                } else {
                    holder.title.setText(data.title);
                }
            }
            if (holder.detail != null) {
                if (data.spanDetail != null) {
                    holder.detail.setText(data.spanDetail);
                } else {
                    holder.detail.setText(data.detail);
                }
            }
            if (holder.demo != null) {
                if (data.spanDemo != null) {
                    holder.demo.setText(data.spanDemo);
                } else {
                    holder.demo.setText(data.demo);
                }
            }
            if (holder.progress != null) {
                holder.progress.setProgress(data.percent);
            }
        }

        /**
         * Cached on each row view through setTag, so findViewById runs only on the first bind of a
         * row.
         */
        class ViewHolder {
            public ImageView cover;
            public View bookmark;
            public TextView title;
            public TextView detail;
            public TextView demo;
            public TextView percent;
            public ProgressBar progress;
        }
    }

    /**
     * Rows with a title and an optional demo line. showBm switches each text between two fixed
     * colors, applied only when that text has no spanned version.
     */
    private class NewChapterListViewLayoutStrategy extends ListViewLayoutStrategyBase {
        public NewChapterListViewLayoutStrategy() {
            super(R.layout.ctrl_new_chapter_list_item);
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            // A null tag marks a freshly inflated row; recycled rows already carry their holder.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.demo = (TextView) convertView.findViewById(R.id.demo);
                convertView.setTag(holder);
            }

            if (holder.title != null) {
                if (data.spanTitle != null) {
                    holder.title.setText(data.spanTitle);
                } else {
                    holder.title.setText(data.title);
                    if (data.showBm) {
                        // 这里已上颜色写死
                        holder.title.setTextColor(0xFF56768F);
                    } else {
                        holder.title.setTextColor(0xFF999999);
                    }
                }
            }

            if (holder.demo != null) {
                if (data.spanDemo != null) {
                    holder.demo.setText(data.spanDemo);
                    holder.demo.setVisibility(View.VISIBLE);
                } else {
                    // An empty demo hides the line entirely instead of leaving a blank gap.
                    if (StringUtil.isEmpty(data.demo)) {
                        holder.demo.setVisibility(View.GONE);
                    } else {
                        holder.demo.setText(data.demo);
                        holder.demo.setVisibility(View.VISIBLE);
                    }

                    if (data.showBm) {
                        // 这里已上颜色写死
                        holder.demo.setTextColor(0xFF56768F);
                    } else {
                        holder.demo.setTextColor(0xFF999999);
                    }
                }
            }
        }
    }

    // 书签列表
    private class BookmarkListViewLayoutStrategy extends ListViewLayoutStrategyBase {
        /**
         * Rows show title, detail and, in the percent view, the item's demo text, without using
         * the shared fill.
         */
        public BookmarkListViewLayoutStrategy() {
            super(R.layout.ctrl_bookmark_list_item);
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.percent = (TextView) convertView.findViewById(R.id.percent);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                convertView.setTag(holder);
            }

            if (holder.title != null)
                holder.title.setText(data.title);

            // The percent view is fed from demo, so callers put this row's percent text in that
            // field.
            if (holder.percent != null)
                holder.percent.setText(data.demo);

            if (holder.detail != null)
                holder.detail.setText(data.detail);
        }
    }

    /**
     * List with a checkbox image per row, where showBm acts as the checked state.
     */
    private class AlterDlgSingleListViewLayoutStrategy extends ListViewLayoutStrategyBase {
        public AlterDlgSingleListViewLayoutStrategy() {
            super(R.layout.ctrl_dlg_list_item);
        }

        @Override
        public void init(ListView listView, BookShelfAdapter adapter) {
            super.init(listView, adapter);
            // Clears the list background and the cache color hint, so the container's background
            // shows through the list.
            listView.setBackgroundDrawable(null);
            listView.setCacheColorHint(0x00000000);
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.bookmark = convertView.findViewById(R.id.bookmark);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }

            fill(holder, data);
            // Forced visible after fill, which hides it when showBm is false. showBm then selects
            // the on or off checkbox image, and the cast requires the bookmark view to be an
            // ImageView.
            holder.bookmark.setVisibility(View.VISIBLE);
            ((ImageView) holder.bookmark).setImageResource(data.showBm ? R.drawable.icon_checkbox_on : R.drawable.icon_checkbox_off);
        }
    }

    private class FileListViewLayoutStrategy extends ListViewLayoutStrategyBase {
        public FileListViewLayoutStrategy() {
            super(R.layout.ctrl_file_list_item);
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.bookmark = convertView.findViewById(R.id.bookmark);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                holder.demo = (TextView) convertView.findViewById(R.id.demo);
                convertView.setTag(holder);
            }

            fill(holder, data);

            // The whole detail panel is collapsed only when both texts are null; an empty string
            // still counts as present.
            if (data.detail == null && data.demo == null) {
                convertView.findViewById(R.id.detail_panel).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.detail_panel).setVisibility(View.VISIBLE);
            }
        }
    }

    private class SearchBookListViewLayoutStrategy extends ListViewLayoutStrategyBase {
        public SearchBookListViewLayoutStrategy() {
            super(R.layout.ctrl_search_book_list_item);
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                holder.demo = (TextView) convertView.findViewById(R.id.demo);
                convertView.setTag(holder);
            }

            fill(holder, data);
        }
    }

    /**
     * Binds without a ViewHolder: the row tag is set to the item's own tag and each view is found
     * again on every bind. Null fields are skipped, so a reused row keeps the previous item's
     * value for them.
     */
    private class SoftwareListViewLayoutStrategy extends ListViewLayoutStrategyBase {
        public SoftwareListViewLayoutStrategy() {
            this(R.layout.ctrl_software_list_item);
        }

        public SoftwareListViewLayoutStrategy(int layoutId) {
            super(layoutId);
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            convertView.setTag(data.tag);
            if (data.cover != null) {
                ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
                cover.setImageDrawable(data.cover);
            }
            if (data.title != null) {
                TextView title = (TextView) convertView.findViewById(R.id.title);
                // Forces the title onto one line.
                title.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                title.setText(data.title);
            }
            if (data.detail != null) {
                TextView detail = (TextView) convertView.findViewById(R.id.detail);
                detail.setText(data.detail);
            }
            if (data.demo != null) {
                TextView desc = (TextView) convertView.findViewById(R.id.demo);
                desc.setText(data.demo);
            }
        }
    }

    private class ChapterListViewLayoutStrategy extends ListViewLayoutStrategyBase {
        public ChapterListViewLayoutStrategy() {
            super(R.layout.ctrl_chapter_list_item);
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.bookmark = convertView.findViewById(R.id.bookmark);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.demo = (TextView) convertView.findViewById(R.id.demo);
                convertView.setTag(holder);
            }

            fill(holder, data);
            // INVISIBLE rather than GONE keeps the cover's space, so titles stay aligned whether
            // or not the cover shows.
            holder.cover.setVisibility(data.showBm ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Rows that also set a progress bar from the item's percent through the shared fill.
     */
    private class ProgressListViewLayoutStrategy extends ListViewLayoutStrategyBase {
        public ProgressListViewLayoutStrategy() {
            super(R.layout.ctrl_download_list_item);
        }

        @Override
        public void setItemData(ListItem data, View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.cover);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                holder.demo = (TextView) convertView.findViewById(R.id.demo);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            }

            fill(holder, data);
        }
    }

    /**
     * Adapter whose rows come from dataModel and whose look comes from stratery. It is an inner
     * class so it can use BookList's context and inner list.
     */
    public class BookShelfAdapter extends BaseAdapter {
        ListDataModel dataModel;
        /**
         * When false, getView ignores convertView and inflates every row.
         */
        boolean enableTurbo;
        IListViewLayoutStrategy stratery;
        private LayoutInflater inflater;

        public BookShelfAdapter() {
            dataModel = new ListDataModel();
            enableTurbo = true;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return dataModel != null ? dataModel.size() : 0;
        }

        /**
         * Returns the position itself, not the ListItem; use getListItem for the data.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when allowed, otherwise inflates the strategy's layout with no
         * parent, then lets the strategy bind the item. fill must have set stratery first.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (dataModel != null) {
                // 数据
                ListItem data = dataModel.get(position);
                View view = convertView;

                // With a null parent, the layout params of the row's XML root are not applied at
                // inflation.
                if (view == null || !enableTurbo) {
                    int layoutId = stratery.getItemLayoutId(position);
                    view = inflater.inflate(layoutId, null);
                }

                stratery.setItemData(data, view, position);
                return view;
            }

            return convertView;
        }

        public void clearAll(boolean isClearTask) {
            if (dataModel != null) {
                dataModel.clear();
            }
            stratery = null;
            notifyDataSetChanged();
        }

        public void initDataModel(ListDataModel models) {
            dataModel = models;
            notifyDataSetChanged();
        }

        public void add(ListItem item) {
            if (item != null && dataModel != null) {
                dataModel.add(item);
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces the strategy for known styles. An unknown style such as BookStoreSytle keeps
         * the previous one, and if that is null nothing is attached. init always receives the
         * enclosing BookList's inner list.
         */
        public void fill(ListView listView, int listStyle) {
            switch (listStyle) {
                case ProgressSytle: {
                    stratery = new ProgressListViewLayoutStrategy();
                }
                break;
                case FileExplorerSytle: {
                    stratery = new FileListViewLayoutStrategy();
                }
                break;
                case SoftwareSytle: {
                    stratery = new SoftwareListViewLayoutStrategy();
                }
                break;
                case ChapterSytle: {
                    stratery = new ChapterListViewLayoutStrategy();
                }
                break;
                case AlterDlgSingleSytle:
                    stratery = new AlterDlgSingleListViewLayoutStrategy();
                    break;
                case SearchBookSytle:
                    stratery = new SearchBookListViewLayoutStrategy();
                    break;

                case BookmarkSytle:
                    stratery = new BookmarkListViewLayoutStrategy();
                    break;

                case NewChapterSytle:
                    stratery = new NewChapterListViewLayoutStrategy();
                    break;

                default:
            }
            if (stratery != null) {
                stratery.init(BookList.this.listView.getRefreshableView(), this);
            }
        }
    }

    /**
     * Measures every row with an unspecified size and sums the heights plus the dividers between
     * rows. For 3 rows of 100 px with a 2 px divider the height is 300 + 2 × 2 = 304. Each row is
     * built fresh through getView with no convertView.
     */
    public void setListViewHeightBasedOnChildren() {
        ListAdapter listAdapter = getListView().getRefreshableView().getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Max guards the empty case: with zero rows the divider count is 0 instead of -1.
        int pullRefreshHeight = Math.max(0, listAdapter.getCount() - 1) * listView.getRefreshableView().getDividerHeight();
        params.height = totalHeight + pullRefreshHeight;
        listView.getRefreshableView().setLayoutParams(params);
    }

    /**
     * Kept across listener installs and compared with firstVisibleItem to tell the scroll
     * direction.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
    /**
     * True only while a finger drags the list; fling and idle clear it, so onScroll reports
     * direction only for touch scrolling.
     */
    private boolean scrollFlag = false;// 标记是否滑动

    /**
     * Replaces any earlier scroll listener on the inner list, and reports list ends and drag
     * direction to the ScrollViewListener.
     */
    public void setScrollEventListener(final ScrollViewListener listener) {
        if (listView == null) {
            return;
        }
        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // At rest, reaching the last item and reaching the first item each fire
                        // scrollCurrentPosition(0); a list whose items all fit triggers both
                        // calls.
                        if (listView.getRefreshableView().getLastVisiblePosition() == listView.getRefreshableView().getCount() - 1) {
                            // 加载更多功能的代码
                            if (listener != null) {
                                listener.scrollCurrentPosition(0);
                            }
                        }
                        if (listView.getRefreshableView().getFirstVisiblePosition() == 0) {
                            // 加载更多功能的代码
                            if (listener != null) {
                                listener.scrollCurrentPosition(0);
                            }
                        }
                        scrollFlag = false;
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollFlag) {
                    // Example: if the first visible item was 4 and is now 5, scrollButtomPosition
                    // fires and 5 is recorded; if it is now 3, scrollTopPosition fires. Equal
                    // positions return early without updating the record.
                    if (firstVisibleItem > lastVisibleItemPosition) {// 大于0，说明有item滚出ListView，ListView向上滚,所以位置向下移动
                        // scrollDown
                        if (listener != null) {
                            listener.scrollButtomPosition();
                        }
                    } else if (firstVisibleItem < lastVisibleItemPosition) {// 小于0，说明有item滚出ListView，ListView向下滚,所以位置向上移动
                        // scrollUp
                        if (listener != null) {
                            listener.scrollTopPosition();
                        }
                    } else {// 等于0，说明没有item滚出ListView，没有移动
                        return;
                    }

                    lastVisibleItemPosition = firstVisibleItem;// 记录位置
                }
            }
        });

    }
}
