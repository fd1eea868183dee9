/*
 * Runs TestApp's server file-size check twice with stdout captured: the first call must print a
 * size, and the second, whose workspace connect fails, must print only the failure and no size, so
 * no workspace from the first call is reused.
 */
package com.calmetix.sas;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class TestAppTest {

    @Test
    void aFailedConnectLeavesNoEarlierWorkspaceInUse() {
        StandinRoot.fresh();
        TestApp app = new TestApp(new String[0]);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            app.testGetServerFilesize(false);
            assertTrue(out.toString().contains("getServerFilesize(C:\\public\\alleyman.jpg) = 724"));
            // Emptying the buffer leaves only the second call's output for the last two asserts.
            out.reset();
            // No metadata server is connected, so the logical-name connect fails.
            app.testGetServerFilesize(true);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("Workspace connection failed."));
        assertFalse(out.toString().contains("getServerFilesize("));
    }
}
