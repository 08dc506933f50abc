/*
 * Shows a book's chapter list one block of 30 chapters at a time and lets the user pick or buy a
 * chapter. setInputParam is the entry point: it stores the book id and the 1-based target chapter,
 * works out the first chapter of that block, then calls init. init fills the list from the data
 * already held and asks the account for that block's chapter list. When every chapter shares one
 * type, refreshChapters builds price-tagged BookItems and marks the target row; otherwise
 * ChapterAdapter drives the list. Clicking a VIP chapter either runs the pay callback at once,
 * when the chapter is already bought, or starts a download request first.
 */
package com.torsaza.framework.hd.os.android.ui.page.chapterpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.torsaza.framework.hd.core.book.ChapterInfo;
import com.torsaza.framework.hd.core.book.online.account.AccountInfo;
import com.torsaza.framework.hd.core.book.online.account.ChargeChecker;
import com.torsaza.framework.hd.core.book.online.document.BookChapterDocument;
import com.torsaza.framework.hd.core.reader.AppHolder;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.chapter.ChapterEntry;
import com.torsaza.framework.hd.os.android.model.chapter.ChapterList;
import com.torsaza.framework.hd.os.android.net.api.DownloadRequest;
import com.torsaza.framework.hd.os.android.net.callback.ChapterCallback;
import com.torsaza.framework.hd.os.android.net.callback.LoadingHelper;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.hd.os.android.net.util.ChapterDownloader;
import com.torsaza.framework.hd.os.android.ui.page.PageCallback;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookMultiList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;
import com.torsaza.framework.hd.os.android.util.StringUtil;

import java.util.ArrayList;

public class OnlineChapterPage extends BookMultiList implements AdapterView.OnItemClickListener, PageCallback {
    
    /**
     * Read in step with chapterInfos by the same index; refreshChapters gives up when the two
     * lists differ in size.
     */
    ChapterList chapterEntries;
    protected ArrayList chapterInfos;
    /**
     * 1-based number of the chapter to highlight; the block arithmetic below relies on it starting
     * at 1.
     */
    protected int chapterIndex;
    private int chapterTotal;    
    protected ChapterInfo chosenChapter;
    private ChapterAdapter adapter = null;
    private String bookTitle;
    private String bookId;
    /**
     * Starts true and keeps its old value when chapterInfos is null or empty, so an empty list
     * still takes the BookItem path.
     */
    private boolean allSameType = true;
    
    Handler handler = new Handler();
    Context context;

    public OnlineChapterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public OnlineChapterPage(Context context) {
        super(context);
        this.context = context;
    }

    /** get info to a bundle. return -1 if have selected a chapter
     */
    @Override
    public int getResult(Bundle bundle) {
        // The caller reads the choice under the key "OP_CHOOSE"; with no choice the bundle is left
        // untouched and RESULT_CANCELED (0) is returned.
        if (chosenChapter != null) {
            bundle.putSerializable("OP_CHOOSE", chosenChapter);
            return Activity.RESULT_OK;
        }
        return Activity.RESULT_CANCELED;
    }
    
    
    private void init() {
        // The click listener is registered before any data is loaded. refreshChapters then shows
        // whatever chapterInfos already holds and does nothing if it is null, and loadChapterPage
        // requests the current block.
        this.setOnItemClickListener(this);
        
        // 刷新标记局部
        refreshChapters();
        
        // 加载当前章节所在页的内容到列表中
        loadChapterPage();
    }
    
    /**
     * 是否是同一张类型
     */
    private void updateSameTypeFlag(){
        // Checks each later entry's type against the first entry's type and skips null entries, so
        // nulls never make the list count as mixed.
        if(chapterInfos != null && chapterInfos.size() > 0){
            short firstType = ((ChapterInfo)chapterInfos.get(0)).type;
            boolean same = true;
            
            int totalCount = chapterInfos.size();
            for(int i = 1; i < totalCount; i++){
                ChapterInfo entry = (ChapterInfo)chapterInfos.get(i);
                if(entry != null && entry.type != firstType){
                    same = false;
                    break;
                }
            }
            allSameType = same;
        }
    }
    
