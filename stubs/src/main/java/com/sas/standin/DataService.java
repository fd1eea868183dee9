// Stand-in server side: a workspace session's data service, over one in-memory H2 database loaded from
// the machine's data/ folder (a library a SQL script, with what H2 doesn't hold in a .properties beside it).
package com.sas.standin;

import com.sas.iom.SAS.IDataService;
import com.sas.iom.SAS.ILibref;
import com.sas.iom.SAS.LNameNoAssign;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.RunScript;

public class DataService extends ServerObject implements IDataService {
    private static final AtomicInteger DATABASES = new AtomicInteger();
    /** lib.ds, and the dataset options after it: (name=value ...). */
    private static final Pattern TABLE = Pattern.compile("\\b([A-Za-z_]\\w*)\\s*\\.\\s*([A-Za-z_]\\w*)(\\s*\\((\\s*\\w+\\s*=[^()]*)\\))?");
    private static final Pattern OPTION = Pattern.compile("(\\w+)\\s*=\\s*(\\S+)");

    private final WorkspaceSession session;
    private final Connection database;
    private final Map<String, Library> libraries = new HashMap<>();
    private final AtomicInteger openDataSets = new AtomicInteger();

    public DataService(WorkspaceSession session) {
        this.session = session;
        try {
            // Names match without regard to case and keep it; unquoted ones become lower case.
            database = DriverManager.getConnection("jdbc:h2:mem:workspace" + DATABASES.incrementAndGet()
                    + ";DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
            try (DirectoryStream<Path> scripts = Files.newDirectoryStream(Machine.path("data"), "*.sql")) {
                for (Path script : scripts) {
                    try (Reader in = Files.newBufferedReader(script)) {
                        RunScript.execute(database, in);
                    }
                    Library library = new Library(this, script);
                    libraries.put(library.name, library);
                }
            }
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("The workspace's data can't be loaded: " + e, e);
        }
    }

    public ILibref UseLibref(String name) throws LNameNoAssign {
        Library library = libraries.get(name.toUpperCase(Locale.ROOT));
        if (library == null) {
            throw new LNameNoAssign("ERROR: Libref " + name.toUpperCase(Locale.ROOT) + " is not assigned.");
        }
        return library;
    }

    /** The workspace's database, which the JDBC classes run their SQL in. */
    public Connection database() {
        return database;
    }

    /** How many of this workspace's datasets are open (OpenDataSet, not yet closed). */
    public int openDataSets() {
        return openDataSets.get();
    }

    AtomicInteger openCount() {
        return openDataSets;
    }

    boolean fmterr() {
        return "FMTERR".equalsIgnoreCase(session.getOption("FMTERR"));
    }

    /**
     * The SQL as the database runs it: each library dataset's options (lib.ds(pw=...)) are taken off, and
     * the dataset is checked as an open would: its read password, and the FMTERR rule.
     */
    public String prepare(String sql) throws SQLException {
        Matcher m = TABLE.matcher(sql);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Library library = libraries.get(m.group(1).toUpperCase(Locale.ROOT));
            if (library == null) {
                m.appendReplacement(out, Matcher.quoteReplacement(m.group()));
                continue;
            }
            String password = "";
            Matcher option = OPTION.matcher(m.group(4) == null ? "" : m.group(4));
            while (option.find()) {
                if (!option.group(1).equalsIgnoreCase("pw")) {
                    throw new SQLException("ERROR: The dataset option " + option.group(1) + " is not known here.");
                }
                password = option.group(2);
            }
            String table = library.table(m.group(2));
            if (table != null) {
                String fault = library.passwordFault(table, password);
                if (fault == null) {
                    fault = library.formatFault(table);
                }
                if (fault != null) {
                    throw new SQLException(fault);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + "." + m.group(2)));
        }
        return m.appendTail(out).toString();
    }

    /** The column's label (its comment), or null when it has none or is no library dataset's column. */
    public String columnLabel(String schema, String table, String column) throws SQLException {
        try (PreparedStatement q = database.prepareStatement("SELECT REMARKS FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
            q.setString(1, schema);
            q.setString(2, table);
            q.setString(3, column);
            try (ResultSet r = q.executeQuery()) {
                String label = r.next() ? r.getString(1) : null;
                return label == null || label.isEmpty() ? null : label;
            }
        }
    }

    /** The column's format (NAMEw.d), "" when it has none or is no library dataset's column. */
    public String columnFormat(String schema, String table, String column) {
        Library library = schema == null ? null : libraries.get(schema.toUpperCase(Locale.ROOT));
        return library == null ? "" : library.format(table, column);
    }
}
