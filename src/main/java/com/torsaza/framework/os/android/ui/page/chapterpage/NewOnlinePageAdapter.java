/*
 * Renders the volumes of an online book as list rows, each with its name and, for book types other
 * than 2, a payment status. The row at mCurrent is highlighted only while isCurrent is true.
 * Whether a charged volume is on the device is looked up in a KOC header, read once in the
 * constructor for the user name captured then, with a per-volume file check as fallback. setDatas
 * swaps the data without notifying the list, so callers still need notifyDataSetChanged for the
 * rows to redraw.
 */
package com.torsaza.framework.os.android.ui.page.chapterpage;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.format.online.KOCHeader;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;

public class NewOnlinePageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private NBSBookVolumeSet volList;
    private String bookId;
    private String bookName;
    private Context mContext;
    private boolean isCurrent;
    private int mCurrent, mBookType;
    private KOCHeader header;
    /**
     * Captured when the adapter is created and used for every lookup.
     */
    private String userName = ApplicationInfo.nbsApi.getUserName();
    private int normalColor = R.color.text_color_6, freeColor = R.color.chapter_item_free;

    public NewOnlinePageAdapter(Context context, NBSBookVolumeSet volList, String bookId, String bookName, boolean isCurrent, int mCurrent) {
        this.mInflater = LayoutInflater.from(context);
        this.volList = volList;
        this.bookId = bookId;
        this.bookName = bookName;
        this.mContext = context;
        this.mCurrent = mCurrent;
        this.isCurrent = isCurrent;
        // May be null; getView then relies only on the single-file check.
        header = KOCFileUtil.readKocHeader(userName, bookName, bookId);
    }

    public void setBookType(int bookType) {
        this.mBookType = bookType;
    }

    /**
     * Neither re-reads header nor notifies observers.
     */
    public void setDatas(NBSBookVolumeSet volList, boolean isCurrent, int mCurrent) {
        this.volList = volList;
        this.mCurrent = mCurrent;
        this.isCurrent = isCurrent;
    }

    @Override
    public int getCount() {
        return volList.size();
    }

    @Override
    public Object getItem(int position) {
        if (volList != null && volList.size() > position)
            return volList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chapter_page_new_item, parent, false);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv_chapter_state);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NBSBookVolume vol = volList.get(position);
        String content = vol.name;
        // Highlights only when the shown list is the current one and the row matches mCurrent.
        if (isCurrent && mCurrent == position) {
            holder.tv1.setText(Html.fromHtml("<font color=#56768F>" + content + "</font>"));
            holder.layout.setBackgroundResource(R.color.chapter_light_background);
        }else {
            holder.tv1.setText(Html.fromHtml("<font color=#999999>" + content + "</font>"));
            holder.layout.setBackgroundResource(R.drawable.chapter_page_new_item_selector);
        }
        if (mBookType != 2) {
            // The color is reset first because a recycled row may still carry the free color.
            holder.tv2.setTextColor(mContext.getResources().getColor(normalColor));
            String tempStr = "";
            if (vol.purchaseType == 1) { //免费
                holder.tv2.setTextColor(mContext.getResources().getColor(freeColor));
                tempStr = "[免费]";
            } else {//收费章节
                if (vol.iscp == 1) { //已购买
                    tempStr = "[已付费]";
                } else {
                    // A charged volume that was not bought still counts as paid when its content
                    // is already on the device, found first through the header's range and then
                    // through a single KOC file. Otherwise the status stays empty.
                    boolean isdown = false;
                    if (header != null)
                        isdown = header.isRange(bookId, vol.index);
                    if (!isdown)
                        isdown = KOCFileUtil.isSingleKocExist(mContext, userName, bookName, vol.index);
                    if (isdown)
                        tempStr = "[已付费]";
                }
            }
            // Always written inside this branch, so a recycled row's old status is replaced.
            holder.tv2.setText(tempStr);
        }
        return convertView;
    }

    /**
     * Holds the same view ids as the holder on the local chapter page.
     */
    public static class ViewHolder {
        TextView tv1;//章节名
        TextView tv2;//章节状态
        LinearLayout layout;//整个条目的背景
    }
}
