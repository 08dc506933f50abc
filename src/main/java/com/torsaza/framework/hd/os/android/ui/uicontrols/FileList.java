/*
 * A file-browser list widget that shows one directory's entries as rows and reports clicks to a
 * FileListListener. initialize stores the icon map, sort mode and listener, picks a start
 * directory and loads it. loadDirectory builds a DirectoryListing, sorts it by the current mode
 * and turns each entry into a BookItem row, with an optional leading parent row. Click handlers
 * map rows back to listing entries: directories are opened through changeDirectory, and files are
 * passed to the listener. The scroll position is saved per directory when a subdirectory is opened
 * and restored once on return.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.torsaza.framework.hd.data.file.BookFileItem;
import com.torsaza.framework.hd.data.file.DirectoryListing;
import com.torsaza.framework.hd.R;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class FileList extends BookMultiList implements
		View.OnCreateContextMenuListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Keys are upper-case file extensions and values are Integer drawable resource IDs;
	 * loadDirectory reads it for every file that has an extension.
	 */
	HashMap iconMap;
	private DirectoryListing listing;
	private FileListListener listener;
	private FileFilter fileFilter;
	/**
	 * Sort selector used by loadDirectory: 1 name (false), 2 time (true), 3 size (true), 4 time
	 * (false); any other value keeps the order DirectoryListing produced.
	 */
	private int filterMode = 1;
	/**
	 * Maps a directory's absolute path to the first visible row, saved just before a subdirectory
	 * is opened.
	 */
	private HashMap scrollPositions = new HashMap();

	public FileList(Context context) {
		this(context, null);
	}

	public FileList(Context context, AttributeSet attrs) {
		super(context, attrs);
		fileFilter = new FileListFilter(this);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		setOnCreateContextMenuListener(this);
		showList();
	}

	public static void pickImage(Activity context, int requestCode) {
		Intent intentToPick = new Intent(Intent.ACTION_GET_CONTENT);
		intentToPick.setType("image/*");
		Intent intent = Intent.createChooser(intentToPick, null);
		context.startActivityForResult(intent, requestCode);
	}

	private void notifyEntryLongPress(BookFileItem entry, View entryView) {
		if (listener != null)
			listener.onShowItemActions(this, entry, entryView);
	}

	private void notifyFileSelected(String filepath) {
		if (listener != null)
			listener.onFileSelected(this, filepath);
	}

	/**
	 * A directory or a missing path both give false, so loadDirectory only rewrites paths that
	 * name regular files.
	 */
	private final boolean isExistingFile(String path) {
		File file = new File(path);
		return file.isFile() && file.exists();
	}

	private void notifyDirectoryChanged() {
		if (listener != null && listing != null && listing.directory != null)
			listener.onDirectoryChanged(this, listing.directory.getAbsolutePath());
	}

	public DirectoryListing getListing() {
		return listing;
	}

	/**
	 * Does nothing until a listing has been loaded.
	 */
	public void reloadWithMode(int newMode) {
		if (listing != null)
			loadDirectoryWithMode(listing.directory.getAbsolutePath(), newMode);
	}

	protected void loadDirectory(String path) {
		try {
			// A file path is replaced by its containing directory, so that directory is listed
			// instead.
			if (isExistingFile(path))
				path = BookFileItem.getDirectoryPath(path);

			File file = new File(path);
			listing = new DirectoryListing(file, fileFilter);
			// apply the current list mode to the listing
			switch (filterMode) {
			case 1:
				listing.sortByName(false);
				break;
			case 2:
				listing.sortByTime(true);
				break;
			case 3:
				listing.sortBySize(true);
				break;
			case 4:
				listing.sortByTime(false);
				break;
			}

			ItemList list = new ItemList();

			// The parent row occupies index 0; both click handlers shift positions by one when it
			// is present.
			if (listing.hasParent()) {
				list.add(new BookItem(getResources().getDrawable(
						R.drawable.ic_launcher),
						getContext().getString(2131296812), null, null, false,
						0, null));
			}
			Date itemDate = new Date();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			BookItem bookItem;
			for (int i = 0; i < listing.entries.size(); ++i) {
				Drawable icon;
				String format = null;
				String filename = null;
				String filesize = null;

				BookFileItem item = (BookFileItem) listing.entries.get(i);
				filename = item.name;
				if (item.isFile) {
					Integer iconID = null;
					final String extension;

					// For example, "notes.tar.gz" gives the label "notes.tar", the format "gz" and
					// an icon looked up under "GZ"; a name with no dot gets the fallback icon and
					// no format text.
					final int sepPos = item.name.lastIndexOf('.');
					if (sepPos != -1) {
						filename = item.name.substring(0, sepPos);
						format = item.name.substring(sepPos + 1);
						extension = format.toString();
					} else {
						extension = null;
					}
					if (extension != null) {
						iconID = (Integer) iconMap
								.get(extension.toUpperCase());
					}

					if (iconID == null)
						iconID = 2130837801;

					filesize = item.getSizeText();
					icon = getResources().getDrawable(iconID);
				} else {
					icon = getResources().getDrawable(2130837795);
				}

				// Only files with an extension get a second text line, the extension followed by
				// the size text; directories and files with no extension show only the name.
				if (format != null)
					format = String.format("%s  %s", format,
							(filesize == null ? "" : filesize));
				bookItem = new BookItem(icon, filename, format, null, false, 1,
						null);
				list.add(bookItem);
			}
			// Any exception while building the rows is caught below, so setData is skipped and the
			// previous rows stay visible.
			this.setData(list, 2, 1);
		} catch (Exception e) {
		}
	}

	/**
	 * Before the first load the listing is null and this call is ignored, which is why initialize
	 * calls loadDirectory directly.
	 */
	public void loadDirectoryWithMode(String path, int i) {
		if (listing != null) {
			filterMode = i;
			loadDirectory(path);
		}
	}

	public void initialize(String path, HashMap iconMap, int filterMode,
			FileListListener listener) {
		this.filterMode = filterMode;
		this.iconMap = iconMap;
		setOnFileListEventListener(listener);
		// Falls back to "/" when external storage is unavailable; a path that is missing or not a
		// directory falls back too.
		String defaultPath = "/";
		try {
			File file = Environment.getExternalStorageDirectory();
			if (file != null && file.exists())
				defaultPath = file.getAbsolutePath();
			file = new File(path);
			if (file == null || !file.exists() || !file.isDirectory())
				path = defaultPath;
		} catch (Exception e) {
		}
		// A null path makes new File throw inside the try block, so the null check here still
		// routes it to the default directory.
		loadDirectory(path == null ? defaultPath : path);
		notifyDirectoryChanged();
	}

	public int getFilterMode() {
		return filterMode;
	}

	public boolean changeDirectory(String newDirectory) {
		try {
			File file = new File(newDirectory);
			if (file.exists() && file.isDirectory()) {
				loadDirectoryWithMode(newDirectory, filterMode);
				notifyDirectoryChanged();
				// A saved position is used only if it is still within the row count; otherwise it
				// is kept for a later visit.
				if (scrollPositions.containsKey(newDirectory)) {
					final int index = (Integer) scrollPositions
							.get(newDirectory);
					if (index >= 0 && index < getCount()) {
						setSelectionItem(index);
						scrollPositions.remove(newDirectory);
					}
				}
				return true;
			}
		} catch (Exception e) {
		} catch (Error e) {
		}

		return false;
	}

	public HashMap getIconMap() {
		return iconMap;
	}

	public void clearScrollPositions() {
		scrollPositions.clear();
	}

	/**
	 * Returns true whenever a parent exists, even if changeDirectory then fails.
	 */
	public boolean navigateUp() {
		if (listing != null && listing.hasParent()) {
			changeDirectory(listing.directory.getParent());
			return true;
		}
		return false;
	}

	public void refresh() {
		if (listing != null)
			loadDirectoryWithMode(listing.directory.getAbsolutePath(), filterMode);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (listing.hasParent()) {
			if (position == 0) {
				navigateUp();
				return;
			}
			// Converts a row index to a listing index by skipping the parent row.
			position--;
		}
		if (position < listing.entries.size()) {
			BookFileItem item = (BookFileItem) listing.entries.get(position);
			if (item.isFile) {
				notifyFileSelected(listing.getPath(position));
			} else {
				// Saves the current scroll position under the directory being left, so
				// changeDirectory can restore it on return.
				scrollPositions.put(listing.directory.getAbsolutePath(), getList().getListView()
						.getFirstVisiblePosition());
				changeDirectory(listing.getPath(position));
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		// With a parent row, a long press on row 0 becomes -1 and returns false, so no action is
		// shown.
		position -= (listing.hasParent() ? 1 : 0);
		if (position >= 0) {
			notifyEntryLongPress((BookFileItem) listing.entries.get(position), v);
			return true;
		}
		return false;
	}

	public void setOnFileListEventListener(FileListListener l) {
		listener = l;
	}
}
