/*
 * Shows a list of files held inside a container, passed in as a serialized list, and returns the
 * one the user taps. createInputParam packs the list and the position of the current entry into a
 * Bundle, restoreState unpacks it, and populateList draws the rows, marking and scrolling to that
 * position. A tap stores the picked entry and finishes, and getResultCode then returns it under
 * the "OP_CHOOSE" key.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookMultiList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.hd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InnerFileActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	static final String IP_INNER_FILES = "IP_INNER_FILES";

	static final String IP_CUR_INNER_FILE = "IP_CUR_INNER_FILE";

	protected ArrayList innerFiles;

	protected int currentIndex;

	protected BookMultiList fileList;

	protected InnerFileInfo chosenFile;

	/**
	 * The current entry is found by a case-insensitive path match, searching from the end, so the
	 * last match wins: paths [a.txt, B.TXT, b.txt] with current "b.txt" give index 2. Null or
	 * empty-path entries are skipped, and no match stores -1. If curItem is null the index key is
	 * not written at all. An Error thrown while packing makes the method return null rather than a
	 * partial Bundle.
	 */
	public static Bundle createInputParam(ArrayList listing, InnerFileInfo curItem) {
		Bundle b = new Bundle();
		try {
			byte[] bytes = InnerFileInfo.serialize(listing);
			b.putByteArray(IP_INNER_FILES, bytes);

			if (curItem != null) {
				int count = listing == null ? 0 : listing.size();
				int index = count - 1;

				// search backwards for the entry with the same file name
				for (; index >= 0; index--) {
					InnerFileInfo fileItem = (InnerFileInfo) listing.get(index);
					if (fileItem == null) {
						continue;
					}

					if (StringUtil.isEmpty(fileItem.innerFilePath)) {
						continue;
					}

					if (!curItem.innerFilePath.equalsIgnoreCase(fileItem.innerFilePath)) {
						continue;
					}

					break;
				}

				index = index < 0 ? -1 : index;

				b.putInt(IP_CUR_INNER_FILE, index);
			}
		} catch (Error e) {
			b = null;
		}

		return b;
	}

	/**
	 * Posts an InnerFileDelayedTask to run 300 ms later on a Handler bound to the calling thread.
	 */
	private void scheduleFinish() {
		new Handler().postDelayed(new InnerFileDelayedTask(this), 300);
	}

	@Override
	protected void restoreState(Bundle arguments) {
		super.restoreState(arguments);

		byte[] bytes = arguments.getByteArray(IP_INNER_FILES);
		innerFiles = InnerFileInfo.deserialize(bytes);

		// Defaults to -1 when the key is absent, so no row is marked.
		currentIndex = arguments.getInt(IP_CUR_INNER_FILE, -1);
	}

	@Override
	protected void initViews(Bundle arguments) {
		super.initViews(arguments);

		fileList = new BookMultiList(this);
		fileList.setOnItemClickListener(this);
		fileList.setOnCreateContextMenuListener(this);
		setContentView(fileList);
		onPreInit();
		populateList();
	}

	@Override
	protected int getResultCode(Bundle arguments) {

		// Only a file picked in onItemClick yields RESULT_OK; backing out returns RESULT_CANCELED
		// with nothing added.
		if (chosenFile != null) {
			arguments.putSerializable("OP_CHOOSE", chosenFile);
			return Activity.RESULT_OK;
		}

		return Activity.RESULT_CANCELED;
	}

	/**
	 * Rows follow innerFiles order, so a row position is also the list index. The icon is looked
	 * up by the upper-case extension and falls back to the "TXT" entry. Each row is labelled
	 * one-based, so index 2 shows "( 3 ) ", and only the row equal to currentIndex is marked. The
	 * title count is 0 when no list was restored.
	 */
	protected void populateList() {
		int count = 0;
		if (innerFiles != null) {
			ItemList items = new ItemList();

			Iterator it = innerFiles.iterator();
			HashMap buildFilter = OpenFileActivity.buildFilter(1);
			int idx = 0;

			while (it.hasNext()) {
				InnerFileInfo bookInfo = (InnerFileInfo) it.next();

				String ext = FileInfo.getFileExeName(bookInfo.innerFilePath);

				Integer fileIconId = null;
				if (ext != null) {
					fileIconId = (Integer) buildFilter.get(ext.toUpperCase());
				}
				fileIconId = fileIconId == null ? (Integer) buildFilter.get("TXT") : fileIconId;

				BookItem item = new BookItem(getResources().getDrawable(fileIconId.intValue()), bookInfo.title.toString(), null, "( " + (idx + 1)
						+ " ) ", idx == currentIndex, 0, bookInfo);
				items.add(item);
				idx++;
			}

			fileList.setData(items, 5, 1);
			fileList.showList();

			if (currentIndex >= 0) {
				fileList.setSelectionItem(currentIndex);
			}

			count = innerFiles.size();
		}

		setTitle(String.format(getString(R.string.book_inner_file), count));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only this one view id schedules the delayed task; clicks on any other view are ignored.
		case 2131296373:
			scheduleFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// chosenFile is set before finish so getResultCode can hand it back; a negative position
		// or missing list does nothing.
		if (pos >= 0 && innerFiles != null) {
			chosenFile = (InnerFileInfo) innerFiles.get(pos);
			finish();
		}
	}

	/**
	 * Stores the same keys that createInputParam writes.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// currentIndex is saved as well, so a recreated activity marks and scrolls to the same
		// row.
		byte[] bytes = InnerFileInfo.serialize(innerFiles);
		outState.putByteArray(IP_INNER_FILES, bytes);
		outState.putInt(IP_CUR_INNER_FILE, currentIndex);
	}

}
