/*
 * Accepts names that start with event and do not end in an underscore; e.g. event7 passes, while
 * event7_ and log7 do not.
 */
package app.crash.files;

import java.io.File;
import java.io.FilenameFilter;

public final class UnfinishedEventFilter implements FilenameFilter {

    public static final UnfinishedEventFilter instance = new UnfinishedEventFilter();

    @Override
    public boolean accept(File file, String s) {
        return s.startsWith("event") && !s.endsWith("_");
    }

}
