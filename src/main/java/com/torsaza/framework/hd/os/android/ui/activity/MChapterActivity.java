/*
 * Shows the table of contents for the book held in ApplicationInfo.doc, with a chapter tab and a
 * bookmark tab on a ViewFlipper (child 0 is chapters, child 1 is bookmarks). initViews builds the
 * empty-state views, picks a chapter page by document format and online type, fills the bookmark
 * page and then wires the tabs. resetBody swaps the action-bar menu to match the visible tab. Both
 * pages report through one ChapterPageListener, which updates the title, progress bar and empty
 * views or closes the screen. getResultCode takes the result from the page on the visible tab, and
 * finish clears the shared document reference.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torsaza.framework.hd.os.android.model.ActivityTracker;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.page.PageCallback;
import com.torsaza.framework.hd.os.android.ui.page.chapterpage.BookmarkPage;
import com.torsaza.framework.hd.os.android.ui.page.chapterpage.ChapterSelectListener;
import com.torsaza.framework.hd.os.android.ui.page.chapterpage.ChmChapterPage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookMultiList;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.page.chapterpage.NewChapterPage;
import com.torsaza.framework.os.android.ui.page.chapterpage.NewLocalChapterPage;
import com.torsaza.framework.os.android.ui.page.chapterpage.NewThirdPartyChapterPage;
import com.torsaza.framework.os.android.ui.page.chapterpage.NewWithoutCopyrightPage;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;

import java.util.ArrayList;
import com.torsaza.framework.hd.R;

/**
 * 阅读时的目录TAB，包含章节列表和书签列表
 */
