/*
 * Binds a list of ListItem entries to either list rows or grid cells for a bookshelf screen. It
 * can show an advert header at position 0, and on a bookshelf it appends an add-file footer item
 * to the data. getView builds a view through getMiddleView, getFooterView or getHeaderView, or
 * re-binds a recycled one. Each holder records the mode it was inflated in, so switching modes
 * with setIsList forces a rebuild. Book views get a label from the item's type bits, then local or
 * cloud status text, download progress from ChapterDownloadUtil, and the cover. A listener and
 * user info are kept in static fields that refreshVip pushes out.
 */
package com.torsaza.framework.os.android.ui.uicontrols.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaza.framework.advert.AdverInfoManager;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.os.android.listener.UIListener;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.UserProfileManageService;
import com.torsaza.framework.os.android.model.domain.AdvertImg;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.util.ChapterDownloadUtil;
import com.torsaza.framework.os.android.net.util.DownStepInfo;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WebImageView;
import com.torsaza.framework.os.android.ui.view.RoundImageViewByXfermode;
import com.torsaza.framework.os.android.util.DensityUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.util.List;

/**
 * isList is read on every bind, so changing it between binds changes how later views are built.
 * isBookShelf is read only by setDatas and getItemViewType.
 */
@SuppressLint("HandlerLeak")
public class AllBookShelfAdapter extends BaseAdapter {

    /**
     * 隐藏
     */
    private final static int GONE_FLAG = 3;
    /**
     * 离线
     */
    private final static int OFFLINE_FLAG = 1;
    /**
     * 本地
     */
    private final static int LOCAL_FLAG = 2;
    /**
     * 第三方
     */
    private final static int THIRD_PATRT_FLAG = 4;
    /**
     * 推荐
     */
    private final static int RECOMMEND_FLAG = 5;
    /**
     * 黄点
     */
    private final static int YELLOW_FLAG = 0;


    /**
     * 布局类型：0为广告头部，1为footerview布局，2为正常item
     */
    protected static final int LISTVIEW_MIDDLE_LAYOUT = 2;
    /**
     * getView does not use these numbers. It dispatches on ListItem.itemType, where 0 means a book
     * view, 1 the footer, and any other value the header.
     */
    private static final int LISTVIEW_HEADER_LAYOUT = 0;
    private static final int LISTVIEW_FOOTER_LAYOUT = 1;

    protected List<ListItem> mDatas;
    /**
     * Holds the holder of the book view most recently built by getMiddleView. Recycled views
     * re-bound in getView do not update it.
     */
    protected ViewHolder viewHolder;
    private Context mContext;
    public boolean isList;
    public boolean isBookShelf;
    private LayoutInflater mInflater;
    /**
     * Cover width in dp for list rows. adjustImgViewWH converts it to pixels and multiplies it by
     * LIST_ITEM_IMG_W_H_RATIO to get the height.
     */
    private static float LIST_ITEM_IMG_DPVALUE = 63.333332f;
    private static float LIST_ITEM_IMG_W_H_RATIO = 1.35f;
    private final int list_local_head_normal = R.layout.ctrl_bookshelf_list_item_header_view_v5;
    private final int list_book_item_normal = R.layout.ctrl_bookshelf_list_item_v5;
    private final int list_foot_normal = R.layout.ctrl_bookshelf_cloud_foot_item;
    private final int grid_book_item = R.layout.ctrl_bookshelf_grid_item_v5_xlarge;
    private final int grid_foot_normal = R.layout.ctrl_bookshelf_grid_foot_item_v5;
    private final int grid_foot_xlarge = R.layout.ctrl_bookshelf_grid_foot_item_v5_large;

    /**
     * Screen width in pixels, read once in the constructor. getFooterView uses it to choose
     * between the two grid footer layouts.
     */
    private int widthPixels;
    /**
     * Created lazily by updateUserInfoStatus and reused on later calls, so the same listener
     * object is registered each time.
     */
    UserProfileManageService.ProfileChangedListener mProfileChangedListener = null;
    /**
     * advert is reassigned by initalLocalHeader from the first data item's tag on every header
     * bind.
     */
    private AdvertInfo gdt, advert, baidu;

