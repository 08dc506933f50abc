/*
 * Shows a book's chapter list for a third-party reader and, when a chapter is tapped, makes its
 * content available before telling the listener the chapter can be opened. setInputWOParam must
 * come before setInputParam, because setInputParam runs initContentView, which loads cached
 * volumes keyed by woid or heid depending on ThridPartyStaticManger.getReaderFlag(). Each volume
 * becomes a level-0 leaf InnerFileInfo, and initList renders them as a flat list with free/charged
 * labels, or through TreeListAdapter when levels differ. A pull-up gesture calls refeshChapter to
 * fetch volumes when the cached count differs from mCount. A tap either finishes at once when the
 * chapter is readable offline, or fetches it through the Wo manager (flag 1) or the He path with
 * verification, SMS login and buy dialogs. setResult then hands back selFile.
 */
package com.torsaza.framework.os.android.ui.page.chapterpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.format.online.KOCHeader;
import com.torsaza.framework.model.file.format.online.KOCResourceSerializer;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.HeBookContent;
import com.torsaza.framework.os.android.model.data.HeWholeBuyContent;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.thirdpartyreader.util.ChareCenterHeReaderManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.ChareCenterWoReaderManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.IHttpCallback;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisHeReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisWoReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.VerifySuccessBroadcast;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.IHomeScreenPage;
import com.torsaza.framework.os.android.ui.uicontrols.BookMultiList;
import com.torsaza.framework.os.android.ui.uicontrols.ListDataModel;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;
import com.torsaza.framework.os.android.ui.uicontrols.ProgressDialog;
import com.torsaza.framework.os.android.ui.view.HeReadChapterBuyDlg;
import com.torsaza.framework.os.android.ui.view.HeReadValidatedCodeDlg;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.ArrayList;

public class ThridReaderChapterPage extends BookMultiList implements AdapterView.OnItemClickListener, IHomeScreenPage, PullToRefreshBase.OnRefreshListener2<ListView> {

    KOCResourceSerializer KOCHelp;
    public static final String OUTPUT_PARAM_CHOOSE = "OP_CHOOSE";
    /**
     * Chapters per page in the Wo chapter request; refeshChapter derives the page number and
     * offset from it.
     */
    public static final int PAGE_COUNT = 200;
    private static final int PRO_INDEX = 1;
    private ProgressDialog progressDlg;
    public String woid;
    public String heid;
    public String cwoid;
    public String cwochid;
    public int cprs;
    public String mBookId;
    /**
     * Built only in tree mode; while non-null, onItemClick maps list positions to indexes in files
     * through it.
     */
    private TreeListAdapter adapter = null;
    private Context mContext;
    /**
     * Decided by parseChapter: true when every entry shares one nodeLevel, which selects the
     * labelled flat list over the tree adapter.
     */
    private boolean isListMode = true;
    protected int curSelIndex;
    private OnChapterListener chapterListener;
    protected ArrayList<InnerFileInfo> files;
    protected InnerFileInfo selFile;
    private Handler handler = new Handler();
    private ChareCenterHeReaderManger _heReaderManger = ChareCenterHeReaderManger.getInstance();
    private NBSBookVolumeSet volList;
    /**
     * Chapter from the latest tap on a valid row; OnFinshAll copies it into selFile.
     */
    InnerFileInfo curFile = null;
    public String cheid;
    private int mCount;
    /**
     * Created in setInputParam; onItemClick calls setBackToCancel on it, so setInputParam must run
     * before any tap. getHeContent treats it being null as a sign the page is gone and does not
     * replay the tap.
     */
    WaitDialog waitDialog;
    /**
     * Kept one below curSelIndex; initList highlights the current chapter only while curSelIndex
     * is at least this value.
     */
    private int startIndex;
    /**
     * adapterView, view and selectPosition keep the last tap so that a failed He load or a
     * finished login can replay it through onItemClick.
     */
    AdapterView adapterView;
    View view;
    int selectPosition;

    public ThridReaderChapterPage(Context context) {
        super(context);
        mContext = context;
    }

    public ThridReaderChapterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * sbookName and myId are accepted but not stored. Must run after setInputWOParam, since
     * initContentView reads woid and heid.
     */
    public void setInputParam(String bookId, int startIndex, int count, String sbookName, String myId) {
        mBookId = bookId;
        curSelIndex = startIndex;
        this.startIndex = curSelIndex - 1;
        mCount = count;
        waitDialog = new WaitDialog(mContext, true);
        initContentView();
    }

