package com.calmetix.sas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sas.iom.SAS.IFileref;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.omg.CORBA.StringHolder;

class FilerefHelperTest {
    /**
     * Set once in BeforeAll and shared by every test, so files written by one test remain visible
     * to later ones.
     */
    static Path root;
    static WorkspaceServer ws;

    @BeforeAll
    static void connect() throws Exception {
        root = StandinRoot.fresh();
        ws = WorkspaceServer.ConnectByServer("devserver.example", 8591, "sasdemo", "<password>");
    }

    @AfterAll
    static void disconnect() {
        ws.Disconnect();
    }

    /**
     * Assigns a new DISK fileref on each call, with an empty name and options; the holder receives
     * the assigned name, which no test reads.
     */
    static IFileref fileref(String serverPath) throws Exception {
        return ws.getIWorkspace().FileService().AssignFileref("", "DISK", serverPath, "", new StringHolder());
    }

    /** Less than one block, several blocks with a short last one, an exact multiple of the block. */
    @ParameterizedTest
    @ValueSource(ints = {1000, 3 * 65536 + 17, 2 * 65536})
    void binaryFilesCopyWholeBothWays(int size) throws Exception {
        // Seeding Random with the size gives each case its own repeatable bytes.
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Path local = Files.write(root.resolve("up" + size + ".bin"), data);
        String server = "C:\\uploads\\f" + size + ".bin";

        assertTrue(FilerefHelper.copyBinaryFileToServer(local.toString(), fileref(server)));
        // The upload is checked byte for byte on the server side before the same fileref path is
        // read back.
        assertArrayEquals(data, Files.readAllBytes(root.resolve("files/uploads/f" + size + ".bin")));

        Path back = root.resolve("down" + size + ".bin");
        assertTrue(FilerefHelper.copyBinaryFileFromServer(fileref(server), back.toString()));
        assertArrayEquals(data, Files.readAllBytes(back));
    }

    @Test
    void textCopiesCutLongLines() throws Exception {
        // 150 lines: two batches of reads; every third line is longer than the truncation length.
        String text = IntStream.range(0, 150).mapToObj(i -> i % 3 == 0 ? "long line " + i + " ....." : "l" + i)
                .collect(Collectors.joining("\r\n"));
        // The lines are joined with CRLF and the file has no trailing line break.
        Files.writeString(root.resolve("files/public/lines.txt"), text);
        String nl = System.lineSeparator();
        String expected = IntStream.range(0, 150).mapToObj(i -> i % 3 == 0 ? "long line " : "l" + i)
                .collect(Collectors.joining(nl, "", nl));

        Path dest = root.resolve("lines.txt");
        assertTrue(FilerefHelper.copyTextFileFromServer(fileref("C:\\public\\lines.txt"), dest.toString(), 10));
        assertEquals(expected, Files.readString(dest));

        StringHolder buffer = new StringHolder();
        // Copying into a buffer applies the same truncation and line endings as copying to a file.
        assertTrue(FilerefHelper.copyTextFileToBuffer(fileref("C:\\public\\lines.txt"), buffer, 10));
        assertEquals(expected, buffer.value);
    }

    @Test
    void sizeAndExistenceOfServerFiles() throws Exception {
        IFileref jpg = fileref("C:\\public\\alleyman.jpg");
        // The reported server size must equal the byte size of the file under the tree.
        assertEquals(Files.size(root.resolve("files/public/alleyman.jpg")), FilerefHelper.getServerFilesize(jpg));
        assertTrue(FilerefHelper.doesFileExist(jpg));
        assertFalse(FilerefHelper.doesFileExist(fileref("C:\\public\\missing.jpg")));
    }

    @Test
    void copiesFailForAMissingServerFileOrAnEmptyDestination() throws Exception {
        Path dest = root.resolve("missing.bin");
        // A missing server file makes the copy return false, and no destination file is created.
        assertFalse(FilerefHelper.copyBinaryFileFromServer(fileref("C:\\public\\missing.bin"), dest.toString()));
        assertFalse(Files.exists(dest));
        assertFalse(FilerefHelper.copyTextFileFromServer(fileref("C:\\public\\missing.txt"), dest.toString(), 80));
        assertFalse(Files.exists(dest));
        assertFalse(FilerefHelper.copyTextFileToBuffer(fileref("C:\\public\\missing.txt"), new StringHolder(), 80));
        // An empty destination path also makes the copy return false.
        assertFalse(FilerefHelper.copyBinaryFileFromServer(fileref("C:\\public\\random.xls"), ""));
    }
}