    public AllBookShelfAdapter(Context context, List<ListItem> datas, boolean isList, boolean isBook) {
        mContext = context;
        this.isList = isList;
        isBookShelf = isBook;
        // setDatas reads isBookShelf, so that flag has to be assigned before this call.
        setDatas(datas);
        mInflater = LayoutInflater.from(mContext);
        widthPixels = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Keeps the caller's list itself, so on a bookshelf the footer is added to the caller's own
     * list. A null list throws here when isBookShelf is set. percent 1000 marks the footer: if the
     * last item already carries it, nothing is added, so calling this twice with the same list
     * still leaves one footer. Example: three books, the last with percent 0, become four items
     * with the footer at index 3.
     */
    public void setDatas(List<ListItem> datas) {
        this.mDatas = datas;
        if (isBookShelf) {
            ListItem footer = new ListItem();
            footer.itemType = 1;
            footer.percent = 1000;
            if (this.mDatas.size() > 0) {
                if (mDatas.get(mDatas.size() - 1).percent != 1000) {
                    this.mDatas.add(footer);
                }
            } else {
                this.mDatas.add(footer);
            }

        }
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        return mDatas != null && mDatas.size() > position ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 返回列表项布局类型
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 counts as a header only when there are at least two items and
        // AdverInfoManager reports view type 1. A single-item list falls through to the footer
        // test, so an empty bookshelf's lone footer is still reported as a footer. A footer must
        // be on a bookshelf, at the last index, with percent 1000, which matches what setDatas
        // appends.
        if (position == 0 && mDatas.size() > 1) {
            if (AdverInfoManager.getInstance().getItemViewType() == 1) {
                return LISTVIEW_HEADER_LAYOUT;
            } else {
                return LISTVIEW_MIDDLE_LAYOUT;
            }
        } else if (!isBookShelf || (position != mDatas.size() - 1 || mDatas.get(position).percent != 1000)) {
            return LISTVIEW_MIDDLE_LAYOUT;
        } else
            //添加文件按钮
            return LISTVIEW_FOOTER_LAYOUT;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three distinct values getItemViewType returns, so ListView keeps a
        // separate recycle pool for each.
        return 3;
    }

    /**
     * 获得广告头部View
     */
    private View getHeaderView(ViewGroup parent) {
        // List mode inflates the advert header layout with a description and a rounded image. Grid
        // mode reuses the book grid cell layout, so the advert looks like a book cover with a
        // status icon. description and advertImg stay null in grid mode, and gridImg and ivStatus
        // stay null in list mode.
        HeaderHolder headerHolder = new HeaderHolder();
        View itemView = null;
        headerHolder.isList = isList;
        if (headerHolder.isList) {
            itemView = mInflater.inflate(list_local_head_normal, parent, false);
            headerHolder.rlayout = (RelativeLayout) itemView.findViewById(R.id.rlAdvert);
            headerHolder.title = (TextView) itemView.findViewById(R.id.tv_title);
            headerHolder.description = (TextView) itemView.findViewById(R.id.tv_desc);
            headerHolder.advertImg = (RoundImageViewByXfermode) itemView.findViewById(R.id.advert_view);
            headerHolder.headPBar = (ProgressBar) itemView.findViewById(R.id.progressbar_head);
        } else {
            itemView = mInflater.inflate(grid_book_item, parent, false);
            headerHolder.rlayout = (RelativeLayout) itemView.findViewById(R.id.rlAdvert);
            headerHolder.gridImg = (WebImageView) itemView.findViewById(R.id.img);
            headerHolder.title = (TextView) itemView.findViewById(R.id.text);
            headerHolder.ivStatus = (ImageView) itemView.findViewById(R.id.btn_update);
            headerHolder.headPBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
        setHeaderData(headerHolder);
        itemView.setTag(headerHolder);
        return itemView;
    }


    private void setHeaderData(HeaderHolder headerHolder) {
        // initalLocalHeader fills the texts and the image from the AdvertInfo held in the first
        // data item's tag.
        ListItem headerListItem = AdverInfoManager.getInstance().addAdvert();
        initalLocalHeader(headerHolder, headerListItem);
        // Shows an apk download in progress, looked up under the key "apk", on the header bar.
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        DownStepInfo downLoadingInfo = ChapterDownloadUtil.getDownLoadingInfo("apk");
        if (downLoadingInfo != null) {
            headerHolder.headPBar.setVisibility(View.VISIBLE);
            headerHolder.headPBar.setMax(downLoadingInfo.maxProgress);
            headerHolder.headPBar.setProgress(downLoadingInfo.progress);
        } else {
            headerHolder.headPBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * isList records the mode the view was inflated in. getView compares it with the adapter's
     * current mode to decide whether a recycled header can be reused.
     */
    public static class HeaderHolder {
        public boolean isList;
        public RelativeLayout rlayout;
        public TextView title;
        public TextView description;
        public RoundImageViewByXfermode advertImg;
        public WebImageView gridImg;
        public ProgressBar headPBar;
        public ProgressBar gridHeadPBar;
        public ImageView ivStatus;
    }

    /**
     * 获得每一本书的图书View
     */
    protected View getMiddleView(ViewGroup parent, ListItem data) {
        // Fills a fresh holder through the mode's own setter, so its isList matches the inflated
        // layout. The item is bound right away, so a new view needs no further bind in getView.
        ViewHolder viewHolder = new ViewHolder();
        View itemView = null;
        if (isList) {
            itemView = mInflater.inflate(list_book_item_normal, parent, false);
            viewHolder.setList((WebImageView) itemView.findViewById(R.id.img), (TextView) itemView.findViewById(R.id.tv_title), (TextView) itemView.findViewById(R.id.tv_desc), (TextView) itemView.findViewById(R.id.tv_status), (TextView) itemView.findViewById(R.id.tv_update_type),
                    (ProgressBar) itemView.findViewById(R.id.progressbar), (TextView) itemView.findViewById(R.id.tv_book_type), (CheckBox) itemView.findViewById(R.id.seleter));
            viewHolder.bg = (ImageView) itemView.findViewById(R.id.book_cover);
        } else {
            itemView = mInflater.inflate(grid_book_item, parent, false);
            viewHolder.setGrid((WebImageView) itemView.findViewById(R.id.img), (TextView) itemView.findViewById(R.id.text), (ImageView) itemView.findViewById(R.id.btn_update),
                    (ProgressBar) itemView.findViewById(R.id.progressbar), (ImageView) itemView.findViewById(R.id.newState), (TextView) itemView.findViewById(R.id.tv_status),
                    (TextView) itemView.findViewById(R.id.tv_book_type), (CheckBox) itemView.findViewById(R.id.seleter));
        }

        this.viewHolder = viewHolder;
        setMiddleData(data, viewHolder);
        itemView.setTag(viewHolder);
        return itemView;
    }

    /**
     * List holders get desc, updateTvTag and progressBar; grid holders get updateTag,
     * newStateCircle and progressBarInGrid. The other mode's fields stay null, so binding code has
     * to branch on isList before touching them. Footers also use this class, with only bg set and
     * only in list mode.
     */
    public static class ViewHolder {
        public boolean isList;
        public WebImageView img;
        public TextView title;
        public TextView desc;
        public TextView status;
        public ImageView updateTag;
        public TextView updateTvTag;
        public ProgressBar progressBar;
        public TextView tvLocalBookType;
        public CheckBox check;
        public ImageView bg;
        public ImageView newStateCircle;
        public ProgressBar progressBarInGrid;

        public void setList(WebImageView img, TextView title, TextView desc, TextView status, TextView updateTag, ProgressBar progressBar, TextView tvLocalBookType, CheckBox check) {
            isList = true;
            this.img = img;
            this.title = title;
            this.desc = desc;
            this.status = status;
            this.updateTvTag = updateTag;
            this.progressBar = progressBar;
            this.tvLocalBookType = tvLocalBookType;
            this.check = check;
        }

        public void setGrid(WebImageView img, TextView title, ImageView updateTag, ProgressBar progressBar, ImageView newStateCircle, TextView status, TextView tvLocalBookType, CheckBox check) {
            isList = false;
            this.img = img;
            this.title = title;
            this.updateTag = updateTag;
            this.status = status;
            this.newStateCircle = newStateCircle;
            this.progressBarInGrid = progressBar;
            this.tvLocalBookType = tvLocalBookType;
            this.check = check;
        }

        /**
         * The null check covers holders whose img was never set, such as footer holders.
         */
        public void setImageValue(int resId) {
            if (img != null)
                img.setImageResource(resId);
        }
    }

    public class FooterHolder {
        TextView tv;
        ImageView addBg;
    }

    /**
     * Footers show no per-item data, so nothing is bound here. The holder's isList keeps its
     * default false because neither setList nor setGrid is called, and getView compares that flag
     * with the adapter's mode.
     */
    private View getFooterView(ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View itemView = null;
        if (isList) {
            itemView = mInflater.inflate(list_foot_normal, parent, false);
            viewHolder.bg = (ImageView) itemView.findViewById(R.id.iv_add_bg);
        } else {
            // Example: a 720-pixel-wide screen gets grid_foot_xlarge, and a 480-pixel one gets
            // grid_foot_normal.
            int layoutId = widthPixels >= 640 ? grid_foot_xlarge : grid_foot_normal;
            itemView = mInflater.inflate(layoutId, parent, false);
        }
        itemView.setTag(viewHolder);
        return itemView;
    }

    /**
     * 动态调整封面尺寸
     */
    private void adjustImgViewWH(ViewHolder holder) {
        // 从新设置宽度和高度
        RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
        // If dip2px returns 190 px, the height becomes (int)(190 × 1.35) = 256, because the cast
        // drops the .5.
        ivLayoutParams.width = DensityUtil.dip2px(mContext, LIST_ITEM_IMG_DPVALUE);
        ivLayoutParams.height = (int) (ivLayoutParams.width * LIST_ITEM_IMG_W_H_RATIO);
        holder.img.setLayoutParams(ivLayoutParams);
    }

    /**
     * 根据类型设置书籍标签：列表显示文字，网格显示图标
     */
    private void setTagIcon(ViewHolder holder, int type, boolean isList) {
        // -1 means no label. It stays -1 for any type without a case, such as GONE_FLAG (3), and
        // the label is then hidden. In grid mode the new-state dot is hidden first and turned back
        // on only for YELLOW_FLAG, which leaves resId at -1, so a grid cell shows the dot instead
        // of an icon. List labels are text in the local colour, except YELLOW_FLAG and
        // RECOMMEND_FLAG, which use the new colour.
        int resId = -1;
        int colorID = R.color.shelf_list_item_localtype;
        if (!isList) {
            holder.newStateCircle.setVisibility(View.GONE);
        }
        switch (type) {
            case OFFLINE_FLAG:
                resId = isList ? R.string.shelf_book_status_offline : R.drawable.shelf_lable_download;
                break;
            case LOCAL_FLAG:
                resId = isList ? R.string.shelf_book_status_local : R.drawable.shelf_lable_local;
                break;
            case THIRD_PATRT_FLAG:
                resId = isList ? R.string.shelf_book_status_third : R.drawable.shelf_lable_third;
                break;
            case YELLOW_FLAG:
                if (!isList) {
                    holder.newStateCircle.setVisibility(View.VISIBLE);
                } else {
                    resId = R.string.shelf_book_status_new;
                    colorID = R.color.shelf_list_item_newtype;
                }
                break;
            case RECOMMEND_FLAG:
                if (!isList) {
                    resId = R.drawable.shelf_lable_recommend;
                } else {
                    resId = R.string.shelf_book_status_recommend;
                    colorID = R.color.shelf_list_item_newtype;
                }
                break;
            default:
                break;
        }

        if (isList) {
            if (resId != -1) {
                holder.updateTvTag.setText(resId);
                holder.updateTvTag.setVisibility(View.VISIBLE);
                holder.updateTvTag.setTextColor(mContext.getResources().getColor(colorID));
            } else {
                holder.updateTvTag.setVisibility(View.GONE);
            }
        } else {
            if (resId != -1) {
                holder.updateTag.setVisibility(View.VISIBLE);
                holder.updateTag.setImageResource(resId);
            } else {
                holder.updateTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The tests run in priority order and the first match wins. Example: type 0x11 with cprs 1
     * gives netFlag 1, freeFlag 0x10 and localFlag 0, so the second test fails on localFlag and
     * the third picks OFFLINE_FLAG. Type 3 with cprs 1 picks YELLOW_FLAG. A cloud item that
     * matches no test gets GONE_FLAG, which hides the label.
     */
    private void setUpdateTag(BookUrl mBook, ListItem data, ViewHolder holder, boolean isList) {
        // 按类型位判断书籍标签
        int netFlag = data.type & 1;
        // freeFlag keeps the raw bit, so its value is 0 or 16; only the != 0 tests read it.
        int freeFlag = data.type & 0x10;
        int localFlag = data.type & 2;

        if (mBook.cprs == 3) {//第三方图书
            setTagIcon(holder, THIRD_PATRT_FLAG, isList);
        } else if (netFlag != 0 && localFlag != 0 && mBook.cprs != 2) {//有电子已购
            setTagIcon(holder, YELLOW_FLAG, isList);
        } else if (netFlag != 0 && freeFlag != 0 && mBook.cprs != 2) {//免费下载
            setTagIcon(holder, OFFLINE_FLAG, isList);
        } else if (freeFlag != 0 && mBook.cprs == 2) {
            setTagIcon(holder, LOCAL_FLAG, isList);
        } else if (!data.isCloud) {
            setTagIcon(holder, LOCAL_FLAG, isList);
        } else {
            setTagIcon(holder, GONE_FLAG, isList);
        }

    }

    /**
     * Runs after setUpdateTag. In list mode it overwrites that label with the local text and
     * colour, so every local list row shows the local label. The status line is collected in sb
     * and written once at the end.
     */
    private void setLocalStatus(BookUrl mBook, ViewHolder holder, String extName) {
        // 添加阅读状态及时间
        StringBuilder sb = new StringBuilder();

        if (isList) {
            holder.desc.setText("本地书籍" + "  " + "无章节信息");
            holder.updateTvTag.setTextColor(mContext.getResources().getColor(R.color.shelf_list_item_localtype));
            holder.updateTvTag.setText(R.string.shelf_book_status_local);
            holder.updateTvTag.setVisibility(View.VISIBLE);

            if (StringUtil.isEmpty(mBook.lastReadDate)) {
                sb.append("尚未阅读");
            } else {
                // parse throws before anything is appended, so a date that fails to parse leaves
                // sb empty and the status line blank.
                try {
                    if (mBook.lastReadBmc == null || StringUtil.isEmpty(mBook.lastReadBmc.content.toString())) {
                        sb.append(StringUtil.format(mBook.formatter.parse(mBook.lastReadDate))).append(" 阅读过");
                    } else {
                        sb.append(StringUtil.format(mBook.formatter.parse(mBook.lastReadDate))).append(" 阅读至").append(mBook.lastReadBmc.content.toString());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!StringUtil.isEmpty(mBook.lastReadDate)) {
                if (null != mBook.lastReadBmc && mBook.lastReadBmc.percent > 0) {
                    // percent is multiplied by 100 and printed with one decimal. Example: a
                    // bookmark percent of 0.256 shows as 25.6% after the read prefix.
                    sb.append("已读").append(String.format("%.1f%%", mBook.lastReadBmc.percent * 100f));
                } else {
                    sb.append("尚未阅读");
                }
            } else {
                sb.append("尚未阅读");
            }
        }
        holder.status.setText(sb.toString());
        // The extension is shown upper-cased, so "txt" becomes "TXT". When StringUtil.isEmpty
        // reports it empty, the type tag is hidden.
        if (!StringUtil.isEmpty(extName)) {
            holder.tvLocalBookType.setVisibility(View.VISIBLE);
            holder.tvLocalBookType.setText(extName.toUpperCase());
        } else {
            holder.tvLocalBookType.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the cloud mark for the current user name and book id. Without a mark nothing in the
     * holder changes, so a recycled view keeps the text and progress of its previous book. The
     * outer catch handles only ParseException, so a NumberFormatException from vct or oid escapes
     * to getView's catch and leaves the row partly bound.
     */
    private void setCloudStatus(BookUrl mBook, ViewHolder holder) {
        String userName = ApplicationInfo.nbsApi.getUserName();

        // 云书架详细内容
        BookNetMark bookNetMark = StorageService.instance().getBookNetMark(userName, mBook.netBookId);
        if (null != bookNetMark) {
            try {
                holder.tvLocalBookType.setVisibility(View.GONE);
                if (isList) {
                    int count;
                    // An empty vct falls back to the stored chapter count for the book identity.
                    // Otherwise vct is parsed, so "120" gives 120.
                    if (StringUtil.isEmpty(bookNetMark.vct)) {
                        count = StorageService.startService(mContext).getChapterCounts((int) bookNetMark.book_identity, userName);
                    } else {
                        // 解析
                        count = Integer.parseInt(bookNetMark.vct);
                    }
                    String status1 = bookNetMark.es;
                    // A null or "e" end state takes the finished branch; any other value goes to
                    // the serial branch, which shows the update time.
                    if (status1 == null || status1.equals("e")) {
                        // 纯阅书籍和连载小说区分
                        if (bookNetMark.cprs == 2) {
                            holder.desc.setText("总章节" + count + "章" + "   " + "本地已有" + bookNetMark.downCount + "章" + "   ");
                        } else {
                            holder.desc.setText("已完结：" + "共计" + count + "章" + " ");
                        }
                    } else {
                        // Any failure while converting the update time is caught here, so the
                        // download and reading status below are still set.
                        try {
                            if (bookNetMark.cprs != 2) {
                                String format = StringUtil.format(StringUtil.getLocalToGMT(mBook.formatter.parse(bookNetMark.volume_update_time)));
                                holder.desc.setText(format + "更新：" + "第" + count + "章 ");
                            } else {
                                holder.desc.setText("总章节" + count + "章" + "   " + "本地已有" + bookNetMark.downCount + "章" + "   ");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 判断下载
                DownStepInfo downLoadingInfo = ChapterDownloadUtil.getDownLoadingInfo(String.valueOf(mBook.netBookId));
                if (downLoadingInfo != null) {
                    if (isList) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setMax(downLoadingInfo.maxProgress);
                        holder.progressBar.setProgress(downLoadingInfo.progress);
                    } else {//已在setTagIcon中隐藏updateTag
                        holder.progressBarInGrid.setVisibility(View.VISIBLE);
                        holder.progressBarInGrid.setMax(downLoadingInfo.maxProgress);
                        holder.progressBarInGrid.setProgress(downLoadingInfo.progress);
                    }

                    holder.status.setText("图书下载中...");
                } else {
                    if (isList) {
                        // INVISIBLE keeps the bar's space, so the text around it does not shift
                        // when a download ends.
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else
                        holder.progressBarInGrid.setVisibility(View.INVISIBLE);
                    if (StringUtil.isEmpty(mBook.lastReadDate)) {
                        holder.status.setText("尚未阅读");
                    } else {
                        // 上次阅读记录时间
                        String date = mBook.lastReadDate;
                        String readTime = StringUtil.format(mBook.formatter.parse(date));
                        // oid is incremented before it is shown, so an oid of "4" displays chapter
                        // 5. An oid of 0 with no bookmark content counts as unread. A null oid
                        // leaves the status text from the previous bind.
                        if (bookNetMark.oid != null) {
                            int oid = Integer.parseInt(bookNetMark.oid);

                            if (oid == 0 && (mBook.lastReadBmc == null || StringUtil.isEmpty(mBook.lastReadBmc.content.toString()))) {
                                holder.status.setText("尚未阅读");
                            } else {
                                oid++;
                                String listStatus = readTime + "  阅读至" + oid + "章";
                                holder.status.setText(!isList ? "已读" + oid + "章" : listStatus);
                            }
                        }
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * New views are built and bound by the get*View helpers. A recycled view is rebuilt only when
     * its holder's isList differs from the current mode; otherwise it is re-bound in place. A
     * recycled footer is not re-bound because it carries no data. Any exception is printed and the
     * view is returned as it stands, which is null if building failed before assignment.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ListItem item = mDatas.get(position);
            // A null item returns the incoming view unchanged, which is null when nothing was
            // recycled.
            if (item == null)
                return convertView;
            int type = item.itemType;
            if (null == convertView) {
                if (type == 0) {
                    convertView = getMiddleView(parent, item);
                } else if (type == 1) {
                    convertView = getFooterView(parent);
                } else {
                    convertView = getHeaderView(parent);
                }
            } else {
                if (type == 0) {
                    // The cast assumes the recycled view was built for a book view; a view tagged
                    // with another holder type throws here into the catch below.
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    if (holder.isList != isList) {
                        convertView = getMiddleView(parent, item);
                        holder = (ViewHolder) convertView.getTag();
                    }
                    setMiddleData(item, holder);
                } else if (type == 1) {
                    ViewHolder footerholder = (ViewHolder) convertView.getTag();
                    if (footerholder.isList != isList) {
                        convertView = getFooterView(parent);
                        footerholder = (ViewHolder) convertView.getTag();
                    }
                } else {
                    HeaderHolder holder = (HeaderHolder) convertView.getTag();
                    if (holder.isList != isList) {
                        convertView = getHeaderView(parent);
                        holder = (HeaderHolder) convertView.getTag();
                    }
                    setHeaderData(holder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * A tag that is not a BookUrl stops binding at once and leaves the view's old content. A null
     * tag skips the label and status but still sets the cover size, cover and title. setUpdateTag
     * must run before setLocalStatus, because the latter overwrites the list label.
     */
    private void setMiddleData(ListItem data, ViewHolder holder) {
        BookUrl mBook;
        try {
            mBook = (BookUrl) data.tag;
        } catch (Exception e) {
            return;
        }

        if (mBook != null) {
            setUpdateTag(mBook, data, holder, isList);
            if (!data.isCloud) {// 本地有信息
                setLocalStatus(mBook, holder, data.extName);
            } else {// 云网络区
                setCloudStatus(mBook, holder);
            }
        }
        if (this.isList) {
            adjustImgViewWH(holder);
        }
        // The local drawable is set first and is replaced through setImageUrl only when a cover
        // URL is present.
        holder.img.setImageDrawable(data.cover);
        if (!StringUtil.isEmpty(data.coverUrl)) {
            holder.img.setImageUrl(data.coverUrl, 320);
        }
        String title = data.title;
        holder.title.setText(title);
    }

    /**
     * Static, so one listener and one user profile are shared by every adapter instance, and
     * setUIlistener replaces the listener for all of them.
     */
    private static UIListener uiListener;

    public static void setUIlistener(UIListener uilistener) {
        uiListener = uilistener;
    }

    private static NBSUserInfo userInfo;
    private BitmapUtils bit;

    /**
     * 初始化广告头部
     */
    private void initalLocalHeader(HeaderHolder headerHolder, ListItem headerListItem) {
        // Reads the advert from the first data item's tag. A tag of another type throws
        // ClassCastException, caught below, and a null tag leaves the header views untouched. A
        // new BitmapUtils is created on every header bind.
        if (ValueUtil.isListEmpty(mDatas))
            return;
        bit = new BitmapUtils(mContext);
        try {
            advert = (AdvertInfo) mDatas.get(0).tag;
            if (advert == null) {
                return;
            }

            String imgurl = "";
            String title = "", desc = "";
            // Type 4 uses the first image URL in list mode and the second in grid mode, so in grid
            // mode a list with one entry throws inside the try. Type 5 uses the single image URL.
            // Type 6 uses the icon URL in list mode and the image URL in grid mode. Any other type
            // leaves the title, description and URL as empty strings.
            switch (AdverInfoManager.getInstance().getAdvertType()) {
                case 4:
                    imgurl = isList ? ((AdvertImg) advert.getVcImgUrllist().get(0)).getImgUrl() : ((AdvertImg) advert.getVcImgUrllist().get(1)).getImgUrl();
                    title = advert.getVcFstTitle();
                    desc = advert.getVcSecTitle();
                    break;
                case 5:
                    imgurl = advert.getVcImgUrl();
                    title = advert.getVcFstTitle();
                    desc = advert.getVcSecTitle();
                    break;
                case 6:
                    imgurl = isList ? advert.vcIconUrl : advert.getVcImgUrl();
                    title = advert.getVcFstTitle();
                    desc = advert.getVcSecTitle();
                    break;
                default:
                    break;
            }
            if (isList) {
                headerHolder.title.setText(title);
                headerHolder.description.setText(desc);
                bit.display(headerHolder.advertImg, imgurl);
            } else {
                headerHolder.title.setText(title);
                // The grid header always carries the recommend label, unlike book cells, whose
                // label comes from setTagIcon.
                headerHolder.ivStatus.setImageResource(R.drawable.shelf_lable_recommend);
                headerHolder.ivStatus.setVisibility(View.VISIBLE);
                bit.display(headerHolder.gridImg, imgurl);
            }
            //曝光
            if (advert != null )
                AdverInfoManager.getInstance().doExpose(mContext,isList? headerHolder.advertImg : headerHolder.gridImg,advert);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pushes the shared userInfo, which may still be null, to the listener when one is set.
     */
    protected void refreshVip() {
        if (ValueUtil.isNotEmpty(uiListener))
            uiListener.notifyUI(userInfo);
    }

    /**
     * Only changes the flag. Each view switches layout when getView next binds it and finds a
     * holder built for the other mode.
     */
    public void setIsList(boolean isList) {
        this.isList = isList;
    }


    /**
     * Returns early when there is no current profile. Otherwise it registers the change listener,
     * which stores new info in the shared userInfo and calls refreshVip. When checkStatus returns
     * true, updateProfile is called; otherwise the current profile is loaded, but only if no
     * userInfo is cached yet. refreshVip then runs at once with whatever userInfo holds.
     */
    public void updateUserInfoStatus() {
        if (UserProfileManageService.currentUserProfile() == null)
            return;
        if (mProfileChangedListener == null) {
            mProfileChangedListener = new UserProfileManageService.ProfileChangedListener() {
                @Override
                public void onChaged(NBSUserInfo userInfo) {
                    AllBookShelfAdapter.userInfo = userInfo;
                    refreshVip();
                }
            };
        }
        UserProfileManageService.currentUserProfile().setProfileChangedListener(mProfileChangedListener);
        if (UserProfileManageService.currentUserProfile().checkStatus(mContext)) {
            UserProfileManageService.updateProfile(mContext, false);
        }else if (userInfo == null){
            userInfo = UserProfileManageService.currentUserProfile().getCurrentProfile();
        }
        refreshVip();
    }

}
