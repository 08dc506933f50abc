/*
 * Lets the user browse local folders and pick a book file (or, in font mode, a font), then returns
 * the chosen path to the caller. The start folder, format filter, sort mode and open mode come in
 * as one Bundle and go back into the same keys on state save. A FileList widget does the listing
 * and reports folder changes, file taps and long presses here. A long press slides in a
 * rename/delete menu on the row; taps outside close it first, and the chosen action runs only
 * after the close animation ends. A file tap, an image picked in the image browser, or a finished
 * import ends the activity, and setResult reports the selection and whether anything was imported.
 */
package com.torsaza.framework.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.KJFileFactory;
import com.torsaza.framework.model.file.PathFileInfo;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.AlertDialog;
import com.torsaza.framework.os.android.ui.uicontrols.FileList;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.uicontrols.animation.animator.WidthEvaluator;
import com.torsaza.framework.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;

/**
 * Receives FileList events and also the clicks of the per-row rename and delete buttons.
 */
public final class OpenFileActivity extends BaseActivity implements FileList.OnFileListEventListener, View.OnClickListener {

	/**
	 * Result keys: the chosen file path, present only on RESULT_OK, and a flag telling the caller
	 * whether an import happened.
	 */
	public static final String OUTPUT_PARAM_PATH = "OP_OPEN_FILE_PATH";
	public static final String OUTPUT_PARAM_REFRESH = "OP_REFRESH";
	/**
	 * Input keys, shared by createInputParam, onSaveInstanceState and initContentView so a
	 * restored activity reads the same values it was started with.
	 */
	private static final String INPUT_PARAM_FILTER = "IP_FILTER";
	private static final String INPUT_PARAM_SORT_MODE = "IP_SORT_MODE";
	private static final String INPUT_PARAM_OPEN_MODE = "IP_OPEN_MODE";
	private static final String INPUT_PARAM_PATH = "IP_OPEN_PATH";

	/**
	 * Becomes true once an import returns anything but RESULT_CANCELED, and stays true.
	 */
	private boolean imported = false;
	private int openMode = FILE_MODE;
	private Handler handler = new Handler();

	/**
	 * Static, so the last sort chosen carries over to later openings that use the two-argument
	 * createInputParam; 1 is by name, 3 by date, 2 and 4 are the two size orders.
	 */
	private static int SORT_MODE = 1;

	public static final int FILE_TYPE = 0x01; // 电子书类型
	public static final int WEBSITE_TYPE = 0x02;// 书签类型
	public static final int FILE_MODE = 0x01; //文档打开模式
	public static final int FONT_MODE = 0x02; //字体打开模式

	/**
	 * Parallel to icons: the same index gives a format's icon, so both arrays must keep 23 entries
	 * in the same order.
	 */
	private static final String format[] = { "TXT", "LOG", "UMD", "KEB", "CHM", "ZIP", "RAR", "PDB", "HTM", "HTML",
			"XHTML", "FB2", "EPUB", "WEBSITE", "BMP", "JPG", "JPEG", "PNG", "GIF", "DIR", "CBZ", "CBR", "PDF" };

	private static final int[] icons = { R.drawable.format_txt, R.drawable.format_txt, R.drawable.format_umd,
			R.drawable.format_txt, R.drawable.format_html, R.drawable.format_zip, R.drawable.format_rar,
			R.drawable.format_html, R.drawable.format_html, R.drawable.format_html, R.drawable.format_html,
			R.drawable.format_epub, R.drawable.format_epub, R.drawable.format_html, R.drawable.format_pic,
			R.drawable.format_pic, R.drawable.format_pic, R.drawable.format_pic, R.drawable.format_pic,
			R.drawable.format_pic, R.drawable.format_zip, R.drawable.format_zip, R.drawable.format_pdf

	};

	/**
	 * Builds the extension-to-icon map FileList uses to decide which files to show. WEBSITE_TYPE
	 * yields just the TTF entry; any other value walks format and keeps only the names
	 * KJFileFactory.isKJFile accepts, e.g. index 2 "UMD" maps to format_umd if accepted.
	 */
	public static HashMap<String, Integer> getFileFormatFilter(int openModel) {
		HashMap<String, Integer> filter = new HashMap<String, Integer>();
		switch (openModel) {
		case WEBSITE_TYPE:
			filter.put("TTF", R.drawable.format_html);
			break;
		default:
			for (int i = 0; i < format.length; i++) {
				if (KJFileFactory.isKJFile(format[i]))
					filter.put(format[i], icons[i]);
			}
			break;

		}
		return filter;
	}

