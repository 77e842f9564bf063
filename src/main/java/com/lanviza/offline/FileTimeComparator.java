package com.lanviza.offline;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest file first, by last modification.
 */
class FileTimeComparator implements Comparator {

    FileTimeComparator(BackgroundUploader owner) {
    }

    @Override
    public int compare(Object a, Object b) {
        return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
    }
}
