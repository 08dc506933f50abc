/*
 * A file browser screen for opening books and images, and for managing the files it lists. Start
 * arguments from createArguments or onSaveInstanceState set the folder, icon filter, sort mode and
 * open mode, and the FileList widget reports back through the FileListListener callbacks.
 * Long-press actions open a sliding popup per row; its buttons, the two action-bar menus and the
 * dialogs all route through handleMenuAction, which changes folder, re-sorts, starts other screens
 * or hands row actions to handleItemAction. A chosen file or picked image ends the screen, and
 * getResultCode returns its path together with a refresh flag.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.data.file.BookFileItem;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.hd.data.file.DirectoryListing;
import com.torsaza.framework.model.file.KJFileFactory;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.activity.ImportBook2Activity;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.FileList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.FileListListener;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.anim.evaluator.ViewWidthEvaluator;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.OnPopBtnMenuListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.util.HashMap;

public final class OpenFileActivity extends BaseActivity implements View.OnClickListener,
        FileListListener {
    /**
     * Set by onFileSelected or by an image pick; a non-null value makes getResultCode report
     * RESULT_OK with the path.
     */
    private String selectedPath;// 选中的文件路径
    /**
     * Written by handleItemAction before showDialog, so onCreateDialog builds the rename dialog
     * around this path.
     */
    private String renamePath;// 重命名的路径

    /**
     * Becomes true once an import screen returns any result other than cancel, and never goes back
     * to false; sent to the caller as OP_REFRESH.
     */
    private boolean refreshNeeded = false; // 是否需要刷新

    private int openMode = 1;// 打开方式

    /**
     * Static, so the last chosen sort (1 name, 2 time, 3 size, 4 type, as handleMenuAction sets
     * them) is shared by every instance and reused by the short createArguments overload.
     */
    private static int sortMode = 1; // 文件排序模式

    /**
     * Paired by index with fileIcons; both hold 23 entries, so index 2, "UMD", maps to
     * icon_file_umd and index 22, "PDF", to icon_file_pdf.
     */
    private final static String[] fileExtensions = {
            "TXT",
            "LOG",
            "UMD",
            "KEB",
            "CHM",
            "ZIP",
            "RAR",
            "PDB",
            "HTM",
            "HTML",
            "XHTML",
            "FB2",
            "EPUB",
            "WEBSITE",
            "BMP",
            "JPG",
            "JPEG",
            "PNG",
            "GIF",
            "DIR",
            "CBZ",
            "CBR",
            "PDF"};
    /**
     * Must stay the same length and order as fileExtensions, because buildFilter reads both arrays
     * with the same index.
     */
    private final static int[] fileIcons = {
            R.drawable.icon_file_txt,
            R.drawable.icon_file_txt,
            R.drawable.icon_file_umd,
            R.drawable.icon_file_txt,
            R.drawable.icon_file_txt_other,
            R.drawable.icon_file_zip,
            R.drawable.icon_file_rar,
            R.drawable.icon_file_txt_other,
            R.drawable.icon_file_txt_other,
            R.drawable.icon_file_txt_other,
            R.drawable.icon_file_txt_other,
            R.drawable.icon_file_html,
            R.drawable.icon_file_html,
            R.drawable.icon_file_txt_other,
            R.drawable.icon_file_pic,
            R.drawable.icon_file_pic,
            R.drawable.icon_file_pic,
            R.drawable.icon_file_pic,
            R.drawable.icon_file_pic,
            R.drawable.icon_file_pic,
            R.drawable.icon_file_zip,
            R.drawable.icon_file_zip,
            R.drawable.icon_file_pdf};
    FileList fileList;
    private TextView pathView;
    /**
     * Runs the 300 ms delayed button actions in onClick on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * True from the touch that starts a popup dismissal until its animation ends; while set,
     * dispatchTouchEvent swallows every touch.
     */
    boolean popupDismissed = false;
    /**
     * Inflated once in showPopup and reused for every row, moved from row to row by removing and
     * re-adding it.
     */
    ViewGroup popupView;
    Button firstButton;
    Button secondButton;

    /**
     * Builds a dialog that renames the file or folder at path inside its own parent folder. A
     * file's extension is hidden while editing and added back on OK, so "book.txt" shows as
     * "book", and typing "novel" renames it to "novel.txt". A folder name is shown whole, dots
     * included. An empty entry, an unchanged name or a failed renameTo closes the dialog without
     * changes, and the list refreshes only after a successful rename.
     */
    private final Dialog createRenameDialog(final String path) {
        // 改名对话框
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_bookmark_edit, null);
        final EditText editDirname = (EditText) view.findViewById(R.id.bmb_name);// 输入名字框
        final boolean isDir = FileSystem.dirIsExist(path);// 是否文件夹
        String s = BookFileItem.getFileName(path);// 文件名
        int i = s.lastIndexOf('.');// 检查最后一个'.'出现的位置
        if (!isDir && i != -1)
            s = s.substring(0, i);
        editDirname.setText(s);// 显示文件名
        final ChoiceDialog dlg = new ChoiceDialog(this);

        dlg.setCustomView(view);
        dlg.setPositiveButton(R.string.filebrowser_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击确定，修改名字
                        String fileName = editDirname.getText().toString();
                        if (fileName.length() == 0) {
                            return;
                        }
                        String oldName = BookFileItem.getFileName(path);
                        if (!isDir) {
                            // keep the original extension
                            int dot = oldName.lastIndexOf('.');
                            if (dot != -1)
                                fileName = fileName + oldName.substring(dot);
                        }
                        if (fileName.contentEquals(oldName)) {
                            return;
                        }
                        File file = new File(path);
                        if (!file.renameTo(new File(file.getParentFile(), fileName)))
                            return;
                        fileList.refresh();
                    }
                });
        dlg.setNegativeButton(R.string.filebrowser_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return dlg.create();
    }

    /**
     * Uses the current static sortMode and open mode 1.
     */
    public static Bundle createArguments(String path,
                                         HashMap<String, Integer> iconMap) {
        return createArguments(path, sortMode, iconMap, 1);
    }

    /**
     * Writes the same keys that initViews reads and onSaveInstanceState writes back.
     */
    public static Bundle createArguments(String path,
                                         int sortMode,
                                         HashMap<String, Integer> iconMap,
                                         int openMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("IP_FILTER", iconMap);
        bundle.putInt("IP_SORT_MODE", sortMode);
        bundle.putString("IP_OPEN_PATH", path);
        bundle.putInt("IP_OPEN_MODE", openMode);
        return bundle;
    }

    /**
     * Single dispatcher for both action-bar menus, the row popup buttons and the delayed popup
     * actions; item is null for menu entries and set only for row actions. Folder jumps clear
     * stored scroll positions before changing folder. The first two jumps swallow any error, while
     * the others skip the jump when getSDCardDir returns null.
     */
    private void handleMenuAction(int menuId, BookFileItem item) {
        switch (menuId) {
            case 2131296291: { // SD card root
                try {
                    fileList.clearScrollPositions();
                    fileList.changeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
                    fileList.setListAnimation(2130968595);
                } catch (Error e) {
                } catch (Exception e) {
                }
                break;
            }
            case 2131296292: { // book directory
                try {
                    fileList.clearScrollPositions();
                    fileList.changeDirectory(StorageService.getBookShelfDir());
                    fileList.setListAnimation(2130968595);
                } catch (Error e) {
                } catch (Exception e) {
                }
                break;
            }
            // This case and the three after it jump to fixed sub-folders on the SD card.
            case 2131296293:
                String path91 = StorageService.getSDCardDir("/91PandaReader");
                if (path91 != null) {
                    fileList.clearScrollPositions();
                    fileList.changeDirectory(path91);
                    fileList.setListAnimation(2130968595);
                }
                break;
            case 2131296294:
                String pathIReader = StorageService.getSDCardDir("/iReader/books");
                if (pathIReader != null) {
                    fileList.clearScrollPositions();
                    fileList.changeDirectory(pathIReader);
                    fileList.setListAnimation(2130968595);
                }
                break;
            case 2131296295:
                String pathQQ = StorageService.getSDCardDir("/QQReader/Download/Books");
                if (pathQQ != null) {
                    fileList.clearScrollPositions();
                    fileList.changeDirectory(pathQQ);
                    fileList.setListAnimation(2130968595);
                }
                break;
            case 2131296296:
                String pathMoxiangsoushu = StorageService.getSDCardDir("/墨香搜书/Books");
                if (pathMoxiangsoushu != null) {
                    fileList.clearScrollPositions();
                    fileList.changeDirectory(pathMoxiangsoushu);
                    fileList.setListAnimation(2130968595);
                }
                break;
            case 2131296297:
                String pathAnyview = StorageService.getSDCardDir("/Anyview/Books");
                if (pathAnyview != null) {
                    fileList.clearScrollPositions();
                    fileList.changeDirectory(pathAnyview);
                    fileList.setListAnimation(2130968595);
                }
                break;
            case 2131296807: { // new folder
                this.showDialog(menuId);
                break;
            }
            case 2131296373: { // close
                this.finish();
                break;
            }
            // Row actions (delete, rename, extract) need the item and are passed on unchanged.
            case 2131296805:
            case 2131296806:
            case 2131296808: {
                handleItemAction(item, menuId);
            }
            break;
            // Each sort entry stores its mode in the static field before reloading, so later
            // screens opened with the short createArguments keep it.
            case 2131296352: { // sort by name
                fileList.clearScrollPositions();
                sortMode = 1;
                fileList.reloadWithMode(sortMode);
            }
            break;
            case 2131296353: { // sort by size
                fileList.clearScrollPositions();
                sortMode = 3;
                fileList.reloadWithMode(sortMode);
            }
            break;
            case 2131296354: { // sort by time
                fileList.clearScrollPositions();
                sortMode = 2;
                fileList.reloadWithMode(sortMode);
            }
            break;
            case 2131296355: { // sort by type
                fileList.clearScrollPositions();
                sortMode = 4;
                fileList.reloadWithMode(sortMode);
            }
            break;
            // The menu id doubles as the request code, which onActivityResult matches to read the
            // picked image.
            case 2131296809: { // select image
                FileList.pickImage(this, menuId);
            }
            break;
            case 2131296747: { // import book
                openImportBook();
            }
            break;
            // Starts the check screen on the folder currently listed.
            case 2131296420: { // check book
                Bundle bundle = CheckFileActivity
                        .createArguments(fileList
                                .getListing().directory
                                .getAbsolutePath());
                Intent intent = new Intent(
                        OpenFileActivity.this,
                        CheckFileActivity.class);
                if (intent != null) {
                    if (bundle != null)
                        intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Shrinks the popup's width from its measured width to zero over 250 ms, then detaches and
     * hides it. At the end it clears popupDismissed, which lets touches through again, and then
     * calls listener with a null dialog. If the popup is not attached to a parent, nothing runs
     * and listener is never called, so an action passed in this way is dropped.
     */
    private void dismissPopup(final DialogInterface.OnDismissListener listener) {
        final ViewGroup view = popupView;
        if (view != null && view.getParent() != null) {
            final ValueAnimator anim = ValueAnimator.ofObject(
                    new ViewWidthEvaluator(view),
                    view.getMeasuredWidth(), 0);
            anim.setDuration(250L).start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null)
                        parent.removeViewInLayout(view);
                    view.setVisibility(View.GONE);
                    popupDismissed = false;

                    // notify listener
                    if (null != listener) {
                        listener.onDismiss(null);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    // 文件目录操作
    private void handleItemAction(BookFileItem item, int menuId) {
        // Resolves the row's name against the current listing and does nothing when the listing or
        // item is missing or the path no longer exists as a file or folder.
        DirectoryListing dl = fileList.getListing();
        if (null == dl || item == null)
            return;

        String itemPath = dl.getPath(item.name);

        if (!FileSystem.fileIsExist(itemPath) && !FileSystem.dirIsExist(itemPath)) {
            return;
        }

        switch (menuId) {
            case 2131296805: // 删除
            {
                // Remembers the first visible row so the list keeps its scroll place after the
                // refresh.
                ListView lvList = fileList.getList().getListView();
                int index = lvList.getFirstVisiblePosition();
                FileSystem.deleteFile(itemPath);
                fileList.refresh();
                fileList.setSelectionItem(index);
            }
            break;
            case 2131296806: // 重命名
                renamePath = itemPath;
                removeDialog(menuId); // the dialog is built around the path: a new one for each rename
                showDialog(menuId);
                break;
            case 2131296808: { // extract
                // Only archives are extracted; any other file gets a short error toast for 1000
                // ms.
                if (FileSystem.isArchive(itemPath)) {
                    ListView lvList = fileList.getList().getListView();
                    int index = lvList.getFirstVisiblePosition();
                    FileSystem.extract(itemPath);
                    fileList.refresh();
                    fileList.setSelectionItem(index);
                } else {
                    ToastHelper.show(this, R.string.file_action_share_parameter_error,
                            1000);
                }
                break;
            }
        }
    }

    /**
     * Puts the shared popup in front of the tapped row and widens it from its current width to the
     * row's width over 400 ms with a slight overshoot. Both buttons are tagged with item so
     * onClick knows which row they act on. The second button's label follows the item type, using
     * the same ids that onClick maps to delete for folders and extract for files.
     */
    private void showPopup(BookFileItem item, View baseView) {
        final ViewGroup contentView = (ViewGroup) baseView;

        if (popupView == null) {
            LayoutInflater inflater = getLayoutInflater();
            popupView = (ViewGroup) inflater.inflate(
                    R.layout.filelist_item_popup, null, false);
            popupView.setVisibility(View.GONE);
        }

        final ViewGroup popup = popupView;

        // Buttons are looked up and wired once; afterwards only their tags and label change.
        if (firstButton == null || secondButton == null) {
            firstButton = (Button) popup.findViewById(R.id.file_browser_item_copy);
            secondButton = (Button) popup.findViewById(R.id.file_browser_item_rename);

            firstButton.setOnClickListener(this);
            secondButton.setOnClickListener(this);
        }

        firstButton.setTag(item);
        secondButton.setTag(item);
        secondButton.setText(item.isDirectory ? 2131296805
                : 2131296808);

        popup.setVisibility(View.VISIBLE);

        // Added at index 0 with zero width so the animation grows it from the left edge over the
        // row.
        contentView.addView(popup, 0,
                new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));

        final ValueAnimator anim = ValueAnimator.ofObject(
                new ViewWidthEvaluator(popup),
                popup.getWidth(), contentView.getWidth());
        anim.setInterpolator(new OvershootInterpolator(1.15f));
        anim.setDuration(400L).start();
    }

    /**
     * Maps upper-case extensions to icon resources for FileList. Open mode 2 lists only "TTF"; any
     * other mode keeps each known extension that KJFileFactory.isKJFile accepts, with its icon
     * from the same index.
     */
    public static HashMap buildFilter(int openMode) {
        HashMap map = new HashMap();

        switch (openMode) {
            case 2:
                map.put("TTF", R.drawable.icon_file_txt_other);
                break;
            default:
                for (int i = 0; i < fileExtensions.length; i++) {
                    if (KJFileFactory.isKJFile(fileExtensions[i])) {
                        map.put(fileExtensions[i], fileIcons[i]);
                    }
                }
                break;
        }

        return map;
    }

    // 新建文件夹对话框
    private final Dialog createNewFolderDialog() {
        DirectoryListing dl = fileList.getListing();

        if (null == dl || null == dl.directory) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_bookmark_edit, null);
        final EditText editDirname = (EditText) view
                .findViewById(R.id.bmb_name);
        editDirname.setHint((R.string.filebrowser_newfolder_hint));

        final ChoiceDialog dlg = new ChoiceDialog(this);
        dlg.setCustomView(view);

        dlg.setPositiveButton(R.string.filebrowser_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DirectoryListing dl = fileList.getListing();
                        if (!TextUtils.isEmpty(editDirname.getText())) {
                            String dirName = editDirname.getText().toString();
                            if (new File(dl.directory, dirName).mkdirs()) {
                                fileList.refresh();
                            }
                        }
                    }
                });

        dlg.setNegativeButton(R.string.filebrowser_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return dlg.create();
    }

    /**
     * isShown is false unless the popup is attached and it and all its ancestors are visible.
     */
    private boolean isPopupShown() {
        return popupView != null && popupView.isShown();
    }

    @Override
    public void resetBody() {
        ActionBarPopMenuImage popMenuImage = setActionBarImage(
                0,
                R.drawable.ic_more_vert_white_24dp);
        popMenuImage.setDropdownListScaleWidth(3f);
        // new folder, select image, import book, sort by name / size / time / type
        final int[] choiceMenu = {2131296807, 2131296809,
                2131296747,
                2131296352, 2131296353,
                2131296354, 2131296355};
        popMenuImage.setItems(choiceMenu, new OnPopBtnMenuListener() {
            @Override
            public void onItemMenuClick(final int position) {
                handleMenuAction(choiceMenu[position], null);
            }
        });

        /**
         * 直接跳转
         */
        ActionBarPopMenuImage popDirectJumpImage = setActionBarImage(
                1,
                R.drawable.ic_menu_home_white_24dp);
        popDirectJumpImage.setDropdownListScaleWidth(3.2f);
        popDirectJumpImage.setDropdownListGravity(1);
        final int[] choiceMenus = {2131296291, 2131296292,
                2131296296, 2131296295, 2131296294,
                2131296297};
        popDirectJumpImage.setItems(choiceMenus,
                new OnPopBtnMenuListener() {
                    @Override
                    public void onItemMenuClick(final int position) {
                        handleMenuAction(choiceMenus[position], null);
                    }
                });
    }

    @Override
    public void onShowItemActions(FileList list, BookFileItem item, View view) {
        showPopup(item, view);
    }

    @Override
    public void onDirectoryChanged(FileList list, String path) {
        pathView.setText(path);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The sort mode from the bundle also overwrites the static sortMode shared by all
        // instances.
        Bundle bundle = savedInstanceState;
        HashMap<String, Integer> map = (HashMap<String, Integer>) bundle
                .getSerializable("IP_FILTER");
        final int mode = bundle.getInt("IP_SORT_MODE");
        String path = bundle.getString("IP_OPEN_PATH");
        sortMode = mode;

        openMode = bundle.getInt("IP_OPEN_MODE");

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.filedirchooser, null, false);

        this.setContentView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        pathView = (TextView) view.findViewById(R.id.fbName);
        fileList = (FileList) view.findViewById(R.id.filelist);
        fileList.showList();

        pathView.setVisibility(View.VISIBLE);

        final String pathStr = path;
        final HashMap<String, Integer> fMapStr = map;
        // FileList is initialized 100 ms later, falling back to the bookshelf folder when no path
        // was given.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fileList.initialize(pathStr != null ? pathStr : StorageService.getBookShelfDir(), fMapStr, mode, OpenFileActivity.this);
            }
        }, 100);
        // Runs at once, before the delayed initialize, and refreshes only when the current listing
        // lies under the bookshelf folder; both are lower-cased, so "/sdcard/Books/a" matches a
        // root of "/SDCARD/books".
        DirectoryListing listing = fileList.getListing();
        if (null != listing) {
            String dir = listing.directory.getAbsolutePath()
                    .toLowerCase();
            String rootDir = StorageService.getBookShelfDir();
            if (null != rootDir) {
                if (dir.startsWith(rootDir.toLowerCase())) {
                    fileList.refresh();
                }
            }
        }
    }

    @Override
    public void onFileSelected(FileList list, String path) {
        selectedPath = path;
        this.finish();
    }

    @Override
    protected int getResultCode(Bundle dataToSave) {
        int code = 0;
        Bundle fileinfo = dataToSave;

        if (selectedPath != null) {
            fileinfo.putString("OP_OPEN_FILE_PATH",
                    selectedPath);
            code = RESULT_OK;
        }

        fileinfo.putBoolean("OP_REFRESH", refreshNeeded);

        return code;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        if (isPopupShown()) {
            Rect rect = new Rect();
            popupView.getGlobalVisibleRect(rect);
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return super.dispatchTouchEvent(ev);
            }
        }

        if (!popupDismissed && action == MotionEvent.ACTION_DOWN && isPopupShown()) {
            dismissPopup(null);// Remove popup control
            popupDismissed = true;
            return true;
        } else if (!popupDismissed) {
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    @Override
    protected void handleBack() {
        if (isPopupShown()) {
            dismissPopup(null);
        } else {
            super.handleBack();
        }
    }

    /**
     * Opens the import screen on the current folder with request code 132, which onActivityResult
     * uses to set the refresh flag.
     */
    public void openImportBook() {
        Bundle bundle = ImportBook2Activity.createInputParam(fileList
                .getListing().directory.getAbsolutePath());
        Intent intent = new Intent(OpenFileActivity.this,
                ImportBook2Activity.class);
        if (intent != null) {
            if (bundle != null)
                intent.putExtras(bundle);
            startActivityForResult(intent, 132);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 132: {
                // 书籍导入
                refreshNeeded = refreshNeeded || resultCode != RESULT_CANCELED;
            }
            break;
            // Matches the request code that the select-image menu passes to FileList.pickImage.
            case 2131296809: {
                // 图片选择
                if (resultCode != RESULT_CANCELED) {
                    try {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            // Reads the data column of the first row as the path. Any failure,
                            // including a null cursor, is swallowed and the screen stays open.
                            Cursor cursor = this.getContentResolver().query(selectedImage,
                                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            try {
                                cursor.moveToFirst();
                                selectedPath = cursor.getString(0);
                            } finally {
                                cursor.close();
                            }
                            // A readable path is treated like a selected file: finishing makes
                            // getResultCode return it.
                            if (null != selectedPath) {
                                finish();
                            }
                        }
                    } catch (Error e) {
                    } catch (Exception e) {
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onClick(final View view) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final BookFileItem item = (BookFileItem) view.getTag();
                // the first button renames, the second one runs the action its label shows
                final int action = view == firstButton ? 2131296806
                        : (item.isDirectory ? 2131296805 : 2131296808);
                dismissPopup(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handleMenuAction(action, item);
                    }
                });
            }
        }, 300L);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 2131296806: // 重命名
            {
                return this.createRenameDialog(renamePath);
            }
            case 2131296807: {
                return this.createNewFolderDialog();
            }
            default: {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = outState;
        if (bundle != null) {
            if (fileList != null && fileList.getListing() != null) {
                HashMap map = fileList.getIconMap();
                bundle.putSerializable("IP_FILTER", map);
                int mode = fileList.getFilterMode();
                bundle.putInt("IP_SORT_MODE", mode);
                bundle.putString("IP_OPEN_PATH",
                        fileList.getListing().directory.getAbsolutePath());
                bundle.putInt("IP_OPEN_MODE", openMode);
            }
        }
    }
}
