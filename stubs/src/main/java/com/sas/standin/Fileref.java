// Stand-in server side: a fileref on a file of the machine's files/ folder, with its streams.
package com.sas.standin;

import com.sas.iom.SAS.IBinaryStream;
import com.sas.iom.SAS.IFileInfo;
import com.sas.iom.SAS.IFileref;
import com.sas.iom.SAS.ITextStream;
import com.sas.iom.SAS.StreamOpenMode;
import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.OctetSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** StatusValue is 0 when the file exists, 1 when it doesn't; Filesize is 0 for a missing file. */
public class Fileref extends ServerObject implements IFileref, IFileInfo {
    private final Path file;

    Fileref(Path file) {
        this.file = file;
    }

    public int Filesize() {
        try {
            return Files.isRegularFile(file) ? (int) Files.size(file) : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public int StatusValue() {
        return Files.isRegularFile(file) ? 0 : 1;
    }

    public IBinaryStream OpenBinaryStream(StreamOpenMode mode) throws GenericError {
        try {
            if (mode == StreamOpenMode.StreamOpenModeForReading) {
                return new BinaryStream(Files.newInputStream(file), null);
            }
            Files.createDirectories(file.getParent());
            // Writing creates any missing parent folders and replaces an existing file from its
            // first byte, so nothing is appended to what the file held.
            return new BinaryStream(null, Files.newOutputStream(file));
        } catch (IOException e) {
            throw error("open", e);
        }
    }

    public ITextStream OpenTextStream(StreamOpenMode mode, int truncationLength) throws GenericError {
        if (mode != StreamOpenMode.StreamOpenModeForReading) {
            throw new GenericError("Text streams are read only here.");
        }
        if (truncationLength < 1) {
            throw new GenericError("The truncation length must be at least 1, not " + truncationLength + ".");
        }
        try {
            // Text is always decoded as UTF-8 in this stub, whatever encoding the SAS session
            // uses, unlike a SAS server, which reads text files in its session encoding.
            return new TextStream(new BufferedReader(
                    new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)), truncationLength);
        } catch (IOException e) {
            throw error("open", e);
        }
    }

    private GenericError error(String action, IOException e) {
        GenericError error = new GenericError("Can't " + action + " " + file.getFileName() + ": " + e);
        error.initCause(e);
        return error;
    }

    private abstract class Stream extends ServerObject {
        private Closeable open;

        Stream(Closeable open) {
            this.open = open;
        }

        synchronized Closeable open() throws GenericError {
            if (open == null) {
                throw new GenericError("The stream is closed.");
            }
            return open;
        }

        public synchronized void Close() throws GenericError {
            try {
                open().close();
                open = null;
            } catch (IOException e) {
                throw error("close", e);
            }
        }
    }

    private class BinaryStream extends Stream implements IBinaryStream {
        BinaryStream(InputStream in, OutputStream out) {
            super(in != null ? in : out);
        }

        public synchronized void Read(int numBytes, OctetSeqHolder data) throws GenericError {
            if (!(open() instanceof InputStream in)) {
                throw new GenericError("The stream is open for writing.");
            }
            try {
                data.value = in.readNBytes(numBytes);
            } catch (IOException e) {
                throw error("read", e);
            }
        }

        public synchronized void Write(byte[] data) throws GenericError {
            if (!(open() instanceof OutputStream out)) {
                throw new GenericError("The stream is open for reading.");
            }
            try {
                out.write(data);
            } catch (IOException e) {
                throw error("write", e);
            }
        }
    }

    private class TextStream extends Stream implements ITextStream {
        private final int truncationLength;

        TextStream(BufferedReader in, int truncationLength) {
            super(in);
            this.truncationLength = truncationLength;
        }

        public synchronized void ReadLines(int numLines, LongSeqHolder numTruncated, StringSeqHolder lines)
                throws GenericError {
            BufferedReader in = (BufferedReader) open();
            List<String> read = new ArrayList<>();
            int truncated = 0;
            try {
                for (String line; read.size() < numLines && (line = in.readLine()) != null; ) {
                    if (line.length() > truncationLength) {
                        line = line.substring(0, truncationLength);
                        truncated++;
                    }
                    read.add(line);
                }
            } catch (IOException e) {
                throw error("read", e);
            }
            numTruncated.value = new int[] {truncated};
            lines.value = read.toArray(new String[0]);
        }
    }
}
