/*
 * Accepts only directories whose name differs exactly from the given string, so plain files and
 * that one directory are left out; e.g. given logs, a directory named logs is skipped.
 */
package app.crash.files;

import java.io.File;
import java.io.FileFilter;

public final class NonMatchingDirectoryFilter implements FileFilter {

    public final String string;

    public NonMatchingDirectoryFilter(String string) {
        this.string = string;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && !file.getName().equals(string);
    }
}
