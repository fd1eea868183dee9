/*
 * Checks which stored-process status changes StoredProcess forwards to the natives library. Each
 * forwarded change appears as a line "native: stored process <pid> status <n>" in the file named
 * by NATIVES_RECORD. Every test connects, selects the foundation repository and starts the same
 * stored process with its own pid; it then reads back only that pid's lines, so late writes from
 * another run's thread do not disturb it. Forwarding depends on a positive pid together with a
 * true flag. The tests cover an EndExecute that returns, one that times out, a Dispose before
 * EndExecute, and runs that forward nothing.
 */
package com.calmetix.sas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host's side: the surefire run loads stubs/native, which appends each call to $NATIVES_RECORD. */
class NativesTest {

    /**
     * If the variable is unset, Path.of receives null and throws, which fails the class at load.
     */
    static final Path RECORD = Path.of(System.getenv("NATIVES_RECORD"));

    @TempDir
    Path folder;
    MetadataServer oms;

    @BeforeAll
    static void loadHostLibrary() throws Exception {
        // The record is deleted after loading the library, so lines from earlier runs are not
        // counted.
        System.loadLibrary("natives");
        Files.deleteIfExists(RECORD);
    }

    @BeforeEach
    void connect() throws Exception {
        StandinRoot.fresh();
        oms = MetadataServer.Connect("devserver.example", 8561, "sasdemo", "<password>", "DefaultAuth");
        oms.setDefaultRepository("foundation");
    }

    @AfterEach
    void disconnect() {
        oms.Disconnect();
    }

    /** What the host recorded for that pid; each test has its own, since a run's thread may tell late. */
    static List<String> record(int pid) throws Exception {
        List<String> lines = Files.exists(RECORD) ? Files.readAllLines(RECORD) : List.of();
        // The trailing space in the prefix keeps pid 4 from also matching the lines of pid 42.
        return lines.stream().filter(l -> l.startsWith("native: stored process " + pid + " ")).toList();
    }

    static String line(int pid, int status) {
        return "native: stored process " + pid + " status " + status;
    }

    /**
     * Starts a run with output to the test's temp folder; the pid and the flag decide whether
     * statuses are forwarded.
     */
    StoredProcess begin(int pid, boolean fire) throws Exception {
        StoredProcess stp = StoredProcess.Create("A5ZUJO1F.B700000C", oms);
        stp.setParameterValue("name", "Natives");
        stp.BeginExecute(folder.toString(), pid, fire);
        return stp;
    }

    @Test
    void eachStatusOfARunReachesTheHostUntilEndExecuteReturns() throws Exception {
        StoredProcess stp = begin(42, true);
        // EndExecute(0) returns the final status 3, and the host has seen 1 and then 3 in that
        // order.
        assertEquals(3, stp.EndExecute(0));
        assertEquals(List.of(line(42, 1), line(42, 3)), record(42));
        // EndExecute clears the pid, so the 5 of Dispose is not forwarded.
        stp.Dispose();
        assertEquals(List.of(line(42, 1), line(42, 3)), record(42));
    }

    @Test
    void statusesAfterAnEndExecuteThatTimedOutStillReachTheHost() throws Exception {
        // The run's thread logs "Execution has started." before it goes on; holding it there keeps the run at 1.
        CountDownLatch release = new CountDownLatch(1);
        // The handler blocks the run's thread inside logging until the latch is released, so the
        // run cannot get past status 1.
        Handler hold = new Handler() {
            public void publish(LogRecord r) {
                if (r.getMessage().endsWith("Execution has started.")) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler is attached to the com.calmetix.sas logger, which the run's start message
        // passes through.
        Logger logger = Logger.getLogger("com.calmetix.sas");
        logger.addHandler(hold);
        try {
            StoredProcess stp = begin(45, true);
            // EndExecute(50) gives up while the run is still at 1.
            assertEquals(1, stp.EndExecute(50));
            release.countDown();
            // After the release, a second EndExecute waits for the end, and the 3 is still
            // forwarded.
            assertEquals(3, stp.EndExecute(0));
            assertEquals(List.of(line(45, 1), line(45, 3)), record(45));
            stp.Dispose();
        } finally {
            // Counting down again in finally frees the blocked thread if an assertion failed; an
            // extra countDown on a latch at zero has no effect.
            release.countDown();
            logger.removeHandler(hold);
        }
    }

    @Test
    void disposeBeforeEndExecuteForwardsStatus5() throws Exception {
        StoredProcess stp = begin(44, true);
        stp.Dispose();
        // The run's own statuses may still come in on its thread; the 5 of destroy is there.
        assertTrue(record(44).contains(line(44, 5)));
    }

    @Test
    void nothingReachesTheHostWithoutAPositivePidAndTrue() throws Exception {
        // A pid of -1 with the flag true, and a positive pid with the flag false, each run to the
        // end and are disposed without writing any line.
        for (StoredProcess stp : List.of(begin(-1, true), begin(43, false))) {
            stp.EndExecute(0);
            stp.Dispose();
        }
        assertEquals(List.of(), record(-1));
        assertEquals(List.of(), record(43));
    }
}
