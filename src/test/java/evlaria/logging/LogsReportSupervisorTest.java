package evlaria.logging;

import static org.junit.Assert.*;

import android.content.Context;

import evlaria.SDKExecutors;
import evlaria.logging.logger.PersistentLogger;
import evlaria.logging.report.LogsReportSupervisor;
import evlaria.storage.content.SdkDbStorage;
import evlaria.storage.kvs.BringgKeyValueStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class LogsReportSupervisorTest {
    static String read(java.io.File file) {
        try {
            return new String(Files.readAllBytes(file.toPath())).trim();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void storedLogLinesAreUploadedOnceADayAndThenRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Executor direct = Runnable::run;
        BringgKeyValueStorage kvs = new BringgKeyValueStorage(context, direct);
        SdkDbStorage db = new SdkDbStorage(context, kvs);
        db.initDB(() -> db, 42, "pw");
        new PersistentLogger(db.getLogStorage()).log(4, "Shift", "shift started");
        List<String> uploads = new ArrayList<>();

        LogsReportSupervisor supervisor = new LogsReportSupervisor(context, () -> 42L, db::getLogStorage,
                (userId, file) -> uploads.add(userId + ":" + read(file)),
                kvs, new SDKExecutors(direct, direct, direct, direct), () -> true);
        supervisor.reportIfNeeded();
        supervisor.reportIfNeeded();

        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).startsWith("42:") && uploads.get(0).endsWith("4 Shift: shift started"));
        assertEquals(0, db.getLogStorage().getLogCount());
    }
}
