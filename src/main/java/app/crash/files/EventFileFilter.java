/*
 * Accepts any file name that starts with event, matched case-sensitively and whatever the
 * directory; e.g. event_12 passes, but Event_12 does not.
 */
package app.crash.files;

import java.io.File;
import java.io.FilenameFilter;

public final class EventFileFilter implements FilenameFilter {

    public static final EventFileFilter instance = new EventFileFilter();

    @Override
    public boolean accept(File file, String s) {
        return s.startsWith("event");
    }

}