public class MChapterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header text shared by showMessage, buildPageRange and ChapterPageListener.setTitle.
     */
    TextView titleText;
    TextView rangeText;
    View bookmarkEmptyView;
    View chapterEmptyView;
    private View messageView;
    private View progressView;
    /**
     * One label per 30-chapter group; RangeChoiceListener indexes it by the dialog position, so it
     * must stay parallel to the dialog's choices.
     */
    String[] pageRangeLabels;
    /**
     * Built only on the first buildPageRange call; later calls keep the original choices and
     * selection.
     */
    com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog rangeDropdown;
    /**
     * One-based chapter number: set from the open online chapter, then rounded down to the first
     * chapter of its 30-chapter group in buildPageRange.
     */
    int currentChapter;
    View chapterView;
    BookmarkPage bookmarkPage;

    /**
     * Created during construction, so posted tasks run on the looper of the thread that built the
     * activity.
     */
    private Handler handler = new Handler();
    /**
     * Shared by the chapter page and the bookmark page, so either page can set the title, toggle
     * the progress bar or close the screen.
     */
    private ChapterSelectListener chapterListener = new ChapterPageListener(this);

    /**
     * Switches the header to plain-message mode by showing the message view and hiding the range
     * label and the progress bar.
     */
    private void showMessage(String message) {
        titleText.setText(message);
        rangeText.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * pageIndex is a zero-based group number; the page loads 300 ms later through DelayedPageTask.
     */
    private void showPageDelayed(final int pageIndex) {
        handler.postDelayed(new DelayedPageTask(this, pageIndex), 300);
    }

    /**
     * Case-insensitive match against the open document's format name; false when no book is open
     * or type is null.
     */
    private boolean isBookType(String type) {
        return hasBook() && type != null ? type.equalsIgnoreCase(ApplicationInfo.doc.getFormatName().toString()) : false;
    }

    /**
     * Each of the first four ids opens the online store screen with a URL from
     * ApplicationInfo.nbsApi. The two book-detail ids differ only in the extra argument, and both
     * depend on getBookKey, so they need an online KOT document. Unknown ids do nothing.
     */
    private void handleMenuItem(int menuId) {
        switch (menuId) {
            case 2131296314:
                OnlineBookStoreActivity.open(this, ApplicationInfo.nbsApi.getBookDetailUrl(this, getBookKey(), "rd_bdn"), null, null, 2131296312);
                return;
            case 2131296316:
                OnlineBookStoreActivity.open(this, ApplicationInfo.nbsApi.getBookDetailUrl(this, getBookKey(), null), null, null, 2131296312);
                return;
            case 2131296378:
                OnlineBookStoreActivity.open(this, ApplicationInfo.nbsApi.getHomeUrl(this), null, null, 2131296312);
                return;
            case 2131296379:
                OnlineBookStoreActivity.open(this, ApplicationInfo.nbsApi.getBookListUrl(this), null, null, 2131296312);
                return;
            case 2131296380:
                // The dialog is shown only when the helper returns one.
                Dialog fileSelectActivity = BookshelfHelper.createDialog(this);
                if (fileSelectActivity != null) {
                    fileSelectActivity.show();
                    return;
                }
                return;
            default:
                return;

        }
    }

    /**
     * Puts the header into loading mode and splits the online chapter list into groups of 30 with
     * a range label for each. totalChapterCount must be at least 1, because the label for the
     * current group is read from the array.
     */
    final void buildPageRange(int totalChapterCount) {

        int rangeCount;
        CharSequence title = getString(R.string.chaptor_buffer);
        titleText.setText(title);
        messageView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        rangeText.setVisibility(View.VISIBLE);
        rangeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.action_spinner, 0);
        // Example: currentChapter 45 gives (44 / 30) * 30 + 1 = 31; chapters 1 to 30 all give 1.
        currentChapter = (currentChapter -1) / 30 * 30 + 1; // 每三十章分一组
        // Ceiling division: 65 chapters give 2 full groups plus a remainder of 5, so rangeCount is
        // 3.
        rangeCount = totalChapterCount / 30;
        if (totalChapterCount % 30 > 0) {
            ++rangeCount;
        }
        Spanned[] rangeLabels = new Spanned[rangeCount];
        pageRangeLabels = new String[rangeCount];
        String str;
        for (int i = 0; i < rangeCount; ++i) {
            // Every group but the last ends at a multiple of 30, and the last ends at the total,
            // so 65 chapters give 1—30, 31—60 and 61—65.
            if (i < rangeCount - 1) {
                str = pageRangeLabels[i] = Integer.toString(i * 30 + 1) + "—"
                        + Integer.toString((i + 1) * 30) + "章";
            } else {
                str = pageRangeLabels[i] = Integer.toString(i * 30 + 1) + "—"
                        + Integer.toString(totalChapterCount) + "章";
            }
            rangeLabels[i] = Html.fromHtml(str);
        }
        // currentChapter is now the first chapter of its group, so dividing by 30 gives the group
        // index: 31 / 30 = 1 selects "31—60章".
        rangeText.setText(pageRangeLabels[currentChapter / 30]);
        rangeText.setOnClickListener(new RangeClickListener(this));
        if (rangeDropdown == null) {
            rangeDropdown = new com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog(this).setChoices(rangeLabels, currentChapter / 30,
                    new RangeChoiceListener(this));
        }
    }

    /**
     * Inflates two separate copies of the same empty-state layout without a parent and gives each
     * its own icon and text. This must run before initChapterPage and initBookmarkPage, which
     * attach these views.
     */
    private void initEmptyViews() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chapterEmptyView = layoutInflater.inflate(R.layout.book_center_empty_view, null);
        bookmarkEmptyView = layoutInflater.inflate(R.layout.book_center_empty_view, null);
        ImageView iconView = (ImageView) chapterEmptyView.findViewById(R.id.icon);
        TextView textView = (TextView) chapterEmptyView.findViewById(R.id.text);
        iconView.setImageResource(R.drawable.book_detail_chapter_empty);
        textView.setText(R.string.tips_for_without_book);

        iconView = (ImageView) bookmarkEmptyView.findViewById(R.id.icon);
        textView = (TextView) bookmarkEmptyView.findViewById(R.id.text);
        iconView.setImageResource(R.drawable.book_detail_bookmark_empty);
        textView.setText(R.string.tips_for_without_mark);
    }

    /**
     * Chooses the chapter page by format: CHM and EPUB use a file-list page, online KOT books use
     * a page that loads chapters from the server, and every other format lists the chapters found
     * in the local file.
     */
    private void initChapterPage() {

        // With no document there is nothing to list; finish also clears ApplicationInfo.doc.
        if (ApplicationInfo.doc == null) {
            finish();
            return;
        }

        ArrayList chapters = null;

        // Composite chapters come first; inner files are the fallback when that list is null or
        // empty. If both are null, no chapter page is attached.
        if (isBookType("CHM") || isBookType("EPUB") || isBookType("EPUB2")) {
            chapters = (ArrayList) ApplicationInfo.doc.getCompositeFileChapters();
            if (chapters == null || chapters.isEmpty()) {
                chapters = (ArrayList) ApplicationInfo.doc.getInnerFiles();
            }
            if (chapters != null) {
                chapterView = new ChmChapterPage(this);
                ((ChmChapterPage) chapterView).setOnChapeterListener(chapterListener);
                attachChapterView();
                ((ChmChapterPage) chapterView).setInputParam(chapters, ApplicationInfo.doc.getCurOpenInnerFile());
            }
        } else if (isBookType("KOT")) {

            // Only doc type 1 gets a page in the KOT branch; for other types, and when the network
            // is down (a toast is shown), chapterView stays null and the chapter tab stays empty.
            if (getBookType() == 1) {
                if (!ActivityUtil.isNetworkAvailable(this)) {
                    ToastHelper.show(this, R.string.status_network_invalid);
                } else {
                    OnlineResource account = ((KJTextFileKot) ((TextDocument) ApplicationInfo.doc).getITextFile()).getOnlineResource();
                    int startChapterIndex = ApplicationInfo.doc.getCurOpenInnerFileIndex();
                    // For example, an open inner-file index of 0 becomes chapter 1.
                    startChapterIndex = startChapterIndex + 1;// 换算成开始从第一章到总章节数

                    // Books without copyright (cprs 2) list only the chapters that can be fetched;
                    // Wo/He books (cprs 3) list theirs from the third-party server.
                    chapterView = account.cprs == 2 ? new NewWithoutCopyrightPage(this)
                            : account.cprs == 3 ? new NewThirdPartyChapterPage(this) : new NewChapterPage(this);
                    // The third-party page needs its extra identifiers before the shared setup
                    // below.
                    if (account.cprs == 3)
                        ((NewThirdPartyChapterPage) chapterView).setInputWOParam(account.cprs, account.woid, account.cwoid, account.cwochid, account.heid);
                    ((NewChapterPage)chapterView).setOnChapeterListener(chapterListener);
                    attachChapterView();
                    ((NewChapterPage)chapterView).setInputParam(account.id, startChapterIndex,account.getItemCount(),
                            account.name);

                    // Later used by buildPageRange to pick the initial range group.
                    currentChapter = startChapterIndex;
                }
            }
        } else {
            chapters = (ArrayList) ApplicationInfo.doc.getChapters();
            // The second argument passed to setInputParam below is true exactly when the document
            // cannot build chapters; the current position, full path and real path follow it.
            chapterView = new NewLocalChapterPage(this);
            ((NewLocalChapterPage) chapterView).setOnChapeterListener(chapterListener);
            attachChapterView();
            ((NewLocalChapterPage) chapterView).setInputParam(chapters, ApplicationInfo.doc.canBuildChapters() ? false : true, ApplicationInfo.doc.getCurPos(), ApplicationInfo.doc.getFullPath().toString(),ApplicationInfo.doc.getRealPath().toString());
        }
    }

    /**
     * Clears directory_body, then adds chapterView at index 0 with chapterEmptyView stacked above
     * it. The empty view stays hidden until the page reports an empty list through
     * setActionButton. Nothing happens when chapterView is null.
     */
    private void attachChapterView() {
        if (chapterView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            chapterView.setLayoutParams(params);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.directory_body);
            // Removing old children keeps chapterView as child 0, which getResultCode relies on to
            // find the active page.
            frameLayout.removeAllViews();
            frameLayout.addView(chapterView);

            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            chapterEmptyView.setLayoutParams(params);
            chapterEmptyView.setVisibility(View.GONE);
            frameLayout.addView(chapterEmptyView);
        }
    }

    /**
     * menu_one opens the bookmark tab and menu_two the chapter tab. The chapter tab starts
     * selected because a ViewFlipper first shows child 0.
     */
    private void initTabs() {
        TextView tabView = (TextView) findViewById(R.id.menu_one);
        tabView.setText("书签");
        tabView.setOnClickListener(this);

        tabView = (TextView) findViewById(R.id.menu_two);
        tabView.setText("章节");
        tabView.setOnClickListener(this);
        tabView.setSelected(true);

        // Requires ApplicationInfo.doc to be non-null because resetBody reads its format name;
        // initViews checks this before calling here.
        resetBody();
    }

    /**
     * Casts the document to TextDocument and its text file to KJTextFileKot, so it works only for
     * online KOT books; returns that resource's id.
     */
    private String getBookKey() {
        OnlineResource info = ((KJTextFileKot) ((TextDocument) ApplicationInfo.doc).getITextFile())
                .getOnlineResource();
        return info.id;
    }

    /**
     * Adds the hidden bookmark empty view to bookmark_body and passes the page the bookmark list,
     * the document's current bookmark and a position.
     */
    private void initBookmarkPage() {

        if (ApplicationInfo.doc == null) {
            finish();
            return;
        }

        ArrayList marks = (ArrayList) ApplicationInfo.doc.getBookmarks();
        long pos = 0;
        // pos is the document's current position for doc types 1 to 4 and stays 0 for any other
        // type.
        switch (getBookType()) {
            case 1: {
                pos = ApplicationInfo.doc.getCurPos();
            }
            break;
            case 2: {
                pos = ApplicationInfo.doc.getCurPos();
            }
            break;
            case 3: {
                pos = ApplicationInfo.doc.getCurPos();
            }
            break;
            case 4: {
                pos = ApplicationInfo.doc.getCurPos();
            }
            break;
        }

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.bookmark_body);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        bookmarkEmptyView.setLayoutParams(params);
        frameLayout.addView(bookmarkEmptyView);
        bookmarkEmptyView.setVisibility(View.GONE);

        bookmarkPage.setOnChapeterListener(chapterListener);
        bookmarkPage.setInputParam(marks, ApplicationInfo.doc.getBookmark(), pos);
    }

    /**
     * Toggles the drop-down of the right-hand action-bar menu image, if the body container holds
     * one.
     */
    private void refreshMenuImage() {
        if (bodyContainer != null) {
            ActionBarPopMenuImage titleImage = (ActionBarPopMenuImage) bodyContainer.findViewById(R.id.rightMenuImage);
            if (titleImage != null) {
                titleImage.toggleMenu();
            }
        }
    }

    /**
     * Rebuilds the action-bar menu for the visible tab. Online chapter pages get the store menu,
     * local chapter pages get the chapter menu, and bookmarks get the bookmark menu. CHM/EPUB
     * pages, a null chapterView and UMD books get no menu.
     */
    @Override
    public void resetBody() {
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.directory_flipper);
        int[] menuIds = new int[]{2131296787, 2131296786, 2131296788,
                2131296789, 2131296790, 2131296785};
        int[] menuOnlineIds = new int[]{2131296314,
                2131296316, 2131296378, 2131296379, 2131296380};
        int[] menuIds1 = new int[]{2131296782, 2131296781};
        ActionBarPopMenuImage menuImage = setActionBarImage(0, R.drawable.action_menu);

        switch (flipper.getDisplayedChild()) {
            case 0:
                String bookType = ApplicationInfo.doc.getFormatName().toString();
                // A page counts as online only if it is a NewChapterPage that is not a
                // NewLocalChapterPage.
                if (chapterView instanceof NewChapterPage && !(chapterView instanceof NewLocalChapterPage)){
                    menuImage.refreshMenu();
                    menuImage.setDropdownListScaleWidth(2.6f);
                    menuImage.setItems(menuOnlineIds, new OnlineMenuListener(this,menuOnlineIds));
                }else{
                    // UMD books hide the menu even when they use the local chapter page.
                    if (!(chapterView instanceof NewLocalChapterPage) || bookType.equalsIgnoreCase("UMD")) {
                        menuImage.refreshMenu();
                        menuImage.setVisibility(View.GONE);
                    } else {
                        menuImage.refreshMenu();
                        menuImage.setDropdownListScaleWidth(2.7f);
                        menuImage.setItems(menuIds, new ChapterMenuListener(this,menuIds));
                    }
                }
                break;
            case 1:
                menuImage.refreshMenu();
                menuImage.setDropdownListScaleWidth(2.7f);
                menuImage.setItems(menuIds1, new BookmarkMenuListener(this,menuIds1));
                break;
        }
    }

    /**
     * Toggles the menu only on tabs that carry a menu handled here: the local chapter page or the
     * bookmark page.
     */
    @Override
    public void refreshActionBarImage() {
        if (bodyContainer != null) {
            ViewFlipper flipper = (ViewFlipper) findViewById(R.id.directory_flipper);
            switch (flipper.getDisplayedChild()) {
                case 0:
                    if (chapterView instanceof NewLocalChapterPage) {
                        refreshMenuImage();
                    }
                    break;
                case 1:
                    refreshMenuImage();
                    break;
            }
        }
    }

    /**
     * Builds the screen in this order: views, empty views, chapter page, bookmark page, then tabs.
     * initEmptyViews must come first because both page set-ups attach the empty views.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.chapt_list);
        // The close button and messageView below are the same view, so showMessage also reveals
        // the close button.
        View closeBtn = findViewById(R.id.dialog_ioError_no);
        closeBtn.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.show_message_text);
        rangeText = (TextView) findViewById(R.id.appbar_range_view);
        bookmarkPage = (BookmarkPage) findViewById(R.id.book_bookmark_page);

        bodyContainer = (ViewGroup) findViewById(R.id.activity_appbar_body);
        messageView = findViewById(R.id.dialog_ioError_no);
        progressView = findViewById(R.id.show_progress_bar);
        messageView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);

        initEmptyViews();
        initChapterPage();
        initBookmarkPage();
        // If either set-up finished the activity, ApplicationInfo.doc is now null and tabs are not
        // wired.
        if (ApplicationInfo.doc == null) {
            return;
        }
        initTabs();
    }

    /**
     * Compares the first child of the visible flipper frame with each page to decide which page
     * writes into data and supplies the code. The base class is used when neither page matches.
     */
    @Override
    protected int getResultCode(Bundle data) {
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.directory_flipper);
        FrameLayout body = (FrameLayout) flipper.getCurrentView();
        View view = body.getChildAt(0);
        int pageIndex = 0;
        if (view != null && view.equals(chapterView)) {
            // Any non-CHM chapter page is treated as a NewChapterPage here.
            pageIndex = chapterView instanceof ChmChapterPage ? ((ChmChapterPage) chapterView).saveState(data) : ((NewChapterPage) chapterView).setResult(data);
        } else if (view != null && view.equals(bookmarkPage)) {
            pageIndex = bookmarkPage.saveState(data);
        } else {
            pageIndex = super.getResultCode(data);
        }
        return pageIndex;
    }

    @Override
    public void finish() {
        // Clears the shared document so that any code reading ApplicationInfo.doc after this
        // screen closes sees no open book.
        ApplicationInfo.doc = null;
        super.finish();
    }

    /**
     * True only when a document exists and reports itself open.
     */
    public boolean hasBook() {
        return ApplicationInfo.doc != null ? ApplicationInfo.doc.isOpen() : false;
    }

    /**
     * Returns 0 when no book is open, so type checks such as == 1 fail.
     */
    public int getBookType() {
        return hasBook() ? ApplicationInfo.doc.getDocType() : 0;
    }

    /**
     * Switches tabs with slide animations and updates the selected state of both tab labels.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.directory_flipper);
        int currDisplay = flipper.getDisplayedChild();
        switch (id) {
            case R.id.menu_one:
                // Tapping the tab that is already shown returns early, so the menu is not rebuilt
                // and onPageSelected is not called again.
                if (currDisplay != 1) {
                    flipper.setInAnimation(v.getContext(), R.anim.in_right_left);
                    flipper.setOutAnimation(v.getContext(), R.anim.out_right_left);
                    flipper.setDisplayedChild(1);
                    findViewById(R.id.menu_one).setSelected(true);
                    findViewById(R.id.menu_two).setSelected(false);
                } else {
                    return;
                }
                break;
            case R.id.menu_two:
                if (currDisplay != 0) {
                    flipper.setInAnimation(v.getContext(), R.anim.in_left_right);
                    flipper.setOutAnimation(v.getContext(), R.anim.out_left_right);
                    flipper.setDisplayedChild(0);
                    findViewById(R.id.menu_one).setSelected(false);
                    findViewById(R.id.menu_two).setSelected(true);
                } else {
                    return;
                }
                break;
        }
        // After a switch the menu is rebuilt, and the newly shown page is told it is selected if
        // it implements PageCallback.
        resetBody();
        FrameLayout frameLayout = (FrameLayout) flipper.getCurrentView();
        View view = frameLayout.getChildAt(0);
        if (view != null && (view instanceof PageCallback)) {
            ((PageCallback) view).onPageSelected();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below, so ActivityTracker sees every pause and resume of
        // this screen.
        ActivityTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    /**
     * 目录页、书签页的回调：选定章节或书签后结束界面（结果由 getResultCode 写入），设置标题，列表为空时显示空白提示。
     */
    static class ChapterPageListener implements ChapterSelectListener {
        private final MChapterActivity activity;

        ChapterPageListener(MChapterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFinish() {
            activity.finish();
        }

        @Override
        public void onChapterSelected() {
            activity.finish();
        }

        @Override
        public void onChapterSelected(boolean finish, Object result) {
            if (finish) {
                activity.finish();
            }
        }

        @Override
        public void setTitle(String title) {
            if (title != null) {
                activity.titleText.setText(title);
            }
        }

        @Override
        public void updateTitle(boolean isLoading, String title) {
            // A null title keeps the previous text, but the progress bar is still updated.
            setTitle(title);
            activity.progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setActionButton(View.OnClickListener listener, int type, boolean isEmpty) {
            // Type 2 selects the bookmark empty view and any other type the chapter empty view;
            // the listener argument is not used.
            View empty = type == 2 ? activity.bookmarkEmptyView : activity.chapterEmptyView;
            if (empty != null) {
                empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** 延时切换到在线目录的第 pageIndex 组（每组 30 章）。 */
    static class DelayedPageTask implements Runnable {
        private final MChapterActivity activity;
        private final int pageIndex;

        DelayedPageTask(MChapterActivity activity, int pageIndex) {
            this.activity = activity;
            this.pageIndex = pageIndex;
        }

        @Override
        public void run() {
            // Loads the group starting at pageIndex * 30 + 1, for example group 2 starts at
            // chapter 61. Non-online pages ignore the request.
            if (activity.chapterView instanceof NewChapterPage) {
                ((NewChapterPage) activity.chapterView).refeshChapterFromDB(pageIndex * 30 + 1, false);
            }
        }
    }

    /** 点按章节范围：弹出范围选择。 */
    static class RangeClickListener implements View.OnClickListener {
        private final MChapterActivity activity;

        RangeClickListener(MChapterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.rangeDropdown != null) {
                activity.rangeDropdown.show();
            }
        }
    }

    /** 选中一个章节范围：更新范围文字并显示该组章节。 */
    static class RangeChoiceListener implements DialogInterface.OnClickListener {
        private final MChapterActivity activity;

        RangeChoiceListener(MChapterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed first, then the label updates and the group load is queued
            // with a delay.
            dialog.dismiss();
            activity.rangeText.setText(activity.pageRangeLabels[which]);
            activity.showPageDelayed(which);
        }
    }

    /** 在线书菜单：书籍详情、书籍页面、书城首页、书城、加入书架。 */
    static class OnlineMenuListener implements DialogInterface.OnClickListener {
        private final MChapterActivity activity;
        private final int[] ids;

        OnlineMenuListener(MChapterActivity activity, int[] ids) {
            this.activity = activity;
            this.ids = ids;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positions outside the id array are ignored; ids are passed by index, so ids must
            // stay in menu order.
            if (which >= 0 && which < ids.length) {
                activity.handleMenuItem(ids[which]);
            }
        }
    }

    /** 本地书目录菜单：按卷/章/回/集/节生成目录（交给目录页处理）。 */
    static class ChapterMenuListener implements DialogInterface.OnClickListener {
        private final MChapterActivity activity;
        private final int[] ids;

        ChapterMenuListener(MChapterActivity activity, int[] ids) {
            this.activity = activity;
            this.ids = ids;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only a local chapter page can run these commands; other page types ignore the
            // selection.
            if (which >= 0 && which < ids.length && activity.chapterView instanceof NewLocalChapterPage) {
                ((NewLocalChapterPage) activity.chapterView).onMenuCmd(ids[which]);
            }
        }
    }

    /** 书签菜单：清空书签、添加书签（交给书签页处理）。 */
    static class BookmarkMenuListener implements DialogInterface.OnClickListener {
        private final MChapterActivity activity;
        private final int[] ids;

        BookmarkMenuListener(MChapterActivity activity, int[] ids) {
            this.activity = activity;
            this.ids = ids;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Forwards the id at the chosen position to the bookmark page.
            if (which >= 0 && which < ids.length) {
                activity.bookmarkPage.handleAction(ids[which]);
            }
        }
    }
}
