/*
 * Checks that behaviour points recorded through AnalysisBehaviorPointRecoder are held until
 * BATCH_SIZE of them exist. At that point they are stored, uploaded to the test backend's access
 * log and removed from the local database. A partial batch is written to the database by
 * syncDatebaseWhenExit and uploaded by onFirstStartReport. A listener bound through
 * AnalysisBehaviorServiceHelper fills the reported list, which waitForReports polls.
 */
package com.ks.kaishustory.analysisbehavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.backend.UtilsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AnalysisBehaviorTest {

    /**
     * One entry per report: the point count, negated when the upload failed, so a failure shows as
     * a negative number rather than a missing entry.
     */
    private final List<Integer> reported = new ArrayList<>();

    /**
     * Runs the main looper and sleeps 10 ms at a time for at most 10 s until count reports arrive;
     * the equality check afterwards fails with the real count on a timeout and also catches extra
     * reports.
     */
    private void waitForReports(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (reported.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, reported.size());
    }

    @Test
    public void pointsGoUpInBatchesAndTheRestWaitsForTheNextStart() throws Exception {
        UtilsEndpoints logs = UtilsEndpoints.of(TestKaishuApplication.server());
        // the recorder, its database and the backend live through the JVM: other tests' points go first
        AnalysisBehaviorPointRecoder.syncDatebaseWhenExit();
        KSStoryDatabaseHelper.getInstance().deletePoints(Long.MAX_VALUE);
        logs.accessLogs.clear();
        // The bound listener is what fills reported; it must be in place before the batch fills or
        // the first report is lost to the test.
        AnalysisBehaviorServiceHelper.bindAnalysisService((count, sent) -> reported.add(sent ? count : -count));

        // BATCH_SIZE - 1 points leave the batch one short; idling the looper afterwards lets any
        // posted upload run, so the empty log proves nothing was sent early.
        for (int i = 0; i < AnalysisBehaviorPointRecoder.BATCH_SIZE - 1; i++) {
            AnalysisBehaviorPointRecoder.search_keyword("k" + i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs.accessLogs.isEmpty());

        // the batch is full: it is stored, sent, and removed once the backend took it
        AnalysisBehaviorPointRecoder.ensure_address_show(7, 3L);
        waitForReports(1);
        // A single successful report carrying exactly BATCH_SIZE points.
        assertEquals(Integer.valueOf(AnalysisBehaviorPointRecoder.BATCH_SIZE), reported.get(0));
        assertEquals(AnalysisBehaviorPointRecoder.BATCH_SIZE, logs.accessLogs.size());
        assertEquals("search_keyword", logs.accessLogs.get(0).getString("event"));
        assertEquals("{\"keyword\":\"k0\"}", logs.accessLogs.get(0).getString("extra"));
        // The literal index 19 is the last point, the ensure_address_show call, only when
        // BATCH_SIZE is 20; likewise index 21 below is then album_back, the second of the two
        // flushed points.
        assertEquals("ensure_address", logs.accessLogs.get(19).getString("page"));
        assertTrue(KSStoryDatabaseHelper.getInstance().getPoints(100).isEmpty());

        // an unfinished batch goes to the database on exit and up at the next report
        AnalysisBehaviorPointRecoder.album_show("a");
        AnalysisBehaviorPointRecoder.album_back();
        AnalysisBehaviorPointRecoder.syncDatebaseWhenExit();
        // After the exit flush, the two points of the unfinished batch sit in the database.
        assertEquals(2, KSStoryDatabaseHelper.getInstance().getPoints(100).size());
        AnalysisBehaviorServiceHelper.onFirstStartReport();
        // The count includes the first report, so this waits for exactly one more.
        waitForReports(2);
        assertEquals(AnalysisBehaviorPointRecoder.BATCH_SIZE + 2, logs.accessLogs.size());
        assertEquals("album_back", logs.accessLogs.get(21).getString("event"));
        assertTrue(KSStoryDatabaseHelper.getInstance().getPoints(100).isEmpty());
    }
}