    int currentPage;
    int pageStart;
    
    final void postSelection(int position) {
        // Posts the selection to the handler created on the constructing thread, so it runs after
        // the current UI pass instead of during it.
        handler.post(new SelectRunnable(this, position));
    }

    /**
     * 刷新标记局部
     */
    final void refreshChapters(){
        if (chapterInfos != null) {
            updateSameTypeFlag();
            
            if(allSameType){
                ItemList items = new ItemList();
                int count = chapterEntries.size();
                // Both lists are read at index fill - 1, so a size mismatch returns before
                // showList is reached.
                if (count != chapterInfos.size()) {
                    return;
                }
                
                String account = ApplicationInfo.account.getUserId();
                BookChapterDocument doc = (BookChapterDocument)((AppHolder)ApplicationInfo.reader).getDocument();
                AccountInfo info = doc.getAccountInfo();
                ChargeChecker checker = ChapterDownloader.getChargeChecker(context, account,info.sourceId,info.bookId);
                
                Resources res = context.getResources();
                String payHint = res.getString(2131296466);
                String boughtHint = res.getString(2131296467);
                String freeHint = res.getString(2131296467);
                
              //判断需要默认定位的章节是否在当前显示的章节中
                boolean isNeedSelect = chapterIndex >= pageStart && chapterIndex <= pageStart + 30;
                
                // 需要兼容下面章节索引从1开始，而列表数据索引从0开始。
                int iSelect =  (chapterIndex % 30 == 0 ? 30 : chapterIndex % 30) ;
                // fill runs from 1 so that it can be compared directly with the 1-based iSelect.
                // For chapterIndex 45, iSelect is 15; for 60, 60 % 30 is 0, so iSelect is 30, the
                // last row of the block.
                for (int fill = 1; fill <= count; fill++) {
                    ChapterInfo chapterInfo = (ChapterInfo) chapterInfos.get(fill - 1);
                    ChapterEntry entry = (ChapterEntry) chapterEntries.get(fill - 1);
                    if (chapterInfo == null || entry == null) {
                        continue;
                    }
                    
                    String price = "";
                    boolean isBought = false;
                    if (checker != null)
                        isBought = checker.isBought(info.bookId,entry.chapterNo);
                    // A chargeType of 1 always shows the pay hint, even when the chapter is
                    // bought. Otherwise a bought chapter shows the bought hint, an unbought
                    // chapter with freeType 1 shows the free hint, and any other chapter gets an
                    // empty status.
                    if (entry.chargeType == 1) {
                        price = payHint;
                    } else {
                        // 是否已购买
                        if(isBought) {
                            price = boughtHint;
                        } else {
                            if(entry.freeType == 1)
                                price = freeHint;
                        }
                    }
                    boolean mark = isNeedSelect && (iSelect == fill);
                    
                    BookItem item = new BookItem("", chapterInfo.title, null, null, mark, 0, null);
                    
                    // Only a non-empty status gets coloured HTML. The marked row uses a different
                    // colour from the other rows.
                    if(!StringUtil.isEmpty(price)){
                        if(mark)
                            item.statusText = Html.fromHtml("<font color=#d74738>" + price + "</font>") ;
                        else
                            item.statusText = Html.fromHtml("<font color=#a6ce91>" + price + "</font>") ;
                        
                    }
                    item.status = price;
                    
                    items.add(item);
                }
                setData(items, 15, 1);
                
                //需要对指定章节进行定位
                if(isNeedSelect){
                    // Converts to a 0-based row: 45 gives 14 and 60 gives 29, one less than
                    // iSelect in each case.
                    setSelectionItem((chapterIndex - 1) % 30);
                }
               
            }else{
                // The adapter is built once over chapterInfos and reused; refresh is called on
                // every pass so it picks up changes to the list.
                if(adapter == null){
                    adapter = new ChapterAdapter(this, context, chapterInfos);
                }
                
                adapter.refresh();
                getList().getListView().setAdapter(adapter);
            }
            showList();
        }
    }
    
