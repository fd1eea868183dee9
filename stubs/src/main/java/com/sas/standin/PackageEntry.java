// Stand-in server side: the entries of a stored process run's result package, as metadata.xml lists them.
package com.sas.standin;

import com.sas.services.publish.BinaryFileEntryInterface;
import com.sas.services.publish.DatasetEntryInterface;
import com.sas.services.publish.EntryInterface;
import com.sas.services.publish.HTMLEntryInterface;
import com.sas.services.publish.HTMLFileInterface;
import com.sas.services.publish.LibraryMemberEntryInterface;
import com.sas.services.publish.TextFileEntryInterface;
import javax.sql.rowset.CachedRowSet;

public abstract class PackageEntry implements EntryInterface {
    private final String name;

    PackageEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A file of the package: its name (URL), MIME type, encoding (null for bytes) and content. */
    static class File extends PackageEntry implements HTMLFileInterface, Content {
        private final String mimeType;
        private final String encoding;
        private final byte[] content;

        File(String name, String mimeType, String encoding, byte[] content) {
            super(name);
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.content = content;
        }

        public String getURL() {
            return getName();
        }

        public String getMIMEType() {
            return mimeType;
        }

        public String getEncoding() {
            return encoding;
        }

        public byte[] content() {
            return content.clone();
        }
    }

    static class Text extends File implements TextFileEntryInterface {
        Text(String name, String mimeType, String encoding, byte[] content) {
            super(name, mimeType, encoding, content);
        }
    }

    static class Binary extends File implements BinaryFileEntryInterface {
        Binary(String name, String mimeType, byte[] content) {
            super(name, mimeType, null, content);
        }
    }

    static class Html extends PackageEntry implements HTMLEntryInterface {
        private final File file;
        private final File[] companions;

        Html(File file, File[] companions) {
            super(file.getName());
            this.file = file;
            this.companions = companions;
        }

        public HTMLFileInterface getFile() {
            return file;
        }

        public HTMLFileInterface[] getCompanionFiles() {
            return companions.clone();
        }
    }

    public static class Dataset extends PackageEntry implements DatasetEntryInterface {
        private final CachedRowSet rows;

        Dataset(String member, CachedRowSet rows) {
            super(member);
            this.rows = rows;
        }

        public String getMemberName() {
            return getName();
        }

        public CachedRowSet rows() {
            return rows;
        }
    }

    static class LibraryMember extends PackageEntry implements LibraryMemberEntryInterface {
        private final String library;
        private final int type;

        LibraryMember(String library, String member, int type) {
            super(member);
            this.library = library;
            this.type = type;
        }

        public int getLibraryMemberType() {
            return type;
        }

        public String getLibraryName() {
            return library;
        }

        public String getMemberName() {
            return getName();
        }
    }
}
