/*
 * Lets the user scan a storage folder tree for book files, pick some of them and import them. A
 * background BookScanThread drives scanDirectory, which walks folders recursively, adds every
 * accepted file to the shared fileManager.files list and sends progress messages to the handler.
 * populateList turns that list into BookItem rows in the same index order, so refreshItemChecked
 * and onItemClick can map a row position straight to its model item. The filter panel and the
 * post-scan action panel take turns on screen, and resetBody rebuilds the overflow menu to match
 * whether the list is empty.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.torsaza.framework.hd.core.file.BookFileItem;
import com.torsaza.framework.hd.core.file.DirectoryListing;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BlueEditText;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.LoadingDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.torsaza.framework.hd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ImportBook2Activity extends BaseActivity implements OnCancelListener, OnClickListener, OnCreateContextMenuListener,
		OnItemClickListener {

	/**
	 * Bundle key for the starting folder, written by createArguments and read back in
	 * restoreState.
	 */
	private final static String IP_PATH = "IP_PATH";

	public static Bundle createArguments(String initialPath) {
		Bundle b = new Bundle();
		b.putString(IP_PATH, initialPath);
		return b;
	}

	BlueEditText searchEdit;
	private Button searchButton;
	View searchPanel;
	/* 状态 */
	TextView statusText;
	LoadingDialog progressDialog;
	String initialPath;
	/* 具体图书展现 */
	private BookList bookList;
	/* 动作菜单 */
	View actionPanel;
	/* 过滤菜单 */
	View filterPanel;
	/* 缺省标题 */
	private String baseTitle;
	/* 多线程扫描 */
	Thread scanThread;

	/**
	 * Selected positions in the type, size and sort choice dialogs; all three return to 0, the
	 * first option, when the filter panel is reopened from the menu.
	 */
	int sizeFilterIndex = 0;
	int typeFilterIndex = 0;
	int sortIndex = 0;

	int scanCount = 0;

	Handler handler = new ImportBookHandler(this);

	/**
	 * Shared by every level of the recursive scan; besides filtering files it collects the
	 * subdirectories it sees, which scanDirectory reads and then resets.
	 */
	FileScanFilter fileScanFilter = new FileScanFilter();

	DirectoryListing fileManager = new DirectoryListing(null, null);

	private HashMap iconMap;

	public ImportBook2Activity() {
		iconMap = OpenFileActivity.buildFilter(1);
	}

	/**
	 * Stops at once when the scan thread has been interrupted, as onCancel does, so a cancelled
	 * scan unwinds through every pending recursion level; hidden folders and everything under them
	 * are skipped.
	 */
	private void scanDirectory(File dir) {

		if (Thread.currentThread().isInterrupted()) {
			return;
		}

		if (dir.isHidden()) {
			return;
		}

		// Sends a what=1 message carrying the folder's path to the handler before the folder is
		// listed.
		handler.sendMessage(handler.obtainMessage(1, dir.getAbsolutePath()));

		File[] files = dir.listFiles(fileScanFilter);

		if (files != null && files.length > 0) {
			int total = files.length;

			for (int i = 0; i < total; i++) {
				int idx = i;

				File file = files[idx];

				BookFileItem item = new BookFileItem(file);
				fileManager.files.add(item);
			}

		}

		// sub directories collected by the filter are scanned recursively
		ArrayList dirList = fileScanFilter.directories;
		Iterator dirIter = dirList.iterator();

		// The recursive calls below reuse the same filter, so it is reset here, after the
		// collected directory list has been taken, and each child listing starts from a fresh
		// state.
		fileScanFilter.reset();

		while (dirIter.hasNext()) {

			scanDirectory((File) dirIter.next());
		}

	}

	/**
	 * The title shows checked/total; with showCheckSum false the checked count stays 0, so a base
	 * title "Import" over 10 files shows "Import(0/10)", while 3 checked out of 10 shows
	 * "Import(3/10)" and picks the non-empty subtitle.
	 */
	private void updateTitle(boolean showCheckSum) {
		DirectoryListing manager = getFileManager();

		int checked = 0;

		if (showCheckSum) {
			List list = Collections.synchronizedList(manager.files);

			for (Iterator iter = list.iterator(); iter.hasNext();) {
				BookFileItem item = null;
				try {
					item = (BookFileItem) iter.next();
					if (item.checked) {
						checked++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		setTitle(baseTitle + "(" + checked + "/" + manager.files.size() + ")");

		if (checked > 0) {
			setSubtitle(getString(R.string.book_manage_action_def));
		} else {
			setSubtitle(getString(R.string.book_manage_action_empty));
		}

	}

	/**
	 * Copies the model item's checked flag into the view row at the same position; a position with
	 * no row is ignored.
	 */
	private void refreshItemChecked(int idx) {
		BookItem item = bookList.getItem(idx);
		if (item == null) {
			return;
		}

		DirectoryListing manager = getFileManager();
		BookFileItem target = (BookFileItem) manager.files.get(idx);

		item.checked = target.checked;
		bookList.refresh();
	}

	/**
	 * Hides the search and both panels, clears the previous results and shows the empty list
	 * before the scan thread starts. The loading dialog is cancelable with this activity as its
	 * cancel listener, so dismissing it reaches onCancel, which interrupts the scan.
	 */
	final void startScan() {
		searchPanel.setVisibility(View.GONE);
		searchEdit.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);

		actionPanel.setVisibility(View.GONE);
		filterPanel.setVisibility(View.GONE);

		getFileManager().files.clear();
		scanCount = 0;

		populateList();

		updateTitle(false);

		scanThread = new BookScanThread(this);

		scanThread.start();

		progressDialog = LoadingDialog.show(this, null, getString(R.string.book_scanning), true, true, this);
		progressDialog.getWindow().clearFlags(
				android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
						| android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	/**
	 * sortIndex follows the order of the sort dialog's four options: 0 name, 1 date, 2 and 3 size
	 * with opposite flags; any other value leaves the order unchanged.
	 */
	final void applySort() {
		DirectoryListing manager = getFileManager();
		switch (sortIndex) {
		case 0:
			manager.sortByName();
			break;

		case 1:
			manager.sortByDate(true);
			break;

		case 2:
			manager.sortBySize(true);
			break;

		case 3:
			manager.sortBySize(false);
			break;
		}
	}

	/**
	 * Drops all scan results and returns to the filter state, with the search field and filter
	 * panel visible and the action panel hidden.
	 */
	private void showFilterPanel() {
		getFileManager().files.clear();
		scanCount = 0;

		actionPanel.setVisibility(View.GONE);
		filterPanel.setVisibility(View.VISIBLE);

		searchEdit.setVisibility(View.VISIBLE);
		searchPanel.setVisibility(View.VISIBLE);

		populateList();

		updateTitle(false);
	}

	/**
	 * Builds one row per model item in list order. For a file named "novel.txt" the last dot
	 * splits it into the title "novel" and the extension "txt", whose upper-case form "TXT" is
	 * looked up in iconMap, with file_unknown used when there is no entry; the subtitle becomes
	 * "txt" plus two spaces plus the size text. A name with no dot gets the unknown icon and the
	 * size alone, and a folder gets the folder icon and no subtitle. Any exception is swallowed,
	 * so the list keeps whatever data it had.
	 */
	final void populateList() {
		try {
			ItemList bl = new ItemList();

			DirectoryListing manager = getFileManager();
			int total = manager.files.size();

			for (int i = 0; i < total; i++) {
				BookFileItem item = (BookFileItem) manager.files.get(i);
				String title = item.name;
				String subTitle = null;
				String room = null;
				int iconResID;
				String baseName = null;

				if (item.isFile) {
					int idx = item.name.lastIndexOf('.');
					if (idx != -1) {
						baseName = item.name.substring(0, idx);
						String ext = item.name.substring(idx + 1);
						title = baseName;

						Integer resID = null;

						if (ext != null) {
							resID = (Integer) iconMap.get(ext.toUpperCase());
						}

						if (resID == null) {
							resID = R.drawable.file_unknown;
						}
						iconResID = resID.intValue();
						room = item.getSizeText();

						if (ext != null) {
							subTitle = ext.toLowerCase() + "  " + room;
						} else {
							subTitle = room;
						}

					} else {
						iconResID = R.drawable.file_unknown;
						room = item.getSizeText();
						subTitle = room;
					}

				} else {
					iconResID = R.drawable.folder;
				}

				BookItem bookItem = new BookItem(getResources().getDrawable(iconResID), title, subTitle, null, item.checked, 0, item);
				bl.add(bookItem);
			}

			bookList.setData(bl);

			bookList.refreshItem(2);
		} catch (Exception e) {

		}

	}

	final DirectoryListing getFileManager() {
		return fileManager;
	}

	/**
	 * Returns at the first checked item, so it stops as soon as one is found.
	 */
	final boolean hasCheckedItem() {
		DirectoryListing manager = getFileManager();
		List list = Collections.synchronizedList(manager.files);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			BookFileItem item = (BookFileItem) iter.next();
			if (item.checked) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts a BookImportThread and shows a loading dialog that, unlike the scan dialog, is opened
	 * without a cancel listener.
	 */
	private void importSelected() {
		Thread t = new BookImportThread(this);

		t.start();
		progressDialog = LoadingDialog.show(this, null, getString(R.string.book_importing));
	}

	/**
	 * With no results the menu offers only the filter action; otherwise it offers check all,
	 * invert, the four sorts and filter. The null check covers files before initViews assigns a
	 * list.
	 */
	@Override
	public void resetBody() {
		ActionBarPopMenuImage menus = setActionBarImage(0, R.drawable.icon_menu);

		if (fileManager.files == null || fileManager.files.size() == 0) {
			final int[] items = { R.string.book_filter_action };

			menus.refreshMenu();
			menus.setDropdownListScaleWidth(2.6f);
			menus.setItems(items, new FilterOnlyMenuListener(this, items));
		} else {
			final int[] items = { R.string.book_check_all, R.string.book_check_negative, R.string.book_sort_name,
					R.string.book_sort_time, R.string.book_sort_size_desc, R.string.book_sort_size_asce, R.string.book_filter_action };

			menus.refreshMenu();
			menus.setDropdownListScaleWidth(2.7f);
			menus.setItems(items, new ImportMenuListener(this, items));
		}
	}

	@Override
	protected void restoreState(Bundle arguments) {
		super.restoreState(arguments);

		// Missing or unreadable arguments leave initialPath null, and initViews then falls back to
		// external storage.
		try {
			initialPath = arguments.getString(IP_PATH);
		} catch (Exception e) {
			initialPath = null;
		}
	}

	@Override
	protected void initViews(Bundle arguments) {
		super.initViews(arguments);
		onHook();
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, null, false);
		setContentView(v);

		bookList = (BookList) v.findViewById(R.id.bookList);
		bookList.getListView().setOnItemClickListener(this);
		bookList.getListView().setOnCreateContextMenuListener(this);

		searchPanel = v.findViewById(R.id.import_infobar);
		searchButton = (Button) searchPanel.findViewById(R.id.search_btn);

		OnClickListener l = new SearchButtonListener(this);
		searchButton.setOnClickListener(l);
		searchEdit = (BlueEditText) v.findViewById(R.id.book_search_text);
		searchEdit.setHint(R.string.search_text_hint);

		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

		statusText = (TextView) v.findViewById(R.id.import_status);
		baseTitle = (String) getTitle();

		actionPanel = v.findViewById(R.id.import_bottombar);
		actionPanel.setVisibility(View.GONE);
		actionPanel.findViewById(R.id.import_btn_filter).setOnClickListener(this);
		actionPanel.findViewById(R.id.import_btn_import).setOnClickListener(this);

		filterPanel = v.findViewById(R.id.import_filterbar);
		filterPanel.setVisibility(View.VISIBLE);
		filterPanel.findViewById(R.id.filter_btn1).setOnClickListener(this);
		filterPanel.findViewById(R.id.filter_btn2).setOnClickListener(this);
		filterPanel.findViewById(R.id.filter_btn3).setOnClickListener(this);

		// A path that is null or no longer exists is replaced by the external storage root, so
		// initialPath always holds an absolute path of a folder by the end of this method.
		File initPath = initialPath == null ? null : new File(initialPath);
		if (initPath != null) {
			if (!initPath.exists()) {
				initPath = null;
			}
		}
		if (initPath == null) {
			initPath = Environment.getExternalStorageDirectory();
		}
		initialPath = initPath.getAbsolutePath();

		((TextView) filterPanel.findViewById(R.id.filter_info1)).setText("不限");
		((TextView) filterPanel.findViewById(R.id.filter_info2)).setText("不限");
		((TextView) filterPanel.findViewById(R.id.filter_info3)).setText("名称排序");

		getFileManager().files = new ArrayList();
	}

	/**
	 * Always reports the action as handled. Check-all sets every item and invert flips each one,
	 * and each change is copied to its row before the title count is refreshed. Sorts work only on
	 * a non-empty list and rebuild all rows, since positions change.
	 */
	protected boolean onMenuAction(int menuId) {
		DirectoryListing manager = getFileManager();

		int total,
		idx;
		switch (menuId) {
		case R.string.book_check_all:
		case R.string.book_check_negative:
			total = manager.files.size();
			if (total > 0) {
				for (int i = 0; i < total; i++) {
					idx = i;
					BookFileItem tempItem = (BookFileItem) manager.files.get(idx);

					if (menuId == R.string.book_check_all) {
						tempItem.checked = true;
					} else {
						tempItem.checked = !tempItem.checked;
					}

					refreshItemChecked(idx);
				}
				updateTitle(true);
			}
			break;

		case R.string.book_sort_name:
			total = manager.files.size();
			if (total > 0) {
				manager.sortByName();
				populateList();
				updateTitle(true);
			}

			break;

		case R.string.book_sort_time:
			total = manager.files.size();
			if (total > 0) {
				manager.sortByDate(true);
				populateList();
				updateTitle(true);
			}

			break;

		case R.string.book_sort_size_desc:
			total = manager.files.size();
			if (total > 0) {
				manager.sortBySize(true);
				populateList();
				updateTitle(true);
			}
			break;

		case R.string.book_sort_size_asce:
			total = manager.files.size();
			if (total > 0) {
				manager.sortBySize(false);
				populateList();
				updateTitle(true);
			}
			break;

		// Clears the results, returns each dialog selection and label to its first option, then
		// rebuilds the menu, which is now the filter-only variant because the list is empty.
		case R.string.book_filter_action:
			showFilterPanel();
			sizeFilterIndex = 0;
			typeFilterIndex = 0;
			sortIndex = 0;
			((TextView) filterPanel.findViewById(R.id.filter_info1)).setText("不限");
			((TextView) filterPanel.findViewById(R.id.filter_info2)).setText("不限");
			((TextView) filterPanel.findViewById(R.id.filter_info3)).setText("名称排序");
			resetBody();
			break;
		}

		return true;
	}

	@Override
	protected int getResultCode(Bundle arguments) {
		// isModified comes from BaseActivity; only a true value reports RESULT_OK.
		return isModified ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	/**
	 * Runs when the scan dialog is cancelled: dismisses it, interrupts the scan so scanDirectory
	 * returns at its next check, and sends a what=0 message to the handler. Exceptions and Errors
	 * are only printed.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (scanThread != null) {
				scanThread.interrupt();
			}
			scanThread = null;

			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.import_btn_filter:
			showFilterPanel();
			resetBody();
			break;

		case R.id.import_btn_import:
			// Import is started only when there is at least one result, whether or not any item is
			// checked.
			int total = getFileManager().files.size();

			if (total > 0) {
				importSelected();
				updateTitle(true);
			}

			break;

		// Each filter dialog opens with its current index preselected; the listener receives the
		// same option array so it can map a choice to its label.
		case R.id.filter_btn1: {
			ChoiceDialog cd = new ChoiceDialog(this);
			final CharSequence[] items = { "不限", "TXT", "UMD", "CHM", "EPUB", "KEB", "RAR", "CBZ", "PDF", "HTML", "HTM", "ZIP" };
			cd.setTitle(R.string.book_filter_file_type);
			cd.setSingleChoiceItems(items, typeFilterIndex, new FileTypeChoiceListener(this, items));
			cd.prepare();
			cd.show();
		}
			break;

		case R.id.filter_btn2: {
			ChoiceDialog cd = new ChoiceDialog(this);
			final CharSequence[] items = { "不限", "< 1K", "< 2K", "< 5K", "< 10K", "< 20K", "< 50K", "< 100K" };
			cd.setTitle(R.string.book_filter_file_size);
			cd.setSingleChoiceItems(items, sizeFilterIndex, new FileSizeChoiceListener(this, items));
			cd.prepare();
			cd.show();
		}
			break;

		case R.id.filter_btn3: {
			ChoiceDialog cd = new ChoiceDialog(this);
			final CharSequence[] items = { "名称排序", "日期排序", "从大到小", "从小到大" };
			cd.setTitle(R.string.book_sort_action);
			cd.setSingleChoiceItems(items, sortIndex, new SortChoiceListener(this, items));
			cd.prepare();
			cd.show();
		}
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
	}

	/**
	 * The position is checked against the model list before toggling, because rows and model items
	 * share indexes; the row and the title count are then refreshed.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
		DirectoryListing manager = getFileManager();
		if (i >= 0 && i < manager.files.size()) {
			BookFileItem item = (BookFileItem) manager.files.get(i);
			item.checked = !item.checked;
			refreshItemChecked(i);
			updateTitle(true);
		}
	}

}
