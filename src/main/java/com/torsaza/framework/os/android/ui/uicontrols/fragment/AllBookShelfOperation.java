/*
 * Carries out bookshelf actions for a home-screen page: menu commands, deleting, renaming and
 * describing single books, batch chapter download, clearing the shelf, opening a file browser, and
 * building cover thumbnails. The host must call setDatas first to supply the read history, list
 * model, selected index and cloud flag, and setRefreshCallBack to receive redraw requests.
 * onMenuCmd then dispatches on a string resource id and hands the work to dialogs, activity
 * launches, StorageService and SyncUtil. Most changes to the shelf end with
 * refreshCallBack.refreshShelf, so the callback must be set before those commands run. The fields
 * curSelItem and isCloud are shared state: several commands overwrite isCloud from the selected
 * row, and dialog callbacks read whatever value it holds when the user confirms. Confirmed file
 * deletions run on new threads, while list and storage updates run on the caller's thread.
 */
package com.torsaza.framework.os.android.ui.uicontrols.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaza.framework.advert.AdverInfoManager;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.html.KJHtmlFileEPub;
import com.torsaza.framework.model.file.format.txt.KJTextFileKeb;
import com.torsaza.framework.model.file.format.txt.KJTextFileUmd;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.os.android.channel.ChannelInfo;
import com.torsaza.framework.os.android.listener.ChoiceActionListener;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.charge.BatchDownMenuCharge;
import com.torsaza.framework.os.android.net.charge.SubscribeChapterInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.util.ChapterDownloadUtil;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.hd.os.android.ui.activity.AppSettingActivity;
import com.torsaza.framework.hd.os.android.ui.activity.AppSettingLightActivity;
import com.torsaza.framework.os.android.ui.activity.ImportBook2Activity;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.hd.os.android.ui.activity.OpenFileActivity;
import com.torsaza.framework.os.android.ui.activity.ResourceManager;
import com.torsaza.framework.os.android.ui.activity.SearchWapActivity;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.activity.WifiActivity;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.IHomeScreenPage;
import com.torsaza.framework.os.android.ui.uicontrols.AlertDialog;
import com.torsaza.framework.os.android.ui.uicontrols.DiskImgSoftRefMap;
import com.torsaza.framework.os.android.ui.uicontrols.ListDataModel;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.MoreActionDialog;
import com.torsaza.framework.os.android.ui.view.ShelfWelfareDialog;
import com.torsaza.framework.os.android.util.ACache;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.MyReaderPreference;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.TimeLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Page controller for the bookshelf screen, reached through IHomeScreenPage's onFocus and showMenu
 * and through its public helpers. The Context given to the constructor is cast to Activity at the
 * start of every onMenuCmd call and for each activity launch, so the caller must pass an Activity.
 */
