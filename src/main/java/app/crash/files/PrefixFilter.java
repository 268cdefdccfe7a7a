/*
 * Accepts file names that begin with the given prefix, matched case-sensitively and ignoring the
 * directory; e.g. prefix crash accepts crash_1 but not my_crash.
 */
package app.crash.files;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFilter implements FilenameFilter {

    public final String prefix;

    public PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file, String s) {
        return s.startsWith(prefix);
    }
}
