package evlaria.logging;

import static org.junit.Assert.*;

import android.content.*;

import evlaria.*;
import evlaria.logging.logger.*;
import evlaria.logging.report.*;
import evlaria.storage.content.*;
import evlaria.storage.kvs.*;

import evlaria.connection.http.api.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class LogsReportSupervisorTest {
    @Rule
    public final ApiFixture api = new ApiFixture();

    @Test
    public void storedLogLinesAreUploadedOnceADayAndThenRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Executor direct = Runnable::run;
        BringgKeyValueStorage kvs = new BringgKeyValueStorage(context, direct);
        SdkDbStorage db = new SdkDbStorage(context, kvs);
        db.initDB(() -> db, 42, "pw");
        new PersistentLogger(db.getLogStorage()).log(4, "Shift", "shift started");

        LogsReportSupervisor supervisor = new LogsReportSupervisor(context, () -> 42L, db::getLogStorage,
                api.api,
                kvs, new SDKExecutors(direct, direct, direct, direct), () -> true);
        supervisor.reportIfNeeded();
        supervisor.reportIfNeeded();

        List<String> uploads = api.server.logUploads.get(42L);
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).trim().endsWith("4 Shift: shift started"));
        assertEquals(0, db.getLogStorage().getLogCount());
    }
}
