package evlaria.logging;

import static org.junit.Assert.*;

import evlaria.logging.logger.*;
import evlaria.logging.report.*;
import evlaria.storage.content.*;

import evlaria.connection.http.api.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LogsReportSupervisorTest {
    @Rule
    public final ApiFixture api = new ApiFixture();

    @Test
    public void storedLogLinesAreUploadedOnceADayAndThenRemoved() throws Exception {
        SdkDbStorage db = api.db();
        new PersistentLogger(db.getLogStorage()).log(4, "Shift", "shift started");

        LogsReportSupervisor supervisor = new LogsReportSupervisor(api.context, () -> 7L, db::getLogStorage,
                api.api, api.storage, api.executors, () -> true);
        supervisor.reportIfNeeded();
        // A second call right away must not upload again, and the single-upload assertion below
        // checks this.
        supervisor.reportIfNeeded();

        List<String> uploads = api.server.logUploads.get(7L);
        assertEquals(1, uploads.size());
        // The uploaded text ends with the stored line written as level, tag and message.
        assertTrue(uploads.get(0), uploads.get(0).trim().endsWith("4 Shift: shift started"));
        assertEquals(0, db.getLogStorage().getLogCount());
    }
}