    @Override
    public void onHide() {

    }


    private void loadChapterPage(){
        ChapterPageCallback callback = new ChapterPageCallback(this);
        LoadingHelper loadingHelper = new LoadingHelper(context, true);
        // 起始页号
        this.currentPage = (this.currentPage - 1)/30 * 30 + 1;
        // Turns the block start into a 1-based page number: 31 gives page 2. The page size sent
        // with the request is 30, the same block size used above.
        String startPageNum = Integer.toString((this.currentPage - 1) / 30 + 1);
        ApplicationInfo.account.requestChapterList(
                context, 
                bookId, 
                null, 
                startPageNum, 
                Integer.toString(30), 
                null, 
                null, 
                "true",
                callback,
                loadingHelper
        );
    }
    
    /**
     * Any chapter number inside a block loads that whole block.
     */
    public void setCurrentPage(int currentPage){
        this.currentPage = currentPage;
        loadChapterPage();
    }
    

    public void loadMore(){
        // Does nothing when no listener has been set.
        if(chapterListener!= null){
            chapterListener.onChapterSelected(true, null);
        }
    }
    
    ChapterSelectListener chapterListener;

    public void setOnChapeterListener(ChapterSelectListener listener) {
        this.chapterListener = listener;
    }
    
    /**
     * 章节被点击
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Clicks are ignored while JSCatch.isJustClick() reports true.
        if(!JSCatch.isJustClick()){
            int pos;
            // 转换索引
            if(adapter != null){
                // In adapter mode the row is mapped to an index in chapterInfos; without an
                // adapter the row already is that index. A negative result ends the click.
                pos = adapter.getChapterIndex(position);
            }else{
                pos = position;
            }
            if(pos < 0 || chapterInfos == null) return;
            ChapterInfo chapter = (ChapterInfo) chapterInfos.get(pos);
            if (chapter == null) {
                return;
            }
            if (chapter.isVip) {
                ChapterEntry entry = (ChapterEntry) chapterEntries.get(position);
                // 创建购买回调逻辑器
                long cid = Long.parseLong(entry.chapterId);
                String account = ApplicationInfo.account.getUserId();
                AccountInfo info = ((BookChapterDocument) ((AppHolder)ApplicationInfo.reader).getDocument()).getAccountInfo();
                ChargeChecker checker = ChapterDownloader.getChargeChecker(context, account,info.sourceId,info.bookId);
                boolean isFree =  false;
                boolean isBought =  false;
                if(checker != null){
                    isFree =  checker.isBought(info.bookId,this.chapterIndex);
                    isBought = checker.isBought(info.bookId, entry.chapterNo);
                }
                
                ChapterCallback callback = new ChapterPayCallback(this,info,isFree,chapter);
                
                // A chapter that is already bought goes straight to the callback with a null
                // result. Otherwise the download request carries the source id and the token, and
                // its result reaches the same callback.
                if(isBought) { 
                    // 已经购买
                    callback.onResult(null);
                } else {
                    DownloadRequest request = new DownloadRequest(context);
                    request.addParam(info.sourceId);
                    request.addParam(info.getToken());
                    request.download(cid, entry.chapterNo, info.bookId, callback); 
                }
                
            }
            else
            {
                if(adapter != null){
                    // A non-VIP chapter only changes the highlighted row, and only in adapter
                    // mode.
                    adapter.selectItem(position);
                }
            }
        }
    }
    
    public void setInputParam(String bookId, int chapterIndex, int total, String title) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        // Example: chapterIndex 45 sets pageStart and currentPage to 31. This is the only caller
        // of init, so the page shows nothing until it runs.
        this.pageStart = (this.chapterIndex - 1)/30 * 30 + 1;
        this.currentPage = this.pageStart;
        this.chapterTotal = total;
        this.bookTitle = title;
        init();
    }
}
