/*
 * Tests the JSON readers that build Crashlytics report models and the file-name filters for stored
 * report files. Thread and file entries are parsed from android.util.JsonReader input. The filters
 * are called directly by name, and one is also used through File.listFiles on a temporary
 * directory.
 */
package data.mappers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.*;

import app.crash.files.*;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.*;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution.Thread;

import java.io.*;
import java.nio.file.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsReportParsersTest {
    /**
     * Wraps a JSON string in a reader for the parsers under test.
     */
    private static JsonReader json(String text) {
        return new JsonReader(new StringReader(text));
    }

    @Test
    public void threadIsParsedWithItsFrames() throws Exception {
        // parse returns Object, hence the cast. The unknown "extra" key is skipped without
        // failing, and each frame in "frames" becomes one entry.
        Thread thread = (Thread) ThreadJsonReader.threadReader.parse(json(
                "{\"name\":\"main\",\"extra\":[1],\"importance\":4,"
                        + "\"frames\":[{\"pc\":16,\"symbol\":\"run\",\"file\":\"A.java\",\"offset\":2,\"importance\":4}]}"));
        assertEquals("main", thread.getName());
        assertEquals(4, thread.getImportance());
        assertEquals(1, thread.getFrames().size());
        assertEquals(16L, thread.getFrames().get(0).getPc());
        assertEquals("run", thread.getFrames().get(0).getSymbol());
    }

    @Test
    public void fileEntryIsDecodedFromBase64() throws Exception {
        FilesPayload.File file = (FilesPayload.File) DatabaseTransforms.fileEntryReader.parse(
                json("{\"filename\":\"logs\",\"contents\":\"aGk=\"}"));
        assertEquals("logs", file.getFilename());
        // The contents field is Base64, and the decoded bytes must equal those of "hi".
        assertArrayEquals("hi".getBytes(), file.getContents());
    }

    @Test
    public void reportFileFilters() throws Exception {
        // The event filter accepts a name with a trailing underscore; the unfinished-event filter
        // accepts the name without it and rejects the underscored one.
        assertTrue(EventFileFilter.instance.accept(null, "event0000000001_"));
        assertTrue(UnfinishedEventFilter.instance.accept(null, "event0000000001"));
        assertFalse(UnfinishedEventFilter.instance.accept(null, "event0000000001_"));
        // A name that does not start with the given prefix is rejected.
        assertFalse(new PrefixFilter("report").accept(null, "event1"));
        File root = Files.createTempDirectory("sessions").toFile();
        new File(root, "current").mkdir();
        new File(root, "older").mkdir();
        // Only the directory not named "current" passes, so exactly one entry is left.
        File[] open = root.listFiles(new NonMatchingDirectoryFilter("current"));
        assertEquals(1, open.length);
        assertEquals("older", open[0].getName());
    }
}