    /**
     * Only stores values; they take effect through the loading that setInputParam triggers.
     */
    public void setInputWOParam(int prs, String wid, String cwoid, String cwochid, String heid) {
        cprs = prs;
        woid = wid;
        this.cwoid = cwoid;
        this.cwochid = cwochid;
        this.heid = heid;
    }

    /**
     * Returns RESULT_OK with selFile under OUTPUT_PARAM_CHOOSE only when a chapter was chosen and
     * isGoback is false. On top of that, reader flag 1 always qualifies, while flag 2 qualifies
     * only if the wait dialog was not cancelled with back. Any other flag yields RESULT_CANCELED.
     */
    @Override
    public int setResult(Bundle bundle) {
        int result = Activity.RESULT_CANCELED;
        if (selFile != null && !ThridPartyStaticManger.isGoback) {
            boolean isOK = false;
            if (ThridPartyStaticManger.getReaderFlag() == 2) {
                if (waitDialog != null && !waitDialog.getBackToCancel()) {
                    isOK = true;
                }
            }
            if (ThridPartyStaticManger.getReaderFlag() == 1) {
                isOK = true;
            }
            if (isOK) {
                bundle.putSerializable(OUTPUT_PARAM_CHOOSE, selFile);
                result = Activity.RESULT_OK;
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Dismissed and nulled so that hideWaitDlg and the login replay in getHeContent see null
        // and do nothing.
        if (null != waitDialog) {
            waitDialog.dismiss();
            waitDialog = null;
        }

    }

    private void initContentView() {
        // Both collections start empty, so the first initList renders nothing. The real rows come
        // from the initList that refeshChapterFromDB posts, or from the network callback.
        volList = new NBSBookVolumeSet();
        files = new ArrayList<InnerFileInfo>();
        setOnItemClickListener(this);
        initList();
        refeshChapterFromDB();
        getBookList().getListView().setOnRefreshListener(this);
        // Only the pull-from-end gesture is enabled, so onPullUpToRefresh is the only refresh path
        // and onPullDownToRefresh stays empty.
        getBookList().getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);

    }

    public void setOnChapeterListener(OnChapterListener listener) {
        chapterListener = listener;
    }

    /**
     * Leaves isListMode unchanged for an empty list. Otherwise it is true only if every non-null
     * entry has the first entry's nodeLevel. Levels 0,0,0 give list mode; 0,1,1 give tree mode.
     */
    private void parseChapter() {
        if (files == null) {
            return;
        }
        if (files.size() > 0) {
            short firstLevel = files.get(0).nodeLevel;
            int size = files.size();
            for (int i = 1; i < size; i++) {
                InnerFileInfo temp = files.get(i);
                if (temp != null) {
                    if (temp.nodeLevel != firstLevel) {
                        isListMode = false;
                        return;
                    }
                }
            }
            isListMode = true;
        }
    }

    private void initList() {
        if (files != null) {
            parseChapter();
            try {
                if (isListMode) {
                    ListDataModel listData = new ListDataModel();
                    int volLen = volList.size();
                    // files is built from volList, so the two should match. If they do not, the
                    // method returns before the progress views are hidden and the refresh is
                    // completed.
                    if (volLen != files.size()) {
                        return;
                    }
                    String loginUserId = ApplicationInfo.nbsApi.getUserName();
                    TextDocument doc = (TextDocument) ApplicationInfo.doc;
                    OnlineResource res = ((KJTextFileKot) doc.getITextFile()).getOnlineResource();
                    // The header tells which chapters are stored locally for this user and
                    // resource. When it is missing, each chapter is checked with isSingleKocExist
                    // instead.
                    KOCHeader kocHeader = KOCFileUtil.readKocHeader(loginUserId, res.name, res.id);

                    Resources resources = mContext.getResources();
                    String free = resources.getString(R.string.free_txt);
                    String payed = resources.getString(R.string.charged_txt);
                    String unfree = resources.getString(R.string.charged_txt);

                    // Also holds the 1-based index of the row to highlight; row i matches when it
                    // equals i.
                    int flagSelect = this.curSelIndex >= startIndex ? 1 : 0;
                    int selIndex = this.curSelIndex;
                    for (int i = 1; i <= volLen; i++) {
                        InnerFileInfo fileInfo = files.get(i - 1);
                        NBSBookVolume vol = (NBSBookVolume) volList.get(i - 1);
                        if (fileInfo != null && vol != null) {
                            boolean flag;
                            if (kocHeader != null) {
                                flag = kocHeader.isRange(res.id, vol.index);
                            } else {
                                flag = KOCFileUtil.isSingleKocExist(mContext, loginUserId, res.name, vol.index);
                            }
                            // The label is chosen as follows: purchaseType 1 gives the free text;
                            // otherwise iscp 1 gives the charged text; otherwise the charged text
                            // appears only when the chapter is stored locally. For example,
                            // purchaseType 2, iscp 0 and not stored gives an empty label, so the
                            // row gets no span.
                            String fType = "";
                            if (vol.purchaseType == 1) {
                                fType = free;
                            } else {
                                if (vol.iscp == 1) {
                                    fType = payed;
                                } else {
                                    if (flag) {
                                        fType = unfree;
                                    }
                                }
                            }
                            // curSelIndex is 1-based
                            boolean isSelect = flagSelect == 1 && (selIndex == i);
                            ListItem item = new ListItem("", fileInfo.title, null, null, isSelect, 0, null);
                            if (!StringUtil.isEmpty(fType)) {
                                // The selected row's label gets one colour and all other rows
                                // another, so the highlight shows in the label as well.
                                if (isSelect) {
                                    item.spanDemo = Html.fromHtml("<font color=#d74738>" + fType + "</font>");
                                } else {
                                    item.spanDemo = Html.fromHtml("<font color=#a6ce91>" + fType + "</font>");
                                }
                            }
                            // The tag keeps the plain label text, which is empty for rows without
                            // a label.
                            item.tag = fType;
                            listData.add(item);
                        }
                    }
                    initDataModel(listData, 15, PRO_INDEX);
                    if (flagSelect == 1) {
                        // Converts the 1-based curSelIndex to the 0-based row index that
                        // setSelectionItem expects.
                        setSelectionItem(curSelIndex - 1);
                    }
                } else {
                    if (adapter == null) {
                        // Created once and kept with the list it was given. Later calls only
                        // recompute visibility and reattach it.
                        adapter = new TreeListAdapter(mContext, files);
                    }
                    adapter.parseVisibility();
                    getBookList().getListView().setAdapter(adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
        setTopProVisible(View.GONE);
        setBottomProVisible(View.GONE);
        getBookList().getListView().onRefreshComplete();
        showBookList();
    }

    @Override
    public void onItemClick(AdapterView<?> aView, View v, int pos, long id) {
        adapterView = aView;
        view = v;
        // When the row id differs from the position (and is not IGNORE_ITEM_VIEW_TYPE), the id
        // becomes the position. For example, pos 3 with id 2 resolves to 2. Replays pass the same
        // value twice, so they keep it unchanged.
        if (id == BaseAdapter.IGNORE_ITEM_VIEW_TYPE || id == pos) {
        } else {
            pos = (int) id;
        }
        if (JSCatch.isJustClick()) {
            return;
        }
        // Stored before tree mapping, so a replay goes through the same mapping again.
        selectPosition = pos;
        int realPos = pos;
        if (adapter != null) {
            realPos = adapter.getRealPos(pos);
        }
        // Reset on every tap so that, for reader flag 2, setResult accepts the selection unless
        // the dialog is later cancelled with back.
        waitDialog.setBackToCancel(false);
        if (realPos >= 0 && files != null && realPos < files.size()) {
            curFile = files.get(realPos);
            if (curFile == null) {
                return;
            }
            if (curFile.isLeafNode) {
                // Indexes volList by the unmapped pos; this equals realPos whenever adapter is
                // null, which is the list-mode case.
                final NBSBookVolume taskVolume = volList.get(pos);

                String userName = ApplicationInfo.nbsApi.getUserName();
                TextDocument doc = (TextDocument) ApplicationInfo.doc;
                if (doc == null) {
                    return;
                }
                OnlineResource res = ((KJTextFileKot) doc.getITextFile()).getOnlineResource();
                boolean canRead = KOCFileUtil.canOfflineRead(mContext, userName, res.name, res.id, taskVolume.index);
                // Shared completion for the offline and fetched cases. It hides the progress
                // dialog, stops on the "gowap" or "error" command strings, and otherwise tells
                // chapterListener the chapter is ready.
                NBSApiCallback callback = new NBSApiCallback() {
                    @Override
                    public void onFinished(Object result) {
                        HideDialog();
                        boolean bRet = true;
                        if (result != null && result instanceof String) {
                            String cmd = (String) result;
                            if (cmd.equals("gowap") || cmd.equals("error")) {
                                bRet = false;
                            }
                        }
                        if (!bRet) {
                            return;
                        }
                        chapterListener.onFinish();
                    }
                };
                // Set before any fetch so that setResult sees this chapter. The He login paths
                // later set isGoback to true, which makes setResult cancel.
                ThridPartyStaticManger.isGoback = false;
                selFile = curFile;
                if (canRead) {
                    // Chapters already readable offline skip the network and finish at once.
                    callback.onFinished(null);
                } else {
                    if (!AndroidHardware.networkIsAvailable(mContext)) {
                        ApplicationInfo.youNeedToOpenNet(mContext);
                        return;
                    }
                    // Only resources with cprs 3 are fetched; for other values the tap ends here
                    // with selFile set and no listener call.
                    if (res.cprs == 3) {
                        getBufferContent(taskVolume, callback, pos);
                    }
                }
            } else {
                if (adapter != null) {
                    adapter.toggle(pos);
                }
            }
        }
    }

    /**
     * Reader flag 1 shows the delayed progress dialog and lets the Wo manager fetch and save the
     * chapter, passing inCallback straight through. Any other flag takes the He path. Its
     * completion callback, which the buy and code dialogs also use, saves returned text and
     * finishes. Any other result replays the stored tap, or shows a toast if no tap is stored.
     */
    private void getBufferContent(final NBSBookVolume vol, final NBSApiCallback inCallback, final int position) {
        if (ThridPartyStaticManger.getReaderFlag() == 1) {
            showDialog();
            ChareCenterWoReaderManger.getInstance().getWoBufferedContent(vol, inCallback, position, mContext, cwoid, selFile);
        } else {
            getHeBufferContent(vol, inCallback, new NBSApiCallback() {
                @Override
                public void onFinished(Object result) {
                    HideDialog();
                    if (result instanceof HeBookContent) {
                        HeBookContent content = (HeBookContent) result;
                        String string = content.getContent();
                        if (string != null) {
                            _heReaderManger.saveChapterContent(string,
                                    vol, selFile);
                            inCallback.onFinished(null);
                        }
                    } else {
                        if (adapterView == null || view == null) {
                            Toast.makeText(mContext, "章节加载失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // position is passed as both pos and id, so onItemClick keeps it
                            // unchanged and retries the same row.
                            onItemClick(adapterView, view, position, position);
                        }
                    }

                }

            });
        }
    }

    /**
     * Shows the wait dialog before either branch. Verify status 102 waits for
     * VerifySuccessBroadcast to report back: 100 continues to getHeContent, 101 shows a toast, and
     * any other status stops silently with the dialog already hidden.
     */
    private void getHeBufferContent(final NBSBookVolume vol, final NBSApiCallback inCallback, final NBSApiCallback getContentComplete) {
        waitDialog.show();
        if (VerifySuccessBroadcast.getVerifyStatus() == 102) {
            NBSApiCallback verifyCallback = new NBSApiCallback() {
                @Override
                public void onFinished(Object result) {
                    super.onFinished(result);
                    hideWaitDlg();
                    if (VerifySuccessBroadcast.getVerifyStatus() == 100) {
                        getHeContent(vol, inCallback, getContentComplete);
                    } else if (VerifySuccessBroadcast.getVerifyStatus() == 101) {
                        Toast.makeText(mContext, "和阅读登录失败，无法加载收费章节", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            new VerifySuccessBroadcast(mContext, verifyCallback);
        } else {
            getHeContent(vol, inCallback, getContentComplete);
        }

    }

    /**
     * A null login result counts as success and replays the stored tap, unless waitDialog was
     * cleared by onDestroy. A non-null result shows the failure toast.
     */
    private void getHeContent(final NBSBookVolume vol, final NBSApiCallback inCallback, final NBSApiCallback getContentComplete) {
        final INBSApiCallback loginComplete = new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                hideWaitDlg();
                if (result != null) {
                    Toast.makeText(mContext, "和阅读登录失败，无法加载收费章节", Toast.LENGTH_SHORT).show();
                } else if (waitDialog != null) {
                    onItemClick(adapterView, view, selectPosition, selectPosition);
                }
            }

            @Override
            public void onFailed(NBSError error) {
                super.onFailed(error);
                hideWaitDlg();
                if (error != null && error.errMsg != null) {
                    Toast.makeText(mContext, error.errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        RuqestUtlisHeReader.getBookContent(vol.bid, vol.id, ThridPartyStaticManger.getCMCode(), new IHttpCallback() {

            @Override
            public void onFinished(Object result) {
                // A null response starts SMS login. isGoback is set so that setResult cancels
                // until a later tap clears it.
                if (result == null) {
                    _heReaderManger.setLoginProDlg(waitDialog);
                    _heReaderManger.sendSmsLongin(mContext, loginComplete, null);
                    ThridPartyStaticManger.isGoback = true;
                } else if (result instanceof HeBookContent) {
                    HeBookContent content = (HeBookContent) result;
                    String string = content.getContent();
                    // Four outcomes: text present means save and finish; a show name means the
                    // chapter must be bought through HeReadChapterBuyDlg; neither means the config
                    // is stored and login starts; HeWholeBuyContent goes to the validated-code
                    // dialog. Any other result type leaves the wait dialog showing.
                    if (string != null) {
                        hideWaitDlg();
                        _heReaderManger.saveChapterContent(string, vol, selFile);
                        inCallback.onFinished(null);
                    } else if (content.getShowName() != null) {
                        hideWaitDlg();
                        HeReadChapterBuyDlg buyDlg = new HeReadChapterBuyDlg(mContext);
                        buyDlg.show(content, getContentComplete);
                    } else {
                        _heReaderManger.setLoginProDlg(waitDialog);
                        ThridPartyStaticManger.setHeReaerConfigInfo(content);
                        _heReaderManger.sendSmsLongin(mContext, loginComplete, null);
                        ThridPartyStaticManger.isGoback = true;
                    }
                } else if (result instanceof HeWholeBuyContent) {
                    hideWaitDlg();
                    HeWholeBuyContent content = (HeWholeBuyContent) result;
                    HeReadValidatedCodeDlg codeDlg = new HeReadValidatedCodeDlg(mContext);
                    codeDlg.show(content, getContentComplete);
                }

            }

            @Override
            public void onError(Object exception) {
                hideWaitDlg();
                Toast.makeText(mContext, "和阅读登录失败，无法加载收费章节", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Reader flag 1 reads the cached set by woid and also publishes a copy, with its count,
     * through SetWoBookVolums. Other flags read the set stored for heid. When nothing is cached,
     * volList stays the empty set from initContentView.
     */
    @SuppressLint("NewApi")
    private void refeshChapterFromDB() {
        if (ThridPartyStaticManger.getReaderFlag() == 1) {
            ThridPartyBookVolumeSet volSet = StorageService.instance().GetBooklistJson(woid);
            if (volSet != null) {
                volList = volSet.getBookVolumList();
                ThridPartyBookVolumeSet volListOP = new ThridPartyBookVolumeSet();
                volListOP.SetBookVolumLists(volList);
                volListOP.setNum(volSet.getNum());
                ThridPartyStaticManger.SetWoBookVolums(volListOP);
            }
        } else {

            final ThridPartyBookVolumeSet volSet = ThridPartyStaticManger.getHeBookVolumLists(heid);
            if (volSet != null) {
                volList = (NBSBookVolumeSet) volSet.getBookVolumList();

            }

        }
        int size = volList.size();
        files = new ArrayList<InnerFileInfo>(size);
        for (int i = 0; i < size; i++) {
            NBSBookVolume vol = volList.get(i);
            // Every row is a level-0 leaf whose second argument is its index as text, so
            // parseChapter always selects list mode for lists built here.
            InnerFileInfo info = new InnerFileInfo(vol.name, Integer.toString(i), (short) 0, true);
            files.add(info);
        }
        if (size > 0) {
            // Posted to the handler so that initList runs after setInputParam's own
            // initContentView call has returned.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    initList();
                }
            });
        } else {
            // An empty cache goes straight to the network, using the same path as a pull-up
            // refresh.
            refeshChapter(ThridPartyStaticManger.getReaderFlag() == 1);
        }

    }


    @Override
    public void onFocus() {

    }

    public void setTopProVisible(int flag) {
        getBookList().setTopProVisible(flag);
    }

    public void setBottomProVisible(int flag) {
        getBookList().setBottomProVisible(flag);
    }

    /**
     * Marks the last tapped chapter as the result and notifies the listener; setOnChapeterListener
     * must have been called first.
     */
    public void OnFinshAll() {
        selFile = curFile;
        chapterListener.onFinish();
    }


    /**
     * Each successful callback replaces volList with the returned set, rebuilds files the same way
     * as refeshChapterFromDB, and posts initList. A null result changes nothing and ends the
     * refresh.
     */
    public void refeshChapter(final boolean iswo) {
        try {
            int size = volList.size();
            final NBSApiCallback callback = new NBSApiCallback() {
                @Override
                public void onFinished(Object result) {
                    if (result != null) {
                        NBSBookVolumeSet list = (NBSBookVolumeSet) result;
                        volList = list;
                        getBookList().getListView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getBookList().getListView().onRefreshComplete();
                            }
                        }, 1000L);
                        int tempSize = volList.size();
                        files = new ArrayList<InnerFileInfo>(tempSize);
                        for (int i = 0; i < tempSize; i++) {
                            NBSBookVolume vol = (NBSBookVolume) volList.get(i);
                            InnerFileInfo info = new InnerFileInfo(vol.name, Integer.toString(i), (short) 0, true);
                            files.add(info);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                initList();
                            }
                        });
                    }
                }
            };
            WaitDialog mDialog = new WaitDialog(mContext, true);
            if (iswo) {
                // The fetch is skipped when the cached size already equals mCount; notNeedRefresh
                // then only ends the pull indicator.
                if (size != mCount) {
                    // Requests the page after those already loaded. With 200 cached chapters this
                    // gives page 2 at offset 200; 350 cached also gives page 2 at offset 200,
                    // since integer division drops the partial page.
                    int startIndex = size / PAGE_COUNT + 1;
                    RuqestUtlisWoReader.GetBookChapters(woid, cwochid, cwoid, startIndex + "", PAGE_COUNT, woid + "", callback, true, mCount, (startIndex - 1) * PAGE_COUNT, mDialog);
                } else {
                    notNeedRefresh();
                }
            } else {
                if (size != mCount) {
                    NBSBookInfo sInfo = new NBSBookInfo();
                    sInfo.id = mBookId;
                    sInfo.heid = heid;
                    // The He path asks for chapters 1 through mCount in ascending order, so the
                    // whole list is fetched again.
                    _heReaderManger.getHeReaderBookList(sInfo, "asc", "1", String.valueOf(mCount), true, false, callback, mDialog);
                } else {
                    notNeedRefresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notNeedRefresh() {
        // Delayed by one second, as in the fetch callback, before the pull-to-refresh indicator is
        // closed.
        getBookList().getListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getBookList().getListView().onRefreshComplete();
            }
        }, 1000L);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refeshChapter(ThridPartyStaticManger.getReaderFlag() == 1 ? true : false);
    }


    @Override
    public void showMenu() {

    }

    public void showMenu(Object arg) {

    }

    /**
     * Shows files as a collapsible tree. The list is in preorder and depth comes from nodeLevel.
     * isVisible runs parallel to files, and list positions count only visible entries, which
     * getRealPos converts back to indexes in files.
     */
    private class TreeListAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<InnerFileInfo> files;
        private boolean[] isVisible;

        public TreeListAdapter(Context ctx, ArrayList<InnerFileInfo> list) {
            this.ctx = ctx;
            this.files = list;
            parseVisibility();
        }

        /**
         * Counts visible entries, so collapsed subtrees take no rows.
         */
        public int getCount() {
            int count = 0;
            for (int i = 0; i < isVisible.length; i++) {
                if (isVisible[i]) {
                    count++;
                }
            }
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(ctx);
                view = layoutInflater.inflate(R.layout.ctrl_tree_list_item, parent, false);
            }
            // Converts the row position to an index in files before reading isVisible and the
            // entry.
            position = getRealPos(position);
            if (isVisible[position]) {
                InnerFileInfo info = files.get(position);
                View spaceView = view.findViewById(R.id.space);
                // Indent in dp is (nodeLevel - 1, minus 1 more for leaves) times 15. A level-3
                // branch gets 30 dp and a level-2 leaf gets 0.
                int len = (info.nodeLevel - 1 - (info.isLeafNode ? 1 : 0)) * 15;
                DisplayMetrics metrics = AndroidHardware.getDisplayMetrics((Activity) ctx);
                spaceView.setPadding((int) ((len) * metrics.density), 0, spaceView.getPaddingRight(), 0);

                ImageView imgView = (ImageView) view.findViewById(R.id.cover);
                TextView txtView = (TextView) view.findViewById(R.id.title);
                txtView.setTextColor(Color.BLACK);
                // Leaves, expanded branches and collapsed branches each get their own icon and
                // background; only expanded branches use white text.
                if (info.isLeafNode) {
                    imgView.setImageResource(R.drawable.expander_empty);
                    view.setBackgroundColor(0xFFFFFFFF);
                } else if (info.isExpand) {
                    imgView.setImageResource(R.drawable.expander_maximized);
                    view.setBackgroundColor(0xFF68B6FF);
                    txtView.setTextColor(Color.WHITE);
                } else {
                    imgView.setImageResource(R.drawable.expander_minimized);
                    view.setBackgroundColor(0xFFD9DDE2);
                }
                TextView txtName = (TextView) view.findViewById(R.id.title);
                txtName.setText(info.title);
            }
            return view;
        }

        /**
         * Flips the tapped node, then collapses every other expanded node on the level of the
         * ancestor found below, so only one branch stays open at that level.
         */
        public void toggle(int position) {
            position = getRealPos(position);
            InnerFileInfo info = files.get(position);
            info.isExpand = !info.isExpand;
            int pos = position - 1;
            InnerFileInfo parent = info;
            // walk back while preceding nodes have a strictly lower level
            while (pos >= 0 && files.get(pos).nodeLevel < parent.nodeLevel) {
                parent = files.get(pos);
                pos--;
            }
            // collapse every other expanded node on the same level
            if (parent != null) {
                for (InnerFileInfo item : files) {
                    if (parent == item) {
                        continue;
                    }
                    if (parent.nodeLevel == item.nodeLevel) {
                        if (item.isExpand) {
                            item.isExpand = false;
                        }
                    }
                }
            }
            parseVisibility();
            notifyDataSetChanged();
        }

        /**
         * Returns the index in files of the posInList-th visible entry, or -1 when there are fewer
         * visible entries.
         */
        public int getRealPos(int posInList) {
            int realPos = -1;
            int count = 0;
            for (int i = 0; i < isVisible.length; i++) {
                if (isVisible[i]) {
                    if (posInList == count) {
                        realPos = i;
                        break;
                    }
                    count++;
                }
            }
            return realPos;
        }

        /**
         * The array is sized once from the list it was given. In one pass, a collapsed non-leaf
         * node hides every following deeper node until one at the same or a shallower level
         * appears. Levels 1 (collapsed),2,2,1 give true,false,false,true.
         */
        public void parseVisibility() {
            if (isVisible == null) {
                isVisible = new boolean[files.size()];
            }
            InnerFileInfo parent = null;
            int realPos = 0;
            for (InnerFileInfo info : files) {
                if (parent != null) {
                    if (parent.nodeLevel < info.nodeLevel) {
                        isVisible[realPos] = false;
                    } else {
                        parent = null;
                    }
                }
                if (parent == null) {
                    isVisible[realPos] = true;
                    if (!info.isExpand) {
                        if (!info.isLeafNode) {
                            parent = info;
                        }
                    }
                }
                realPos++;
            }
        }
    }

    /**
     * Dismisses only if showing, then drops the reference so that the next showDialog creates a
     * new one.
     */
    public void HideDialog() {
        if (progressDlg != null) {
            if (progressDlg.isShowing()) {
                progressDlg.dismiss();
            }
            progressDlg = null;
        }
    }

    public void showDialog() {
        // The dialog is created 10 ms later on the handler, not at once. It stays cancelable and
        // does not dim or blur the page behind it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CharSequence Tip_Message = mContext.getText(R.string.please_wait);
                progressDlg = ProgressDialog.show(mContext, null, Tip_Message);
                progressDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                progressDlg.setCancelable(true);
            }
        }, 10);
    }

    /**
     * Hides without dismissing so the same dialog can be shown again by later He loads; onDestroy
     * dismisses it.
     */
    private void hideWaitDlg() {
        if (waitDialog != null) {
            waitDialog.hide();
        }
    }
}
