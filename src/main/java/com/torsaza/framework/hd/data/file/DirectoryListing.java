package com.torsaza.framework.hd.data.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The entries of one folder that pass a filter, folders first, sortable by name, time or size.
 */
public class DirectoryListing {
    public File directory;
    public List<BookFileItem> entries = new ArrayList<BookFileItem>();

    public DirectoryListing(File directory, FileFilter filter) {
        this.directory = directory;
        File[] files = directory.listFiles(filter);
        if (files != null)
            for (File f : files)
                entries.add(new BookFileItem(f));
    }

    private void sort(final Comparator<BookFileItem> order) {
        Collections.sort(entries, new Comparator<BookFileItem>() {
            @Override
            public int compare(BookFileItem a, BookFileItem b) {
                if (a.isFile != b.isFile)
                    return a.isFile ? 1 : -1;
                return order.compare(a, b);
            }
        });
    }

    public void sortByName(final boolean descending) {
        sort(new Comparator<BookFileItem>() {
            @Override
            public int compare(BookFileItem a, BookFileItem b) {
                int c = a.name.compareToIgnoreCase(b.name);
                return descending ? -c : c;
            }
        });
    }

    public void sortByTime(final boolean newestFirst) {
        sort(new Comparator<BookFileItem>() {
            @Override
            public int compare(BookFileItem a, BookFileItem b) {
                int c = a.modified < b.modified ? -1 : (a.modified == b.modified ? 0 : 1);
                return newestFirst ? -c : c;
            }
        });
    }

    public void sortBySize(final boolean largestFirst) {
        sort(new Comparator<BookFileItem>() {
            @Override
            public int compare(BookFileItem a, BookFileItem b) {
                int c = a.size < b.size ? -1 : (a.size == b.size ? 0 : 1);
                return largestFirst ? -c : c;
            }
        });
    }

    public boolean hasParent() {
        return directory.getParentFile() != null;
    }

    /** Full path of the entry with the given name in this folder. */
    public String getPath(String name) {
        return new File(directory, name).getAbsolutePath();
    }

    /** Full path of the entry at the given index. */
    public String getPath(int index) {
        return new File(directory, entries.get(index).name).getAbsolutePath();
    }
}
