package com.lanviza.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that start with the prefix.
 */
public class PrefixFilenameFilter implements FilenameFilter {

    private final String prefix;

    public PrefixFilenameFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The match is case-sensitive, and dir is not looked at.
        return name.startsWith(prefix);
    }
}