public class AllBookShelfOperation implements IHomeScreenPage {
    /**
     * Index of the selected row in dataModel, where -1 means no row is selected. Commands that act
     * on one book check that it is non-negative before calling dataModel.get, and onMenuCmd sets
     * it back to -1 once a command finishes.
     */
    private int curSelItem = -1;
    private ListDataModel dataModel;
    private MoreActionDialog moreActionDialog;
    /**
     * Drawable id of the default shelf cover. getFaceBookSize loads this same drawable to get the
     * target size and density for every generated cover.
     */
    public static final int COVER_ID = R.drawable.shelf_cover_defalt;
    /**
     * True while the shown shelf is the cloud shelf. setDatas sets it, and the delete,
     * cloud-repair and detail paths overwrite it from the selected item. The delete and clear
     * dialogs read it only when the user confirms, so they act on its value at that moment.
     */
    private boolean isCloud;
    private RefreshCallBack refreshCallBack;
    /**
     * The handler dismisses this dialog and nulls the field on messages 0, 1 and 2, so a second
     * message does not dismiss the same dialog again.
     */
    private ProgressDialog progressDlg;
    /**
     * Read history passed to setDatas. The clear-all command uses it, and launchLastFilePath uses
     * it to choose the browser's starting folder. The rename and delete-local paths reload the
     * global ApplicationInfo.history instead.
     */
    private ReadHistory history;
    /**
     * One holder that is reused for every cover: getFaceBookSize refills it before each bitmap is
     * scaled in saveFaceBook.
     */
    private FaceBookInfo faceBookInfo = new FaceBookInfo();
    private Context mContext;
    /**
     * Keeps only the context. Nothing works on a book until setDatas has supplied the model and
     * the selection.
     */
    public AllBookShelfOperation(Context context) {
        super();
        this.mContext = context;
    }
    /**
     * Replaces all four pieces of page state at once. curSelItem must be -1 or a valid index into
     * the given dataModel, because later commands pass it straight to dataModel.get.
     */
    public void setDatas(ReadHistory history,ListDataModel dataModel,int curSelItem,boolean isCloud){
        this.history = history;
        this.dataModel = dataModel;
        this.curSelItem = curSelItem;
        this.isCloud = isCloud;
    }
    /**
     * Stores the listener that redraws the shelf. Many paths call it without a null check, and
     * only the MoreActionDialog listener guards against null.
     */
    public void setRefreshCallBack(RefreshCallBack callBack){
        this.refreshCallBack= callBack;
    }
    ;
    /**
     * Runs the command whose string resource id is cmdId. Online commands check the network and
     * login first. Per-book commands read the row at curSelItem, whose tag must be a BookUrl.
     * Unknown ids fall through the switch and only reset the selection.
     */
    public void onMenuCmd(int cmdId) {
        Intent intent;
        BookUrl bu = null;
        // The cast runs before the switch, so every call throws ClassCastException when the
        // context is not an Activity, even for commands that never use act.
        final Activity act = (Activity) mContext;

        switch (cmdId) {
            case R.string.TBI_HelpUs:
                try {
                    // Opens this app's own store listing via the market scheme. Any Exception or
                    // Error, for example when no activity can handle that URI, is caught and
                    // ignored, so the user sees nothing.
                    Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setData(uri);
                    act.startActivity(it);
                } catch (Exception err) {
                } catch (Error err) {}
                break;
            case R.string.common_web_tel:{
                Dialog dialog = UIFactory.createCustomServiceDlg(mContext);
                if (dialog != null){
                    dialog.show();
                }
            }
            break;
            // Batch download needs a model and a selected row. The work happens in bacthDownload,
            // which checks the network and login itself.
            case R.string.chapter_shelf_batch_down:{
                if (dataModel != null && curSelItem >= 0) {
                    ListItem item = dataModel.get(curSelItem);
                    BookUrl bu1 = (BookUrl)item.tag;
                    bacthDownload(bu1);
				}
			}
			break;
            // Launches the import screen with request code 132, so the host activity receives the
            // result in onActivityResult. onBatchImportBooks uses the same launch.
            case R.string.TBI_Import:
                intent = new Intent(mContext, ImportBook2Activity.class);
                ((Activity) mContext).startActivityForResult(intent, 132);
                break;
            case R.string.TBI_Menu:{
                // The channel check only picks which settings activity opens. Both use request
                // code 107, so the host handles their results in the same way.
                if (ChannelInfo.isSameChannel(act, "Meizu")){
                    intent = new Intent(act, AppSettingLightActivity.class);
                }else{
                    intent = new Intent(act, AppSettingActivity.class);
                }
                act.startActivityForResult(intent, 107);
             }
					break;
            case R.string.menu_classic_books:
                // Each online command follows one pattern. When offline it asks the user to turn
                // on the network and leaves the switch by break. When online but not logged in,
                // this method does nothing more.
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    break;
                }
                if (ApplicationInfo.logined(mContext)) {
                    // Adds hidetop=1 to the classify URL with an ampersand, then opens it in the
                    // in-app store page titled with the book-store string.
                    OnlineBookStoreActivity.open((Activity) mContext, ApplicationInfo.nbsApi.getClassifyUrl(mContext) + "&hidetop=1", null, null,
                            R.string.recent_page_book_store);
                }
                break;
            // Manual cloud refresh: starts a sync for the logged-in user name with both boolean
            // flags set to true. onFocus and the handler use other flag combinations.
            case R.string.menu_cloud_bookshelf_refresh:{
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    break;
                }
                if (ApplicationInfo.logined(mContext)) {
                    String userName = ApplicationInfo.nbsApi.getUserName();
                    SyncUtil.getInstance().sync(mContext, userName, true,true);
                }
            }
            break;
            case R.string.menu_discount_center:
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    break;
                }
                if (ApplicationInfo.logined(mContext)) {
                    OnlineBookStoreActivity.open((Activity) mContext, ApplicationInfo.nbsApi.getActivityUrl(mContext, "User/Signin"), null, null,
                            R.string.recent_page_book_store);
                }
                break;
            case R.string.menu_fast_recharge:
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    break;
                }
                if (ApplicationInfo.logined(mContext)) {
                    ChargeCenter.recharge(mContext);
                }
                break;
            case R.string.menu_days_free_books:
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    break;
                }
                if (ApplicationInfo.logined(mContext)) {
                    String bookListUrl = ApplicationInfo.nbsApi.getFreeBookUrl(mContext);
                    OnlineBookStoreActivity.open((Activity) mContext, bookListUrl, null, null,
                            R.string.recent_page_book_store);
                }
                break;
            // The request code here is the resource id itself, which onBatchImportBooks also uses,
            // so both Wi-Fi launches report back under one code.
            case R.string.TBI_OpenWifi:{
                intent = new Intent(mContext, WifiActivity.class);
                ((Activity) mContext).startActivityForResult(intent, R.string.TBI_OpenWifi);
            }
            break;
            case R.string.TBI_PinToStart: // 添加快捷方式
                // Adds a home-screen shortcut for the selected book's URL and skips entries whose
                // URL is empty.
                if (curSelItem >= 0) {
                    ListItem item = dataModel.get(curSelItem);
                    bu = (BookUrl) item.tag;
                    if (!StringUtil.isEmpty(bu.url)) {
                        AndroidUtil.pinToStart(mContext, bu.url);
                    }
                }
                break;
            case R.string.recent_page_anyview_bookshelf: {
                // Each reader-folder case resolves a fixed subfolder on the SD card and opens the
                // file browser only when StorageService.getSDCardDir returns a non-null path.
                // Otherwise the command does nothing.
                String bookShelfDir = StorageService.getSDCardDir("/Anyview/Books");
                if (null != bookShelfDir) {
                    launchOpenFileDlg(bookShelfDir);
                }
            }
                break;
            case R.string.recent_page_ireader_bookshelf: {
                String bookShelfDir = StorageService.getSDCardDir("/iReader/books");
                if (null != bookShelfDir) {
                    launchOpenFileDlg(bookShelfDir);
                }
            }
                break;
            case R.string.recent_page_mx_bookshelf:
            {
                String bookShelfDir = StorageService.getSDCardDir("/墨香搜书/Books");
                if (null != bookShelfDir) {
                    launchOpenFileDlg(bookShelfDir);
                }
            }
                break;
            case R.string.recent_page_open_sdcard:
                launchOpenFileDlg("");
                break;
            case R.string.recent_page_open_bookshelf:
                // Opens the browser at the app's own bookshelf directory. Unlike the subfolder
                // cases, this path is not checked for null.
                launchOpenFileDlg(StorageService.getBookShelfDir());
                break;
            case R.string.recent_page_panda_bookshelf: {
                String bookShelfDir = StorageService.getSDCardDir("/91PandaReader");
                if (null != bookShelfDir) {
                    launchOpenFileDlg(bookShelfDir);
                }
            }
                break;
            case R.string.recent_page_qq_bookshelf: {
                String bookShelfDir = StorageService.getSDCardDir("/QQReader/Download/Books");
                if (null != bookShelfDir) {
                    launchOpenFileDlg(bookShelfDir);
                }
            }
                break;
            // Deletes one book after confirmation. The check for a running download comes first,
            // and a download in progress blocks the delete with a short toast.
            case R.string.recent_page_delete:
                if (dataModel != null && curSelItem >= 0) {
                    ListItem item = dataModel.get(curSelItem);
                    // Copies the row's cloud flag into the shared field, so the confirm callback
                    // in showDelDlg branches on the flag of the book being deleted and not on the
                    // shelf's.
                    isCloud = item.isCloud;
                    BookUrl recordUrl = (BookUrl) dataModel.get(curSelItem).tag;
                    // netBookId is turned into text to ask ChapterDownloadUtil whether a download
                    // is running. This call reads recordUrl before the null check two lines below.
                    final String netBookId = Long.toString(recordUrl.netBookId);
                    if (ChapterDownloadUtil.bookIsDownloading(netBookId)){
                        Toast.makeText(mContext, R.string.book_in_download, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (recordUrl != null && StorageService.instance() != null) {
                        try {
                            // A parse failure or any Error is caught and ignored, so an unreadable
                            // URL simply shows no dialog.
                            KJFileUrl kjFileUrl = KJFileUrl.parse(recordUrl.url);
                            showDelDlg(recordUrl, kjFileUrl,item.title);
                        } catch (Exception err) {
                        } catch (Error err) {
                        }
                    }
                }
                break;
            case R.string.recent_page_delete_all:
                // Wipes the whole database after confirmation and then redraws the shelf. If
                // StorageService is not ready, nothing happens. Any exception's message is shown
                // as a toast.
                UIFactory.showConfirmDlg(act, cmdId, R.string.conform_dlg_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            if (StorageService.instance() == null) {
                                return;
                            }
                            ApplicationInfo.clearDB();
                            refreshCallBack.refreshShelf();
                        } catch (Exception err) {
                            ToastHelper.show(act, err.getMessage());
                        }
                    }
                }, null);
                break;
            case R.string.book_local_import:
            // Both ids open the file browser in the folder of the most recently read book; see
            // launchLastFilePath.
            case R.string.recent_page:
                launchLastFilePath();
                break;
            // Opens a search page for the selected network book so that it can be downloaded. This
            // needs the network, a selected row, a login and a stored BookNetMark for the user and
            // book.
            case R.string.menu_book_download:{
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    break;
                }
                String url = null;
                if ((curSelItem >= 0) && ApplicationInfo.logined(mContext)) {
                    ListItem item = dataModel.get(curSelItem);
                    bu = (BookUrl) item.tag;
                    String netBookId = String.valueOf(bu.netBookId);
                    if (ChapterDownloadUtil.bookIsDownloading(netBookId)){
                        Toast.makeText(mContext, R.string.book_in_download, Toast.LENGTH_LONG).show();
                        // Leaving by return instead of break skips the curSelItem reset at the end
                        // of this method, so the row stays selected.
                        return;
                    }
                    final String userName = ApplicationInfo.nbsApi.getUserName();
                    // The mark is looked up by user name and netBookId. With no mark for this
                    // user, no screen opens.
                    BookNetMark bookNetMark = StorageService.instance().getBookNetMark(userName, bu.netBookId);
                    if (bookNetMark != null) {
                        final NBSBookInfo nbsBookInfo = bookNetMark.creatNBSBookInfo();
                        intent = new Intent(mContext, SearchWapActivity.class);
                        // The search URL carries the URL-encoded book name and then a bid
                        // parameter with the book id. For example, name "A B" and id 7 give
                        // ...word=A%20B&bid=7, because Uri.encode turns a space into %20.
                        url = "http://m.baidu.com/s?word=" + Uri.encode(nbsBookInfo.name);
                        String searchURL = url + "&bid=" + nbsBookInfo.id;
                        intent.putExtra("IP_WAP_URL", searchURL);
                        // vct must be a decimal integer. A non-numeric value throws
                        // NumberFormatException, which is not caught here, and the search activity
                        // does not start.
                        int volumeCount = Integer.parseInt(bookNetMark.vct);
                        nbsBookInfo.volumeCount = volumeCount;
                        // The book info is handed over through a static setter before
                        // startActivity, so SearchWapActivity can read it when it starts and the
                        // intent carries only the URL.
                        SearchWapActivity.setBookInfo(nbsBookInfo);
                        mContext.startActivity(intent);
                    }
                }
            }
                break;
            // Downloads the cover image of the selected network book under its book name. Nothing
            // is requested when the mark is missing or front_image_url is empty.
            case R.string.menu_book_face_image:
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    break;
                }
                if ((curSelItem >= 0) && ApplicationInfo.logined(mContext)) {
                    ListItem item = dataModel.get(curSelItem);
                    bu = (BookUrl) item.tag;
                    String userName = ApplicationInfo.nbsApi.getUserName();
                    BookNetMark bookNetMark = StorageService.instance().getBookNetMark(userName, bu.netBookId);
                    if (bookNetMark != null) {
                        if (!StringUtil.isEmpty(bookNetMark.front_image_url)) {
                            ApplicationInfo.nbsApi.downloadBookImage(mContext, bookNetMark.front_image_url, bookNetMark.book_name);
                        }
                    }
                }
                break;
            // Book detail is the only command that keeps curSelItem after it runs (see the check
            // at the end of this method).
            case R.string.menu_book_detail:
                if (curSelItem >= 0) {
                    ListItem item = dataModel.get(curSelItem);
                    toBookDetail(item);
                }
                break;
            case R.string.menu_book_comment:
                if (curSelItem >= 0) {
                    ListItem item = dataModel.get(curSelItem);
                    toBookCommend(item);
                }
                break;
            // Clears only the local shelf, reloads the global history from storage so it matches,
            // and then redraws. Exceptions are shown as a toast.
            case R.string.delete_local_book:{
            	UIFactory.showConfirmDlg(act, cmdId, R.string.conform_dlg_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            if (StorageService.instance() != null) {
                            	StorageService.instance().clearLocalBookShelf();
                            	ApplicationInfo.history = StorageService.instance().loadReadHistory();
                            	refreshCallBack.refreshShelf();
                            }
                        } catch (Exception err) {
                            ToastHelper.show(act, err.getMessage());
                        }
                    }

                }, null);
            }
                break;
            // The clear dialog is shown only when the history has at least one record. With an
            // empty history the command does nothing.
            case R.string.meun_bookshelf_clear_all:
                if (null != history && null != dataModel) {
                    if (history.size() > 0) {
                        showClearDlg();
                    }
                }
                break;
            // Cloud repair deletes the cached local file of the selected book. For cloud books it
            // also deletes the companion .koc file, then redraws and reports success whatever the
            // delete calls returned.
            case R.string.menu_book_cloud_repair:{
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    // return instead of break: when offline, the selection is not reset.
                    return;
                }
                if (dataModel != null && curSelItem >= 0) {
                    final BookUrl recordUrl = (BookUrl) dataModel.get(curSelItem).tag;
                    final KJFileUrl kjFileUrl = KJFileUrl.parse(recordUrl.url);
                    FileSystem.deleteFile(kjFileUrl.filePath);
                    isCloud = dataModel.get(curSelItem).isCloud;
                    if (isCloud) {
                        // String.replace changes every ".kot" in the path, so "/books/a.kot"
                        // becomes "/books/a.koc".
                        FileSystem.deleteFile(kjFileUrl.filePath.replace(".kot", ".koc"));
                    }
                    refreshCallBack.refreshShelf();
                    ToastHelper.show(mContext, R.string.menu_book_cloud_repair_suc);
                }
            }
                break;
            case R.string.menu_load_other_cloud_books:{
                loadOtherUserBooks();
            }
			break;
            // Renaming needs a selected row whose URL parses to a KJFileUrl. When the parse yields
            // null, the command stops without a message.
            case R.string.open_file_dlg_menu_item_rename_file:{
                if (curSelItem < 0)
                    break;
                ListItem item = dataModel.get(curSelItem);
                BookUrl rec = (BookUrl) item.tag;
                KJFileUrl fileUrl = KJFileUrl.parse(rec.url);
                if (fileUrl == null)
                    break;

                File curFile = new File(fileUrl.filePath);
                String fileExeName = FileInfo.getFileExeName(fileUrl.filePath);
                // An EPUB2 entry may be renamed even when no plain file exists at its path. Any
                // other entry needs an existing regular file; otherwise the user gets the
                // operation-failed toast.
                if (((null != fileExeName) && fileExeName.equalsIgnoreCase("EPUB2"))
                        || (curFile.exists() && curFile.isFile())) {
                    showFileRenameDlg(fileUrl, curSelItem);
                } else {
                    ToastHelper.show(act, R.string.operation_fail);
                }
            }
			break;
        }

        // Resets the selection after every command that reaches this point except book detail.
        // Paths that return early skip this reset.
        if(R.string.menu_book_detail != cmdId){
            curSelItem = -1;
        }
    }
    /**
     * Shows details for one row. For a local book it opens an in-app dialog. For a cloud book it
     * opens the online detail page for netBookId with the "cb_detail" argument, which needs the
     * network and a login. A null item does nothing.
     */
    public void toBookDetail(ListItem item){

        if (item != null){
            isCloud = item.isCloud;
            if (!isCloud) {
                showBookDetailDlg(item);
            } else {
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    return;
                }
                if (ApplicationInfo.logined(mContext)) {
                    BookUrl bu = (BookUrl) item.tag;
                    OnlineBookStoreActivity.open((Activity) mContext, ApplicationInfo.nbsApi.getBookDetailUrl(mContext, Long.toString(bu.netBookId), "cb_detail"), null, null,
                            R.string.recent_page_book_store);
                }
            }
        }
    }
    /**
     * Opens the online comment page for the item's netBookId. When offline it prompts and returns,
     * and when not logged in it does nothing.
     */
    public void toBookCommend(ListItem item){
        if (!AndroidHardware.networkIsAvailable(mContext)) {
            ApplicationInfo.youNeedToOpenNet(mContext);
            return;
        }
        if (ApplicationInfo.logined(mContext)) {
            BookUrl bu = (BookUrl) item.tag;
            OnlineBookStoreActivity.open((Activity) mContext, ApplicationInfo.nbsApi.getBookComment(mContext, Long.toString(bu.netBookId)), null, null,
                    R.string.recent_page_book_store);
        }
    }
    /**
     * Creates the MoreActionDialog once and reuses it, but sets a new listener on each call. Style
     * and back-button changes go to refreshCallBack only when one is set, and the user-center
     * action does nothing.
     */
    protected void showDialog(boolean isLeftSide,final ImageButton imgBtn) {
        if (moreActionDialog == null) {
            moreActionDialog = new MoreActionDialog(mContext);
        }
        moreActionDialog.setChoiceAction(new ChoiceActionListener() {
                
            @Override
            public void importBooks() {
                onBatchImportBooks();
            }
            
            @Override
            public void gotoUserCenter() {
            }

			@Override
			public void setShelfStyle(boolean isGrid) {
				if (refreshCallBack != null) {
					refreshCallBack.refreshStyle(isGrid);
				}
			}

			@Override
			public void hideBack(boolean isHide) {
				if (refreshCallBack != null) {
					refreshCallBack.hideBack(isHide);
				}
			}
        });
        moreActionDialog.show(isLeftSide,imgBtn);
    }
	/**
	 * Offers two import methods in a single-choice list. Index 0 opens the import screen with
	 * request code 132, and index 1 opens the Wi-Fi screen. The dialog is dismissed before the
	 * launch, and any other index only closes it.
	 */
	protected void onBatchImportBooks() {
		final AlertDialog dlg = new AlertDialog(mContext);
        dlg.setSingleChoiceItems(R.array.dlg_import_batch_books, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                Intent intent;
                switch (arg1) {
                case 0 :
                    intent = new Intent(mContext, ImportBook2Activity.class);
                    ((Activity) mContext).startActivityForResult(intent, 132);
                    break;
                case 1 :
                    intent = new Intent(mContext, WifiActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, R.string.TBI_OpenWifi);
                    break;
                }
            }
        });
        
        dlg.setTitle("选择导入图书方式");
        dlg.show();
	}
	/**
	 * Starts a batch chapter download for a network book. It stops when offline, when not logged
	 * in, or when no BookNetMark exists for the user and book.
	 */
	private void bacthDownload(BookUrl bookUrl){
		if (!AndroidHardware.networkIsAvailable(mContext)) {
            ApplicationInfo.youNeedToOpenNet(mContext);
            return;
        }
		if (ApplicationInfo.logined(mContext)) {
            final String userName = ApplicationInfo.nbsApi.getUserName();
            BookNetMark bookNetMark = StorageService.instance().getBookNetMark(userName, bookUrl.netBookId);
            if (bookNetMark == null) {
				return;
			}
            // oid and vct are parsed as integers, and a non-numeric value throws
            // NumberFormatException. The download goes ahead only when last < max - 1. For
            // example, oid 8 and vct 10 continue, while oid 9 and vct 10 show the end-of-chapter
            // tip and stop.
            int last= Integer.parseInt(bookNetMark.oid);
            int max=Integer.parseInt(bookNetMark.vct);
            if (last>=max-1) {
				ToastHelper.show(mContext, R.string.tips_end_of_chapter,3000);
				return;
			}
            final String bookId=Long.toString(bookUrl.netBookId);
            final String bookName=bookNetMark.book_name;
            final String vid=bookNetMark.vid;
            final String vn=bookNetMark.vn;
            // The subscribe info carries the last chapter index, the book id and name, and the
            // stored vid and vn, with the maximum count set to vct. BatchDownMenuCharge is then
            // triggered directly with a null argument.
            SubscribeChapterInfo subscribeChapterInfo=new SubscribeChapterInfo(last, bookId, bookName, vid, vn);
    		subscribeChapterInfo.setMaxCount(max);
			BatchDownMenuCharge batchDownMenuCharge=new BatchDownMenuCharge(mContext);
			batchDownMenuCharge.setSubscribeInfo(subscribeChapterInfo);
			batchDownMenuCharge.onClickBatchDownMenu(null);
		}
	}
    /**
     * Confirms clearing the whole shelf. It reuses the quit-confirm layout, with the checkbox
     * offering to delete files as well.
     */
    private void showClearDlg() {
        final AlertDialog dlg;
        final CheckBox btn;
        TextView content;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int dlgLayoutId = R.layout.dlg_quit_confirm;
        View dlgView = inflater.inflate(dlgLayoutId, null);
        content = (TextView) dlgView.findViewById(R.id.content);
        content.setText(R.string.is_clear_book);
        btn = (CheckBox) dlgView.findViewById(R.id.btn_visible);
        btn.setText(R.string.delete_info);
        btn.setChecked(false);
        // The checkbox is hidden on the cloud shelf because clearFile deletes files whenever
        // isCloud is true, so the choice would have no effect there.
        if(isCloud){
            btn.setVisibility(View.GONE);
        }

        dlg = new AlertDialog(mContext);
        dlg.setView(dlgView);
        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the cloud shelf needs the network and a login. When offline it prompts,
                // and when not logged in it returns with no message. The local shelf needs
                // neither.
                if (!AndroidHardware.networkIsAvailable(mContext) && isCloud) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    return;
                }
                if (isCloud && !ApplicationInfo.logined(mContext)) {
                    return;
                }
                // The history records are copied into a new list, and that copy is what both
                // clearAllItem and clearFile work on.
                List<BookUrl> list = new ArrayList<BookUrl>();
                for (BookUrl bu : history.records) {
                    list.add(bu);
                }
                // Records are removed and the shelf redrawn first. File deletion then starts on a
                // background thread, using the checkbox state read at the moment of confirmation.
                clearAllItem(list);
                clearFile(list, btn.isChecked());
            }
        });
        dlg.setNegativeButton(R.string.seekbar_bar_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.clearBlurBehind();
        dlg.show();
    }
    /**
     * Confirms deleting one book. Unlike showClearDlg, the delete-files checkbox is always visible
     * here, even for cloud books.
     */
    private void showDelDlg(final BookUrl rec,final KJFileUrl url,final String bookName) {
        final AlertDialog dlg;
        final CheckBox btn;
        TextView content;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int dlgLayoutId = R.layout.dlg_quit_confirm;
        View dlgView = inflater.inflate(dlgLayoutId, null);
        content = (TextView) dlgView.findViewById(R.id.content);
        content.setText(R.string.is_delete_book);
        btn = (CheckBox) dlgView.findViewById(R.id.btn_visible);
        btn.setVisibility(View.VISIBLE);
        btn.setText(R.string.delete_info);
        btn.setChecked(false);

        dlg = new AlertDialog(mContext);
        dlg.setView(dlgView);
        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!AndroidHardware.networkIsAvailable(mContext) && isCloud) {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                    return;
                }
                if (isCloud && !ApplicationInfo.logined(mContext)) {
                    return;
                }
                // The record is removed from the shelf first. Files are deleted only for cloud
                // books or when the box is checked, and that work runs on a new thread so file I/O
                // stays off the caller's thread.
                deletOneItem(rec,mContext);
                if (isCloud || btn.isChecked()) {
                    new Thread(new Runnable() {
                        public void run() {
                            FileSystem.deleteFile(url.filePath);
                            if(isCloud){
                            	FileSystem.deleteFile(url.filePath.replace(".kot", ".koc"));
                            	// For a cloud book the thread also removes the companion .koc file
                            	// and the per-chapter directory found from the current user name
                            	// and the book's title.
                            	String singleChapterKocDirectory = StorageService.getSingleChapterKocDirectory(ApplicationInfo.nbsApi.getUserName(), bookName);
								FileSystem.deleteDir(singleChapterKocDirectory);
                            }else{
                            	// For a local book the thread removes the home-screen shortcut, if
                            	// one exists, named after the book name taken from the file path.
                            	String bookname = FileSystem.getBooknameFromPath(url.filePath);
								boolean isShortCutExist = AndroidUtil.isShortCutExist(mContext, bookname);
								if (isShortCutExist){
									AndroidUtil.deleteShortCut(mContext, rec.url, bookname);
								}
                            }
                        }
                    }).start();
                }
            }
        });
        dlg.setNegativeButton(R.string.seekbar_bar_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.clearBlurBehind();
        dlg.show();
    }
    /**
     * Removes every record: through SyncUtil on the cloud shelf, or by clearing the local store
     * otherwise, and then redraws once.
     */
    private void clearAllItem(List<BookUrl> list){
        if (isCloud) {
            SyncUtil.getInstance().deleteCloudBook(list,mContext);
        } else {
            StorageService.instance().clearAllBook();
        }
        refreshCallBack.refreshShelf();
    }
    /**
     * Removes one record. A cloud book is deleted through SyncUtil. A local book is deleted by
     * bookId and the shelf is redrawn at once. In both cases a book whose cprs is 3 also has its
     * entry removed through DeleteWoShelf for the current user.
     */
    private void deletOneItem(BookUrl bookUrl,Context context){
        if (isCloud) {
        	if(bookUrl.cprs== 3){
    			String userName = ApplicationInfo.nbsApi.getUserName();
    			StorageService.instance().DeleteWoShelf(userName, bookUrl.netBookId + "");
    		}
            SyncUtil.getInstance().deletOneCloudBook(bookUrl,context);
        } else {
            StorageService.instance().deleteBookById(bookUrl.bookId);
            if(bookUrl.cprs== 3){
    			String userName = ApplicationInfo.nbsApi.getUserName();
    			StorageService.instance().DeleteWoShelf(userName, bookUrl.netBookId + "");
    		}
            refreshCallBack.refreshShelf();
        }
        // The no-argument Handler binds to the calling thread's Looper, so this needs a thread
        // with a Looper, such as the dialog's UI thread. It redraws again 1000 ms later, after the
        // cloud delete or local delete has had time to finish.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCallBack.refreshShelf();
            }
        }, 1 * 1000);
    }
    /**
     * Deletes the files of the given records on a new thread. A null or empty list starts no
     * thread. Nothing is deleted when isCloud and isDel are both false.
     */
    private void clearFile(final List<BookUrl> list,final boolean isDel){
        if (list != null && list.size() != 0) {
            new Thread() {
                @Override
                public void run() {
                    for (BookUrl bu : list) {
                        KJFileUrl kjFileUrl = KJFileUrl.parse(bu.url);
                        // isCloud is read inside the thread, so a change made after the
                        // confirmation would affect which files are deleted.
                        if (isCloud || isDel){
                            FileSystem.deleteFile(kjFileUrl.filePath);
                            if (isCloud){
                                FileSystem.deleteFile(kjFileUrl.filePath.replace(".kot", ".koc"));
                            }
                        }
                    }
                };
            }.start();
        }
    }
    private void launchOpenFileDlg(String curPath) {
        // Request code 109 identifies the open-file result. Bundle extras are added only when
        // createArguments returns one.
        Bundle bundle = OpenFileActivity.createArguments(curPath, OpenFileActivity.buildFilter(1));
        Intent intent = new Intent(mContext, OpenFileActivity.class);
        if (null != bundle) intent.putExtras(bundle);
        ((Activity) mContext).startActivityForResult(intent, 109);
    }
    /**
     * Chooses the file browser's starting folder. With history, the most recent record's real file
     * path is used, reduced to its folder when that file exists, and left as the full path when it
     * does not. An unparsable URL leaves the empty string. Without history, a fixed SD-card
     * subfolder is used.
     */
    private void launchLastFilePath() {
        String sPath = "";
        if (null != history && history.size() > 0) {
            BookUrl rec = history.getRecent();
            KJFileUrl url = KJFileUrl.parse(rec.url);
            if (null != url) {
                sPath = url.getRealFilePath2();
                if (FileSystem.fileIsExist(sPath)) {
                    sPath = FileInfo.getFilePath(sPath);
                }
            }
        } else {
            sPath = StorageService.getSDCardDir("/91PandaReader");
        }
        launchOpenFileDlg(sPath);

    }
    /**
     * Offers to load cloud books of other accounts stored on this device. It works only on the
     * cloud shelf, online and logged in, and returns silently otherwise.
     */
    private void loadOtherUserBooks() {
        if (!isCloud) return;
        if (!AndroidHardware.networkIsAvailable(mContext)) {
            ApplicationInfo.youNeedToOpenNet(mContext);
            return;
        }
        if (!ApplicationInfo.logined(mContext)) {
            return;
        }
        String[] userNames = StorageService.instance().loadUserNames();
        String curUserName = ApplicationInfo.nbsApi.getUserName();
        // The do-while(false) block lets each break jump to the no-other-users toast. return is
        // used only after the selection dialog has been shown.
        do {
            if (userNames != null) {
                String[] tempNames = null;
                // Shortcut for the case of a single stored account that is the current user,
                // compared ignoring case.
                if ((userNames.length == 1) && userNames[0].equalsIgnoreCase(curUserName))break;
                // Every stored name except the current user is kept, and the array is trimmed to
                // that count. For example, ["a", "me", "b"] becomes ["a", "b"].
                // The name match ignores case.
                tempNames = new String[userNames.length];
                if (tempNames != null) {
                    int k = 0;
                    for (int i = 0; i < userNames.length; i++) {
                        if (!userNames[i].equalsIgnoreCase(curUserName)) {
                            tempNames[k] = userNames[i];
                            k++;
                        }
                    }
                    // No name is left when every stored entry matches the current user. For
                    // example, ["ME", "me"] with current user "me" gives k = 0, so the toast is
                    // shown.
                    if (k == 0) break;
                    tempNames = Arrays.copyOf(tempNames, k);
                    UIFactory.showSyncOtherUserListDlg(mContext,tempNames);
                }
                return;
            }
        } while (false);
        // Reached through either break or a null name array from loadUserNames.
        ToastHelper.show(mContext,"没有其他用户账号");
    }
    /**
     * Rename dialog pre-filled with the file name without its last extension. For example,
     * "/sd/Books/novel.txt" pre-fills "novel", and a name without a dot is shown whole.
     */
    private void showFileRenameDlg(final KJFileUrl url,final int curSelItem) {
        if (null == url)
            return;
        final String curFile = url.filePath;
        int dlgLayoutId = R.layout.dlg_text_entry;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = inflater.inflate(dlgLayoutId, null);
        final EditText textEntryView = (EditText) dlgView.findViewById(R.id.text_entry);
        String fileName = FileInfo.getFileName(curFile);
        int index = fileName.lastIndexOf('.');
        String bookName = (index != -1) ? fileName.substring(0, index) : fileName;
        textEntryView.setText(bookName);

        final AlertDialog dlg = new AlertDialog(mContext);
        dlg.setView(dlgView);
        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An empty or blank entry renames nothing but still closes the dialog. The new
                // path is FileInfo.convertPath applied to the current folder and the entered name,
                // with "." and the old extension added, so entering "story" for novel.txt asks for
                // story.txt in the same folder.
                String newFileName = textEntryView.getText().toString().trim();
                if (newFileName.length() > 0) {
                    String filePath = FileInfo.getFilePath(curFile);
                    newFileName = FileInfo.convertPath(filePath, newFileName);
                    newFileName += "." + FileInfo.getFileExeName(curFile);
                    String bookName = FileInfo.getFileName(curFile);
                    int lastIndexOf = bookName.lastIndexOf(".");
                    String realName = bookName;
                    if(lastIndexOf != -1){
                    	realName = bookName.substring(0, lastIndexOf);
                    }
                    // The follow-up steps run only when the rename on disk succeeds. Any shortcut
                    // is removed under the old path and old base name, and the store entries are
                    // then updated.
                    if (FileSystem.renameFile(curFile, newFileName)) {
                    	boolean isShortCutExist = AndroidUtil.isShortCutExist(mContext, realName);
						if (isShortCutExist){
        					AndroidUtil.deleteShortCut(mContext, url.filePath, realName);
						}
                        // The in-memory history is written to storage before renameBook changes
                        // the stored entries. It is reloaded afterwards, so
                        // ApplicationInfo.history comes from storage after the rename.
                        StorageService.instance().saveReadHistory(ApplicationInfo.history);
                        StorageService.instance().renameBook(curFile, newFileName);
                        ApplicationInfo.history = StorageService.instance().loadReadHistory();
                        refreshCallBack.refreshShelf();
                    }
                }
                dialog.dismiss();
            }
        });
        dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.clearBlurBehind();
        dlg.show();
    }
    /**
     * Local detail dialog: the title is the file name of bu.url without its last extension, and
     * the path line shows the full URL text. The close button only dismisses the dialog.
     */
    private void showBookDetailDlg(ListItem item) {
        int dlgLayoutId;
        LayoutInflater inflater;
        View dlgView;
        final AlertDialog dlg = new AlertDialog(mContext);
        BookUrl bu = (BookUrl) item.tag;
        dlgLayoutId = R.layout.dlg_book_detail;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dlgView = inflater.inflate(dlgLayoutId, null);

        TextView title = (TextView) dlgView.findViewById(R.id.title);
        TextView tv_path = (TextView) dlgView.findViewById(R.id.path);
        Button btn_close = (Button) dlgView.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (dlg != null){
                    dlg.dismiss();
                }
            }
        });

        String fileName = FileInfo.getFileName(bu.url);
        int index = fileName.lastIndexOf('.');
        fileName = (index != -1) ? fileName.substring(0, index) : fileName;
        title.setText(fileName);
        tv_path.setText(bu.url);
        dlg.setView(dlgView);
        dlg.show();
    }

    @Override
    public void onFocus() {
        Activity activity = (Activity) mContext;
        Window w = activity.getWindow();
        View v = w.getDecorView();
        v.post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The three checks are independent. A pending-refresh flag is cleared and
                        // the shelf redrawn. A nonzero sync state, or AppManager reporting a
                        // needed refresh, each start a sync, so one focus can call sync twice.
                        if (ApplicationInfo.logined(mContext)) {
                            if (SyncUtil.getInstance().getIsNeedRefresh()) {
                                SyncUtil.getInstance().setIsNeedRefresh(false);
                                refreshCallBack.refreshShelf();
                            }
                            if (SyncUtil.getInstance().getSyncState() != 0) {
                                String userName = ApplicationInfo.nbsApi.getUserName();
                                SyncUtil.getInstance().sync(mContext, userName, false, true);
                            }
                            if (AppManager.getInstance().checkNeedRefresh(mContext)) {
                                String userName = ApplicationInfo.nbsApi.getUserName();
                                SyncUtil.getInstance().sync(mContext, userName, false, true);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the row at the given position, or null for a negative position or a missing model.
     * Positions past the end are passed to dataModel.get unchecked.
     */
    public ListItem getListItem(int mClickPosition) {
        ListItem item = null;
        if (mClickPosition >= 0 && dataModel!=null) {
            item = dataModel.get(mClickPosition);
        }
        return item;
    }

    /**
     * Rebuilds the cover of only the most recently read book. The cloud history is used when it
     * has records and the local history otherwise. The shelf is redrawn only when one of them is
     * non-empty.
     */
    public void refreshFaceBook() {
        if (ApplicationInfo.cloudHistory != null && ApplicationInfo.cloudHistory.size() > 0){
            updateFaceBook(ApplicationInfo.cloudHistory.getRecent());
            refreshCallBack.refreshShelf();
        }else  if (ApplicationInfo.history != null && ApplicationInfo.history.size() > 0){
            updateFaceBook(ApplicationInfo.history.getRecent());
            refreshCallBack.refreshShelf();
        }
    }
    /**
     * Builds and stores a cover thumbnail for one record. It works out a type tag first ("DIR" for
     * a directory, or the file extension), then tries existing covers, a cached image file,
     * embedded covers, and finally a picture inside the directory.
     */
    private void updateFaceBook(BookUrl bu) {
        Bitmap bitmap = null;
        byte[] faceBookData = null;
        boolean isGrayBmp = false;
        String fileExeName = null;
        KJFileUrl url = null;
        try {
            url = KJFileUrl.parse(bu.url);
            if (url == null){
                return;
            }
            String bookPath = null;
            if (url.filePath != null) {
                // For a directory the cover file is innerFilePath inside it. The root is not given
                // a second slash, so "/" with "cover.jpg" gives "/cover.jpg", while "/sd/Book"
                // gives "/sd/Book/cover.jpg".
                if (FileSystem.dirIsExist(url.filePath)){
                    fileExeName = "DIR";
                    if (url.filePath.equalsIgnoreCase("/")) {
                        bookPath = url.filePath + url.innerFilePath;
                    } else {
                        bookPath = url.filePath + "/" + url.innerFilePath;
                    }
                }else{
                    fileExeName = FileInfo.getFileExeName(url.filePath);
                }

            }
            if (fileExeName == null){
                return;
            }
            // If a cover is already stored, only a directory entry is rebuilt, from its image
            // file. Any other book keeps its existing cover and the method returns.
            if (StorageService.instance().hasFaceBook(bu.bookId)) {
                if (("DIR".equalsIgnoreCase(fileExeName)) && FileSystem.fileIsExist(bookPath)) {
                    Bitmap bmp = BitmapFactory.decodeFile(bookPath);
                    saveFaceBook(bu, bmp);
                    return;
                } else {
                    return;
                }
            }
            // getCover is tried only for files. When an image file is found, the method returns
            // even if the cache yields no bitmap, so embedded covers are not tried.
            if (!"DIR".equalsIgnoreCase(fileExeName)) {
                String coverPath=getCover(FileInfo.getFilePath(url.filePath), FileInfo.getFileName(url.filePath),fileExeName);
                if(coverPath!=null){
                	Bitmap coverbitmap= DiskImgSoftRefMap.getInstance().get(coverPath);
                	if(coverbitmap!=null){
                		// A copy is passed because saveFaceBook recycles the bitmap it receives,
                		// and recycling the cached instance would break it for other users of
                		// DiskImgSoftRefMap.
                		saveFaceBook(bu, coverbitmap.copy(Bitmap.Config.ARGB_8888, false));
                	}
                	return;
                }
            }
            // Format-specific readers pull the embedded cover bytes, with the extension compared
            // ignoring case. A format with no reader leaves faceBookData null, so nothing is
            // saved.
            if ("UMD".equalsIgnoreCase(fileExeName)){
                faceBookData = KJTextFileUmd.getFaceBook(url.filePath);
            }else if ("KEB".equalsIgnoreCase(fileExeName)) {
                faceBookData = KJTextFileKeb.getFaceBook(url.filePath);
            }else if ("EPUB".equalsIgnoreCase(fileExeName)){
                faceBookData = KJHtmlFileEPub.getFaceBook(url.filePath);
            }
            else if ("EPUB2".equalsIgnoreCase(fileExeName)) {
                // EPUB2 paths carry one extra trailing character; the cover is shown in gray
                faceBookData = KJHtmlFileEPub.getFaceBook(url.filePath.substring(0, url.filePath.length() - 1));
                isGrayBmp = true;
            } else if (("DIR".equalsIgnoreCase(fileExeName)) && FileSystem.fileIsExist(bookPath)) {
                bitmap = BitmapFactory.decodeFile(bookPath);
                saveFaceBook(bu, bitmap);
                return;
            }
            // Decodes the cover bytes. For a gray cover the original bitmap is recycled once the
            // gray copy exists, and if no gray copy is made the colour bitmap is saved.
            if (faceBookData != null) {
                bitmap = BitmapFactory.decodeByteArray(faceBookData, 0, faceBookData.length);
                if (isGrayBmp) {
                    Bitmap grayBitmap = ResourceManager.createGrayBitmap(bitmap);
                    if (grayBitmap != null) {
                        bitmap.recycle();
                        bitmap = grayBitmap;
                    }
                }
                saveFaceBook(bu, bitmap);
            }
        } catch (Error err) {
            // Errors such as OutOfMemoryError and all exceptions are printed and ignored, so a bad
            // book just keeps its current cover.
            err.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Looks for a cover image named after the book, first in the cover cache directory and then in
     * the book's own folder, trying JPG, JPEG and PNG in that order, and returns the first file
     * that exists. It returns null when nothing is found or when the path, file name or its
     * extension is null.
     */
    public String getCover(String filePath, String filename, String ext) {
    	String cacheDir = StorageService.getCoverfDir();
		String exename = FileInfo.getFileExeName(filename);
		String coverPath = null;
		if (filePath != null && filename != null && exename != null) {
			// ext must have the same length as the file's real extension, because that many
			// trailing characters are cut. For "novel.txt" with ext "txt" the base is "novel.", so
			// the first candidate is "novel.JPG" in the cache directory.
			filename = filename.substring(0, filename.length() - ext.length());
			String filenameJPG = filename + "JPG";
			coverPath = FileInfo.convertPath(cacheDir, filenameJPG);
			if (FileSystem.fileIsExist(coverPath)) {
				return coverPath;
			}
			String filenameJPEG = filename + "JPEG";
			coverPath = FileInfo.convertPath(cacheDir, filenameJPEG);
			if (FileSystem.fileIsExist(coverPath)) {
				return coverPath;
			}

			String filenamePNG = filename + "PNG";
			coverPath = FileInfo.convertPath(cacheDir, filenamePNG);
			if (FileSystem.fileIsExist(coverPath)) {
				return coverPath;
			}

			// Same three suffixes as above, now resolved against the book's own folder instead of
			// the cache directory.
			filenameJPG = filename + "JPG";
			coverPath = FileInfo.convertPath(filePath, filenameJPG);
			if (FileSystem.fileIsExist(coverPath)) {
				return coverPath;
			}
			filenameJPEG = filename + "JPEG";
			coverPath = FileInfo.convertPath(filePath, filenameJPEG);
			if (FileSystem.fileIsExist(coverPath)) {
				return coverPath;
			}

			filenamePNG = filename + "PNG";
			coverPath = FileInfo.convertPath(filePath, filenamePNG);
			if (FileSystem.fileIsExist(coverPath)) {
				return coverPath;
			}

		}
		return null;
	}
    /**
     * Scales the bitmap to the default cover's size for its density and stores it under
     * rec.bookId. Both the input and the scaled bitmap are recycled in finally on every path, so
     * callers must not use bmp after this call.
     */
    private void saveFaceBook(BookUrl rec, Bitmap bmp) {
        Bitmap scaledBitmap = null;
        try {
            getFaceBookSize(bmp.getDensity(), faceBookInfo);
            scaledBitmap = ResourceManager.createScaledBitmap(bmp, faceBookInfo.width, faceBookInfo.height, true);
            if (scaledBitmap != null) {
                if (StorageService.instance() != null) {
                    // The stored thumbnail carries the default cover's density and not the source
                    // bitmap's.
                    scaledBitmap.setDensity(faceBookInfo.density);
                    StorageService.instance().saveFaceBook(rec.bookId, scaledBitmap);
                }
            }
        } catch (Error err) {
            err.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();
        } finally {

            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }
    }
    /**
     * Scales the default cover's pixel size by the ratio of the source density to the default
     * cover's density. For example, a 120x160 default at 240 dpi with a 480 dpi source gives r =
     * 2.0 and a 240x320 target. Casting to int drops any fraction.
     */
    private void getFaceBookSize(int density, FaceBookInfo faceBookInfo) {
        Bitmap bmp = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.shelf_cover_defalt)).getBitmap();
        float r = (float) density / bmp.getDensity();
        faceBookInfo.width = (int) (bmp.getWidth() * r);
        faceBookInfo.height = (int) (bmp.getHeight() * r);
        faceBookInfo.density = bmp.getDensity();
    }
    /**
     * Plain holder for the target width, height and density that getFaceBookSize computes and
     * saveFaceBook reads.
     */
    private class FaceBookInfo {
        public int width = 0;
        public int height = 0;
        public int density = 0;
    }
	/**
	 * Created while the object is constructed, so it uses that thread's Looper. onFocus posts
	 * runnables to it as well. Message 0 redraws the shelf, message 1 shows the text it carries
	 * and resets the login, message 2 shows its text; each of them dismisses any progress dialog.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                refreshCallBack.refreshShelf();
                if (progressDlg != null) {
                    progressDlg.dismiss();
                    progressDlg = null;
                }
                break;
            case 1:
                if (progressDlg != null) {
                    progressDlg.dismiss();
                    progressDlg = null;
                }
                String json = (String) msg.obj;
                ToastHelper.show(mContext, json);
                // The global API is replaced by one with an empty login before either branch, so
                // later calls start from no session until autoLogin or the stored login fills it
                // in.
                ApplicationInfo.nbsApi = new NBSApi(new NBSLoginInfo());
                if (AndroidHardware.networkIsAvailable(mContext)) {
                    refreshCallBack.refreshShelf();
                    // Online: the shelf is redrawn at once, and again when autoLogin finishes,
                    // followed by a sync for the user name with the flags true and false.
                    NBSApiCallback callBack = new NBSApiCallback() {
                        @Override
                        public void onFinished(Object obj) {
                            refreshCallBack.refreshShelf();
                            String userName = ApplicationInfo.nbsApi.getUserName();
                            SyncUtil.getInstance().sync(mContext, userName, true, false);
                        }
                    };
                    ApplicationInfo.nbsApi.autoLogin(mContext, null, callBack);
                } else {
                    // Offline: the stored login is reused without its token, and the user's cloud
                    // shelf directory is prepared under the online cache directory so the cloud
                    // shelf can still be shown.
                    NBSLoginInfo loginInfo = StorageService.instance().loadNBSLoginInfo();
                    if (loginInfo != null) {
                        loginInfo.token = null;
                        ApplicationInfo.nbsApi.setLoginInfo(loginInfo);
                        String onlineCachDir = StorageService.getOnlineCacheDir();
                        ApplicationInfo.nbsApi.onCreatUserCloudBookShelfDir(onlineCachDir, loginInfo.userName);
                    }
                    refreshCallBack.refreshShelf();
                }
                break;
            // Message 2 only closes any progress dialog and shows the message's text as a toast.
            case 2:
                if (progressDlg != null) {
                    progressDlg.dismiss();
                    progressDlg = null;
                }
                ToastHelper.show(mContext, (String) msg.obj);
                break;
            default:
                break;
            }
        }

    };

	/**
	 * Host callbacks: redraw the shelf, switch between grid and list style, and hide or show the
	 * back control.
	 */
	public static interface RefreshCallBack{
		public void refreshShelf();
		public void refreshStyle(boolean isStyle);
		public void hideBack(boolean isHide);
	};

	/**
	 * Preloads advert type 3 through the given context, while preferences, cache and the dialog
	 * use mContext. The welfare dialog is shown at most when a cached bitmap exists, and after it
	 * is shown the current time and the first advert's id are saved.
	 */
	public void preloadShelfAdvert(Context context) {
		//preload advert
		final MyReaderPreference pre = new MyReaderPreference(mContext);
		// The stored time and id are read once, before the request, and the callback compares the
		// result against these values.
		final String timeOld = pre.readString("shelf_welfare", "");
		final String bookId = pre.readString("shelf_welfare_id", "");
		AdverInfoManager.getInstance().preLoadAdvert(context, 3, new NBSApiCallback() {
			@Override
			public void onFinished(Object result) {
				// Any result that is not a non-empty List is ignored and nothing is shown.
				if(!(result instanceof List) || ((List) result).isEmpty()){
					return;
				}
				List<AdvertInfo> adlist = (List<AdvertInfo>) result;
				String newId = adlist.get(0).getId();
				// When TimeLogUtil.isSameData accepts the stored time, the dialog appears only for
				// a first advert id that differs from the stored one, and only if the cached id
				// string also differs from it.
				if(TimeLogUtil.isSameData(timeOld)){
					if(!newId.equals(bookId)){
						ACache cache = ACache.get(mContext);
						Bitmap bit=cache.getAsBitmap("shelf_welfare_bitmap");
						String time = cache.getAsString("shelf_welfare_id");
						if (bit != null && !time.equals(bookId)) {
							new ShelfWelfareDialog(mContext).show(adlist, null);
							pre.write("shelf_welfare",System.currentTimeMillis()+"");
							pre.write("shelf_welfare_id",adlist.get(0).getId());
						} 
					}
				}else{
					// Otherwise only a cached bitmap is needed before the dialog is shown and the
					// new time and id are saved.
					ACache cache = ACache.get(mContext);
					Bitmap bit=cache.getAsBitmap("shelf_welfare_bitmap");
					cache.getAsString("shelf_welfare_id");
					if (bit != null) {
						new ShelfWelfareDialog(mContext).show(adlist, null);
						pre.write("shelf_welfare",System.currentTimeMillis()+"");
						pre.write("shelf_welfare_id",adlist.get(0).getId());
					} 
				}
			}

			@Override
			public void onFailed(NBSError error) {
			}
		});
	
	};

	@Override
	public void showMenu() {
	}

};
