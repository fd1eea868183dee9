/*
 * Runs stored processes listed in the foundation repository's metadata. Each test gets its own
 * copy of the server tree and a temp output folder. create opens a new MetadataServer and builds a
 * StoredProcess from an id. Tests then set parameters and either call Execute or go through
 * BeginExecute, EndExecute and Dispose, checking the status, result files, SAS log and datasets.
 * In these assertions status 3 marks a finished run and 4 a failed one. Some tests edit the copied
 * metadata.xml or delete a template before they create the process, which only affects that test
 * because the tree is fresh each time.
 */
package com.calmetix.sas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sas.services.connection.LoginException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoredProcessTest {
    static final String STREAMING = "A5ZUJO1F.B700000C";
    static final String PACKAGE = "A5ZUJO1F.B700000M";

    Path root;
    @TempDir
    Path out;

    @BeforeEach
    void machine() {
        root = StandinRoot.fresh();
    }

    /**
     * Each call opens its own metadata connection and selects the foundation repository before
     * looking up the id.
     */
    StoredProcess create(String id) throws Exception {
        MetadataServer oms = MetadataServer.Connect("devserver.example", 8561, "sasdemo", "<password>", "DefaultAuth");
        oms.setDefaultRepository("foundation");
        return StoredProcess.Create(id, oms);
    }

    static String read(ResultFile f) throws IOException {
        return Files.readString(Path.of(f.getFilename()));
    }

    @Test
    void createFindsTheStoredProcessAndItsServersDomains() throws Exception {
        // An id missing from the metadata makes Create throw.
        assertThrows(Exception.class, () -> create("A5ZUJO1F.NOSUCH"));
        StoredProcess stp = create(STREAMING);
        assertArrayEquals(new String[] {"DefaultAuth"}, stp.getServerAuthDomains());
        assertEquals("DefaultAuth", stp.getFirstServerAuthDomain());
    }

    @Test
    void executeStreamsTheGreetingWithTheNameToMainHtml() throws Exception {
        StoredProcess stp = create(STREAMING);
        // The ampersand passes into the HTML and the log unescaped.
        stp.setParameterValue("name", "Ada & Bob");
        assertEquals(3, stp.Execute(out.toString()));
        assertEquals(3, stp.getStatus());
        // The main result is main.html inside the given folder, typed text/html.
        assertEquals(out.resolve("main.html").toString(), stp.getMainResultFile().getFilename());
        assertEquals("text/html", stp.getMainResultFile().getMIMEType());
        assertTrue(read(stp.getMainResultFile()).contains("Hello, Ada & Bob!"));
        assertTrue(stp.getSASLog().contains("name=Ada & Bob"));
    }

    @Test
    void executePackageWritesHtmlWithCompanionTextAndBinaryFiles() throws Exception {
        StoredProcess stp = create(PACKAGE);
        // C1 and C8 are set, while C2 is not, so its reference stays as the literal text &C2 in
        // the output.
        stp.setParameterValues(Map.of("C1", "vip", "C8", "cx303030"));
        assertEquals(3, stp.Execute(out.toString()));
        String html = read(stp.getMainResultFile());
        assertTrue(html.contains("<td>vip</td>") && html.contains("<td>cx303030</td>") && html.contains("<td>&C2</td>"));
        List<?> companions = stp.getCompanionFiles();
        // There are three companions: two byte-for-byte copies of swatch.gif, with the first typed
        // image/gif, and a text file second.
        assertEquals(3, companions.size());
        byte[] gif = Files.readAllBytes(root.resolve("stp/swatch.gif"));
        assertArrayEquals(gif, Files.readAllBytes(out.resolve("swatch.gif")));
        assertArrayEquals(gif, Files.readAllBytes(out.resolve("legend.gif")));
        assertEquals("image/gif", ((ResultFile) companions.get(0)).getMIMEType());
        assertTrue(read((ResultFile) companions.get(1)).startsWith("Colour palette: vip &C2"));
        assertEquals("text/plain", ((ResultFile) companions.get(1)).getMIMEType());
    }

    @Test
    void datasetPackageFiltersRowsOnTheParameterAndViewIsOnlyLogged() throws Exception {
        StoredProcess stp = create("A5ZUJO1F.B700000H");
        stp.setParameterValue("gender", "F");
        assertEquals(3, stp.Execute(out.toString()));
        // The package returns one dataset, whose rows are filtered to gender F, three in all.
        assertEquals(List.of("students"), stp.getDatasetNames());
        ResultSet rs = (ResultSet) stp.getDatasetResultSets().get(0);
        int rows = 0;
        while (rs.next()) {
            assertEquals("F", rs.getString("Gender"));
            rows++;
        }
        assertEquals(3, rows);

        StoredProcess view = create("A5ZUJO1F.B700000N");
        view.setParameterValue("gender", "F");
        Path folder = out.resolve("view");
        assertEquals(3, view.Execute(folder.toString()));
        // A view, type 5, is only written to the log: the folder stays empty and no dataset names
        // are returned.
        assertTrue(view.getSASLog().contains("JMPTEST.students_by_gender, type 5"));
        assertEquals(0, Files.list(folder).count());
        assertTrue(view.getDatasetNames().isEmpty());
    }

    @Test
    void resultNameThatLeavesTheFolderIsRefused() throws Exception {
        Path metadata = root.resolve("metadata.xml");
        // Adds a stored process whose text file name "../x.txt" would land outside the results
        // folder; Execute must throw IOException and write nothing there.
        Files.writeString(metadata, Files.readString(metadata).replace("  </Repository>",
                "<StoredProcess Id=\"T.ESCAPE\" ResultType=\"2\" LogicalServer=\"SASMain - Logical Stored Process Server\">"
                        + "<TextFile Template=\"palette.txt\" Name=\"../x.txt\"/></StoredProcess></Repository>"));
        StoredProcess stp = create("T.ESCAPE");
        Path folder = out.resolve("results");
        assertThrows(IOException.class, () -> stp.Execute(folder.toString()));
        assertFalse(Files.exists(out.resolve("x.txt")));
    }

    @Test
    void missingTemplateFailsTheRunAndKeepsTheLog() throws Exception {
        // With the template deleted, BeginExecute still succeeds and the failure comes out of
        // EndExecute. The error names the template, the log keeps the error, and the status is 4.
        Files.delete(root.resolve("stp/hello.html"));
        StoredProcess stp = create(STREAMING);
        stp.BeginExecute(out.toString(), -1, false);
        Exception e = assertThrows(Exception.class, () -> stp.EndExecute(0));
        assertTrue(e.getMessage().contains("stp/hello.html"));
        assertTrue(stp.getSASLog().contains("ERROR: The template stp/hello.html"));
        assertEquals(4, stp.getStatus());
        // Dispose returns the final status 4, and no main.html is left behind.
        assertEquals(4, stp.Dispose());
        assertFalse(Files.exists(out.resolve("main.html")));
    }

    @Test
    void badPasswordFailsTheLoginAndTheNextRunUsesTheContext() throws Exception {
        StoredProcess stp = create(STREAMING);
        // A wrong password fails at BeginExecute with LoginException, and the process is left not
        // executing.
        stp.setCredentials("DefaultAuth", "sasdemo", "wrong");
        assertThrows(LoginException.class, () -> stp.BeginExecute(out.toString(), -1, false));
        assertFalse(stp.isExecuting());
        // After the failed login the same object can still Execute, and the run succeeds.
        assertEquals(3, stp.Execute(out.toString()));
    }

    @Test
    void secondBeginExecuteThrowsUntilDispose() throws Exception {
        StoredProcess stp = create(STREAMING);
        // A second BeginExecute is refused until Dispose; after EndExecute and Dispose, a new
        // Execute runs.
        stp.BeginExecute(out.toString(), -1, false);
        assertThrows(AlreadyExecutingException.class, () -> stp.BeginExecute(out.toString(), -1, false));
        assertEquals(3, stp.EndExecute(0));
        assertEquals(3, stp.Dispose());
        assertEquals(3, stp.Execute(out.toString()));
    }
}