	/**
	 * Uses the current static sort mode and document mode.
	 */
	public static Bundle createInputParam(String path, HashMap<String, Integer> filter) {
		return createInputParam(path, SORT_MODE, filter, FILE_MODE);
	}

	public static Bundle createInputParam(String path, int sortMode, HashMap<String, Integer> filter, int openModel) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(INPUT_PARAM_FILTER, filter);
		bundle.putInt(INPUT_PARAM_SORT_MODE, sortMode);
		bundle.putString(INPUT_PARAM_PATH, path);
		bundle.putInt(INPUT_PARAM_OPEN_MODE, openModel);

		return bundle;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only once FileList has a current folder, so the restored activity reopens the
		// folder the user was in rather than the initial one.
		if (outState != null && fileList != null && fileList.getCurPathInfo() != null) {
			outState.putSerializable(INPUT_PARAM_FILTER, fileList.getFilter());
			outState.putInt(INPUT_PARAM_SORT_MODE, fileList.getSortMode());
			outState.putString(INPUT_PARAM_PATH, fileList.getCurPathInfo().curPath.getAbsolutePath());
			outState.putInt(INPUT_PARAM_OPEN_MODE, openMode);
		}
	}

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		super.initContentView(savedInstanceState);

		// Reads the keys written by createInputParam or onSaveInstanceState; a missing int key
		// reads as 0.
		final int sortMode = savedInstanceState.getInt(INPUT_PARAM_SORT_MODE);
		final HashMap<String, Integer> formatFilter = (HashMap<String, Integer>) savedInstanceState
				.getSerializable(INPUT_PARAM_FILTER);
		final String initDir = savedInstanceState.getString(INPUT_PARAM_PATH);
		// Copies the incoming sort into the static default so later openings start with it.
		SORT_MODE = sortMode;
		openMode = savedInstanceState.getInt(INPUT_PARAM_OPEN_MODE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_open_file, null, false);
		this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Intent intent = this.getIntent();
		String extStr = intent.getStringExtra("font");
		// A non-empty "font" intent extra only changes the title caption; the filter and mode
		// still come from the bundle.
		if (!TextUtils.isEmpty(extStr)) {
			titleView.setText("打开本地字体");
		}
		tipView = (TextView) contentView.findViewById(R.id.tip);
		fileList = (FileList) contentView.findViewById(R.id.file_list);
		fileList.showBookList();
		tipView.setVisibility(View.VISIBLE);
		// FileList is initialised 100 ms later on the main thread, so right after this call it may
		// not yet have a current folder.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				fileList.init(initDir, formatFilter, sortMode, OpenFileActivity.this);
			}
		}, 100);

		{
			// When the current folder lies under the bookshelf directory (compared
			// case-insensitively), the list is reloaded.
			PathFileInfo pinfo = fileList.getCurPathInfo();
			if (pinfo != null) {
				String path = pinfo.curPath.getAbsolutePath().toLowerCase();
				String bookShelfDir = StorageService.getBookShelfDir();
				if (bookShelfDir != null && path.startsWith(bookShelfDir.toLowerCase())) {
					fileList.refresh();
				}
			}
		}
	}

	@Override
	public void intialActionBar() {
		ActionBarPopMenuImage imgMenu0 = getActionImageBar(0, R.drawable.icon_menu);
		imgMenu0.setDropdownListScaleWidth(3);
		// Menu entries in display order; the click handler maps the tapped index back through this
		// array to a command for onMenuCmd.
		final int items[] = { R.string.open_file_dlg_menu_item_create_dir, // 新建文件夹
				R.string.open_file_dlg_menu_item_open_image_browser, // 打开图片浏览器
				R.string.TBI_Import,
				R.string.bookshelf_page_order_by_name, R.string.bookshelf_page_order_by_date,
				R.string.bookshelf_page_order_by_size, R.string.bookshelf_page_order_by_size2,

		};
		imgMenu0.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onMenuCmd(items[which], null);
			}
		});

	}

	@Override
	public void onFolderChange(FileList fileList, String path) {
		tipView.setText(path);
	}

	@Override
	public void onFileClick(FileList fileList, String fullName) {
		// Records the path through StorageService before finishing; selOpenFile is what setResult
		// reports.
		StorageService.writeBookPath(this, fullName);
		selOpenFile = fullName;
		finish();

	}

	private String selOpenFile;

	/**
	 * RESULT_OK only when a file was picked here or through the image browser; the refresh flag is
	 * always written.
	 */
	@Override
	protected int setResult(Bundle outParams) {
		int result = RESULT_CANCELED;
		if (selOpenFile != null) {
			outParams.putString(OUTPUT_PARAM_PATH, selOpenFile);
			result = RESULT_OK;
		}
		outParams.putBoolean(OUTPUT_PARAM_REFRESH, imported);
		return result;
	}

	@Override
	protected void onBackward() {
		// Back first closes an open item menu; only with no menu shown does it leave the screen.
		if (isItemContextMenuShown()) {
			hideItemContextMenu(null);
		} else
			super.onBackward();
	}

	@Override
	public void onClick(final View v) {
		// The button's work is delayed 300 ms; rename and delete then wait for the menu's close
		// animation, so the command runs only after the menu is detached.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (v == btnDelete) {
					hideItemContextMenu(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The button's tag is the FileInfo set when the menu was shown; a
							// folder gets the delete-dir command, a file the remove-file command.
							FileInfo fileInfo = (FileInfo) v.getTag();
							if (fileInfo != null)
								onMenuCmd(fileInfo.isFile ? R.string.open_file_dlg_menu_item_remove_file
										: R.string.open_file_dlg_menu_item_delete_dir, (FileInfo) v.getTag());
						}
					});

				} else if (v == btnRename) {
					hideItemContextMenu(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							onMenuCmd(R.string.open_file_dlg_menu_item_rename_file, (FileInfo) v.getTag());
						}
					});
				} else {
					// Any other clicked view is handled by treating its id as a menu command.
					onMenuCmd(v.getId(), null);
				}
			}
		}, 300);

	}

	/**
	 * Central command dispatcher for the action-bar menu, clicked views and the item menu;
	 * fileInfo is only used by the file operations and may be null otherwise.
	 */
	private void onMenuCmd(int cmd, FileInfo fileInfo) {
		switch (cmd) {
		case R.string.common_back:
			finish();
			break;
		// Folder jumps clear the navigation stack first, so back navigation in the list does not
		// return to folders visited before the jump.
		case R.string.recent_page_open_bookshelf:
			try {
				fileList.clearNavStack();
				fileList.gotoFolder(StorageService.getBookShelfDir());
				fileList.startLayoutAnimation(R.anim.listview_left_in);
			} catch (Error error) {

			} catch (Exception e) {
			}
			break;
		case R.string.recent_page_ireader_bookshelf:
			// These shortcuts open fixed subfolders on the SD card and do nothing when
			// StorageService returns null for them.
			String iReaderDir = StorageService.getSDCardDir("/iReader/books");
			if (iReaderDir != null) {
				fileList.clearNavStack();
				fileList.gotoFolder(iReaderDir);
				fileList.startLayoutAnimation(R.anim.listview_left_in);
			}
			break;
		case R.string.recent_page_anyview_bookshelf:
			String AnyviewDir = StorageService.getSDCardDir("/Anyview/Books");
			if (AnyviewDir != null) {
				fileList.clearNavStack();
				fileList.gotoFolder(AnyviewDir);
				fileList.startLayoutAnimation(R.anim.listview_left_in);
			}
			break;
		case R.string.recent_page_qq_bookshelf:
			String qqReaderDir = StorageService.getSDCardDir("/QQReader/Download/Books");
			if (qqReaderDir != null) {
				fileList.clearNavStack();
				fileList.gotoFolder(qqReaderDir);
				fileList.startLayoutAnimation(R.anim.listview_left_in);
			}
			break;
		case R.string.recent_page_mx_bookshelf:
			String mxDir = StorageService.getSDCardDir("/墨香搜书/Books");
			if (mxDir != null) {
				fileList.clearNavStack();
				fileList.gotoFolder(mxDir);
				fileList.startLayoutAnimation(R.anim.listview_left_in);
			}
			break;
		case R.string.recent_page_panda_bookshelf:
			String pandaDir = StorageService.getSDCardDir("/91PandaReader");
			if (pandaDir != null) {
				fileList.clearNavStack();
				fileList.gotoFolder(pandaDir);
				fileList.startLayoutAnimation(R.anim.listview_left_in);
			}
			break;
		case R.string.recent_page_open_sdcard:
			try {
				fileList.clearNavStack();
				fileList.gotoFolder(Environment.getExternalStorageDirectory().getAbsolutePath());
				fileList.startLayoutAnimation(R.anim.listview_left_in);
			} catch (Error error) {

			} catch (Exception e) {
			}
			break;

		// Each sort command stores the new mode in the static SORT_MODE and reloads the list with
		// it in one step.
		case R.string.bookshelf_page_order_by_size:
			fileList.clearNavStack();
			fileList.refresh(SORT_MODE = 2);
			break;
		case R.string.bookshelf_page_order_by_size2:
			fileList.clearNavStack();
			fileList.refresh(SORT_MODE = 4);
			break;
		case R.string.bookshelf_page_order_by_name:
			fileList.clearNavStack();
			fileList.refresh(SORT_MODE = 1);
			break;
		case R.string.bookshelf_page_order_by_date:
			fileList.clearNavStack();
			fileList.refresh(SORT_MODE = 3);
			break;

		// Goes through showDialog, which calls onCreateDialog with this id.
		case R.string.open_file_dlg_menu_item_create_dir:
			showDialog(cmd);
			break;
		case R.string.TBI_Import:
			onImport();
			break;

		case R.string.common_check_keb:
			// Opens the check screen on the folder currently listed.
			Bundle bundle = CheckFileActivity.createInputParam(fileList.getCurPathInfo().curPath.getAbsolutePath());
			Intent intent = new Intent(OpenFileActivity.this, CheckFileActivity.class);
			if (bundle != null)
				intent.putExtras(bundle);
			startActivity(intent);
			break;
		// Rename and both delete commands go through onFileOperationCmd, which checks the target
		// still exists.
		case R.string.open_file_dlg_menu_item_remove_file:
		case R.string.open_file_dlg_menu_item_rename_file:
		case R.string.open_file_dlg_menu_item_delete_dir:
			onFileOperationCmd(fileInfo, cmd);
			break;
		case R.string.open_file_dlg_menu_item_open_image_browser:
			// The picker's result returns to onActivityResult under this same request code.
			FileList.showImageSelector(this, cmd);
			break;
		}
	}

	private String tmpParam;

	/**
	 * Resolves the item against the current folder and does nothing if there is no folder, no
	 * item, or the path is neither an existing file nor an existing directory.
	 */
	private void onFileOperationCmd(final FileInfo fileInfo, final int cmd) {
		final PathFileInfo pinfo = fileList.getCurPathInfo();
		if (pinfo == null || fileInfo == null)
			return;
		final String fileOrDirPath = pinfo.getAbsolutePath(fileInfo.fileOrDir);
		if (!FileSystem.fileIsExist(fileOrDirPath) && !FileSystem.dirIsExist(fileOrDirPath))
			return;
		switch (cmd) {
		case R.string.open_file_dlg_menu_item_remove_file:
			// The first visible row is saved before deleting so the list can scroll back near that
			// spot after refresh.
			int curPosition = fileList.getBookList().getListView().getRefreshableView().getFirstVisiblePosition();
			FileSystem.deleteFile(fileOrDirPath);
			fileList.refresh();
			fileList.setSelectionItem(curPosition);
			break;
		case R.string.open_file_dlg_menu_item_rename_file:
			tmpParam = fileOrDirPath;
			showDialog(cmd);
			break;
		case R.string.open_file_dlg_menu_item_delete_dir:
			// Only empty directories are deleted; a non-empty one shows a tip for 1000 ms and
			// nothing changes.
			if (!FileSystem.isEmptyDir(fileOrDirPath)) {
				ToastHelper.show(this, R.string.tips_cannot_delete_dir, 1000);
				break;
			}
			curPosition = fileList.getBookList().getListView().getRefreshableView().getFirstVisiblePosition();
			FileSystem.deleteDir(fileOrDirPath);
			fileList.refresh();
			fileList.setSelectionItem(curPosition);
			break;
		}

	}

	/**
	 * Dialog ids are the string ids of the commands; any other id gives no dialog.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case R.string.open_file_dlg_menu_item_create_dir:
			return createDirDlg();
		case R.string.open_file_dlg_menu_item_rename_file:
			return createFileRenameDlg(tmpParam);
		}
		return null;
	}

	/**
	 * Builds the rename dialog for curFile. The file name is prefilled without its extension, so
	 * "book.txt" shows "book"; folders and dot-less names are shown whole.
	 */
	private final Dialog createFileRenameDlg(final String curFile) {
		LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View textEntryView = factory.inflate(R.layout.dlg_text_entry, null);
		final EditText textEntryView1 = (EditText) textEntryView.findViewById(R.id.text_entry);
		final TextView tvTitle = (TextView) textEntryView.findViewById(R.id.tv_tilte);
		final boolean isDir = FileSystem.dirIsExist(curFile);
		String fileName = FileInfo.getFileName(curFile);
		final int lastDotIdx = fileName.lastIndexOf('.');
		tvTitle.setText(getResources().getString(R.string.open_file_dlg_menu_item_rename_file));
		textEntryView1.setText(isDir || lastDotIdx == -1 ? fileName : fileName.substring(0, lastDotIdx));
		AlertDialog dlg = new AlertDialog(this);
		dlg.setView(textEntryView);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = textEntryView1.getText().toString().trim();
				if (name.length() > 0) {
					// The new name is placed in curFile's folder; for a file with an extension
					// that extension is appended again, so typing "novel" for "book.txt" gives
					// "novel.txt".
					String targetPath = FileInfo.convertPath(FileInfo.getFilePath(curFile), name);
					String ext = FileInfo.getFileExeName(curFile);
					targetPath = isDir || ext == null ? targetPath : targetPath + "." + ext;
					PathFileInfo pinfo = fileList.getCurPathInfo();
					if (FileSystem.renameFile(curFile, targetPath))
						if (pinfo != null)
							fileList.refresh();
				}
				// showDialog keeps a dialog per id, so it is removed after each use; otherwise the
				// next rename would reuse this dialog and its old curFile.
				removeDialog(R.string.open_file_dlg_menu_item_rename_file);
			}
		});
		dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				removeDialog(R.string.open_file_dlg_menu_item_rename_file);
			}
		});
		return dlg;
	}

	/**
	 * Returns null when there is no current folder.
	 */
	private final Dialog createDirDlg() {
		PathFileInfo pinfo = fileList.getCurPathInfo();
		if (pinfo == null || pinfo.curPath == null)
			return null;
		LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View textEntryView = factory.inflate(R.layout.dlg_text_entry, null);
		final TextView tvTitle = (TextView) textEntryView.findViewById(R.id.tv_tilte);
		final EditText textEntryView1 = (EditText) textEntryView.findViewById(R.id.text_entry);
		textEntryView1.setHint(R.string.create_dir_dlg_edittext_hint);
		tvTitle.setText(getResources().getString(R.string.open_file_dlg_menu_item_create_dir));
		AlertDialog dlg = new AlertDialog(this);
		dlg.setView(textEntryView);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = textEntryView1.getText().toString();
				PathFileInfo pinfo = fileList.getCurPathInfo();
				name = name.trim();
				if (name.length() > 0) {
					// The folder is created inside the current folder; the list reloads only if
					// creation succeeded, and a blank or all-space name is ignored.
					if (FileSystem.createDir(pinfo.getAbsolutePath(name)))
						fileList.refresh();
				}
				removeDialog(R.string.open_file_dlg_menu_item_create_dir);
			}
		});
		dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				removeDialog(R.string.open_file_dlg_menu_item_create_dir);
			}
		});
		return dlg;
	}

	private TextView tipView;
	private FileList fileList;

	/**
	 * Handles the image browser pick and the import screen started by onImport.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case R.string.open_file_dlg_menu_item_open_image_browser:
			if (resultCode != RESULT_CANCELED) {
				try {
					Uri uri = data.getData();
					if (uri != null) {
						ContentResolver resolver = getContentResolver();
						// Reads column 1 of the first row of the returned content as the file
						// path; any failure is swallowed and the activity stays open.
						Cursor cursor = resolver.query(uri, null, null, null, null);
						try {
							cursor.moveToFirst();
							selOpenFile = cursor.getString(1);
						} finally {
							if (cursor != null)
								cursor.close();
						}
						if (selOpenFile != null)
							finish();
					}
				} catch (Error e) {
				} catch (Exception e) {
				}
			}
			break;

		// Request code used by onImport; once an import returns a non-cancelled result the refresh
		// flag stays set.
		case 132:
			imported = imported || resultCode != RESULT_CANCELED;
			// 导入文件后刷新文件列表
			break;
		}
	}

	@Override
	public void onLongPress(FileList fileList, FileInfo fileInfo, View itemView) {
		showItemContextMenu(fileInfo, itemView);
	}

	private ViewGroup mItemContextMenu;
	/**
	 * One menu view is inflated once and reused: on each long press it is tagged with the item,
	 * added as the row's first child at width 0, and widened to the row width over 400 ms with a
	 * slight overshoot.
	 */
	private void showItemContextMenu(final FileInfo fileInfo, View itemView) {
		final ViewGroup parentView = (ViewGroup) itemView;
		if (mItemContextMenu == null) {
			mItemContextMenu = (ViewGroup) getLayoutInflater().inflate(R.layout.ctrl_file_list_item_context_menu, null, false);
			mItemContextMenu.setVisibility(View.GONE);
		}
		// Buttons are looked up and wired once, since the menu view is reused.
		if (btnRename == null || btnDelete == null) {
			btnRename = (Button) mItemContextMenu.findViewById(R.id.btn_rename);
			btnDelete = (Button) mItemContextMenu.findViewById(R.id.btn_delete);
			btnRename.setOnClickListener(this);
			btnDelete.setOnClickListener(this);
		}
		// Tags carry the item to onClick, which runs after this menu may already be gone.
		btnRename.setTag(fileInfo);
		btnDelete.setTag(fileInfo);
		btnDelete.setText(fileInfo.isFile ? R.string.open_file_dlg_menu_item_remove_file
				: R.string.open_file_dlg_menu_item_delete_dir);
		mItemContextMenu.setVisibility(View.VISIBLE);
		parentView.addView(mItemContextMenu, 0, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		final ViewGroup parentTmp = parentView;
		ValueAnimator va = ValueAnimator.ofObject(new WidthEvaluator(mItemContextMenu), mItemContextMenu.getWidth(),
				parentTmp.getWidth());
		va.setInterpolator(new OvershootInterpolator(1.15f));
		va.setDuration(400).start();
	}

	private Button btnRename, btnDelete;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the item menu is shown, touches inside it pass through normally.
		int action = ev.getAction();
		if (isItemContextMenuShown()) {
			Rect rect = new Rect();
			mItemContextMenu.getGlobalVisibleRect(rect);
			// touches inside the shown context menu are dispatched normally
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY()))
				return super.dispatchTouchEvent(ev);
		}
		// a press outside the menu only closes it; the rest of that press is swallowed
		if (!consumeThisPress && action == MotionEvent.ACTION_DOWN && isItemContextMenuShown()) {
			hideItemContextMenu(null);
			consumeThisPress = true;
			return true;
		}
		// Stays true from the outside press until the close animation ends, so every touch in that
		// time is swallowed.
		if (consumeThisPress)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Set by an outside press while the menu is open; cleared only in the close animation's end
	 * callback.
	 */
	boolean consumeThisPress = false;

	/**
	 * True only when the menu exists and is currently shown on screen.
	 */
	private boolean isItemContextMenuShown() {
		return mItemContextMenu != null && mItemContextMenu.isShown();
	}

	/**
	 * Shrinks the menu to zero width over 250 ms, then detaches and hides it and runs the
	 * listener.
	 */
	private void hideItemContextMenu(final DialogInterface.OnDismissListener onDismissListener) {
		// With no menu attached, nothing happens and the listener is never called.
		if (mItemContextMenu == null || mItemContextMenu.getParent() == null) return;
		final ViewGroup popView = mItemContextMenu;
		ValueAnimator va = ValueAnimator.ofObject(new WidthEvaluator(popView), popView.getMeasuredWidth(), 0);
		
		
		va.setDuration(250).start();
		va.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The parent check avoids removing the view twice if another hide already
				// finished.
				if (mItemContextMenu != null && mItemContextMenu.getParent() != null) {
					((ViewGroup) mItemContextMenu.getParent()).removeView(mItemContextMenu);
					mItemContextMenu.setVisibility(View.GONE);
					consumeThisPress = false; // 结束后移除标记
					if (onDismissListener != null) {
						onDismissListener.onDismiss(null);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
	}

	/**
	 * Starts the import screen on the current folder; its result comes back in onActivityResult
	 * under code 132.
	 */
	public void onImport() {// 导入电子书
		Bundle bundle = ImportBook2Activity.createInputParam(fileList.getCurPathInfo().curPath.getAbsolutePath());
		Intent intent = new Intent(OpenFileActivity.this, ImportBook2Activity.class);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, 132);
	}

}
