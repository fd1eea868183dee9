// Stand-in server side: a library of a workspace's data service: a schema of its H2 database, and from the
// library's .properties what H2 doesn't hold (read passwords, formats, dates; names without regard to case).
package com.sas.standin;

import com.sas.iom.SAS.IDataSet;
import com.sas.iom.SAS.ILibref;
import com.sas.iom.SAS.ILibrefPackage.NoMember;
import com.sas.iom.SAS.InvalidPassword;
import com.sas.iom.SASIOMDefs.DateTimeHolder;
import com.sas.iom.SASIOMDefs.GenericError;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

class Library extends ServerObject implements ILibref {
    private static final Pattern FORMAT = Pattern.compile("(\\$?[A-Za-z_]*)(\\d*)\\.(\\d*)");

    final String name;
    private final DataService service;
    private final long fileTime;
    private final Map<String, String> properties = new HashMap<>();

    Library(DataService service, Path script) throws IOException {
        this.service = service;
        String base = script.getFileName().toString().replaceFirst("\\.sql$", "");
        name = base.toUpperCase(Locale.ROOT);
        fileTime = Files.getLastModifiedTime(script).toMillis();
        Path extra = script.resolveSibling(base + ".properties");
        if (Files.exists(extra)) {
            Properties p = new Properties();
            try (Reader in = Files.newBufferedReader(extra)) {
                p.load(in);
            }
            p.forEach((k, v) -> properties.put(((String) k).toLowerCase(Locale.ROOT), ((String) v).trim()));
        }
    }

    private String property(String... key) {
        return properties.get(String.join(".", key).toLowerCase(Locale.ROOT));
    }

    /** The dataset's name as the database has it, or null when the library has none of that name. */
    String table(String dataset) throws SQLException {
        try (PreparedStatement q = service.database().prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE UPPER(TABLE_SCHEMA) = ? AND UPPER(TABLE_NAME) = ?")) {
            q.setString(1, name);
            q.setString(2, dataset.toUpperCase(Locale.ROOT));
            try (ResultSet r = q.executeQuery()) {
                return r.next() ? r.getString(1) : null;
            }
        }
    }

    /** Why the read password given ("" or null: none) doesn't open the dataset, or null when it does. */
    String passwordFault(String table, String given) {
        String required = property(table, "pw");
        if (required == null || required.equals(given)) {
            return null;
        }
        return "ERROR: Invalid or missing READ password on member " + member(table) + ".";
    }

    /** While FMTERR is in force: why a column's format, which the library doesn't define, fails; else null. */
    String formatFault(String table) {
        if (!service.fmterr()) {
            return null;
        }
        String prefix = (table + ".format.").toLowerCase(Locale.ROOT);
        List<String> defined = new ArrayList<>();
        for (String f : property("formats") == null ? new String[0] : property("formats").split(",")) {
            defined.add(f.trim().toUpperCase(Locale.ROOT));
        }
        for (Map.Entry<String, String> e : properties.entrySet()) {
            String format = parse(e.getValue())[0].toUpperCase(Locale.ROOT);
            if (e.getKey().startsWith(prefix) && !defined.contains(format)) {
                return "ERROR: The format " + format + " was not found or could not be loaded (" + member(table) + ").";
            }
        }
        return null;
    }

    /** The column's format as NAMEw.d, "" when it has none. */
    String format(String table, String column) {
        String format = property(table, "format", column);
        return format == null ? "" : format;
    }

    String informat(String table, String column) {
        String informat = property(table, "informat", column);
        return informat == null ? "" : informat;
    }

    /** NAMEw.d as {name, w, d} ({"", "0", "0"} for ""). */
    static String[] parse(String format) {
        Matcher m = FORMAT.matcher(format);
        if (!m.matches()) {
            return new String[] {format, "0", "0"};
        }
        return new String[] {m.group(1), m.group(2).isEmpty() ? "0" : m.group(2), m.group(3).isEmpty() ? "0" : m.group(3)};
    }

    private String member(String table) {
        return name + "." + table.toUpperCase(Locale.ROOT) + ".DATA";
    }

    private long time(String table, String which) {
        String time = property(table, which);
        return time == null ? fileTime : Instant.parse(time).toEpochMilli();
    }

    /**
     * Opens a dataset (flags and options are not looked at); passwords[0] is the read password. Fills the
     * label (the table's comment), type DATA, the dates (properties, else the script's time), the record
     * length (sum of the column lengths) and the record counts (its rows).
     */
    public IDataSet OpenDataSet(int flags, String dataset, String options, String[] passwords,
            StringHolder label, StringHolder type, DateTimeHolder created, DateTimeHolder modified,
            IntHolder recordLength, StringHolder compressionRoutine, IntHolder bookmarkLength,
            IntHolder logicalRecordCount, IntHolder physicalRecordCount, IntHolder attributes)
            throws InvalidPassword, GenericError, NoMember {
        try {
            String table = table(dataset);
            if (table == null) {
                throw new NoMember("ERROR: File " + name + "." + dataset.toUpperCase(Locale.ROOT) + ".DATA does not exist.");
            }
            String fault = passwordFault(table, passwords.length > 0 && passwords[0] != null ? passwords[0] : "");
            if (fault != null) {
                throw new InvalidPassword(fault);
            }
            String schema;
            try (PreparedStatement q = service.database().prepareStatement("SELECT TABLE_SCHEMA, REMARKS"
                    + " FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_SCHEMA) = ? AND TABLE_NAME = ?")) {
                q.setString(1, name);
                q.setString(2, table);
                try (ResultSet r = q.executeQuery()) {
                    r.next();
                    schema = r.getString(1);
                    label.value = r.getString(2) == null ? "" : r.getString(2);
                }
            }
            DataSet opened = new DataSet(service, this, schema, table);
            try (Statement s = service.database().createStatement();
                    ResultSet r = s.executeQuery("SELECT COUNT(*) FROM " + quote(schema) + "." + quote(table))) {
                r.next();
                logicalRecordCount.value = r.getInt(1);
            }
            type.value = "DATA";
            created.value = time(table, "created");
            modified.value = time(table, "modified");
            recordLength.value = opened.recordLength();
            compressionRoutine.value = "";
            bookmarkLength.value = 8;
            physicalRecordCount.value = logicalRecordCount.value;
            attributes.value = 0;
            service.openCount().incrementAndGet();
            return opened;
        } catch (SQLException e) {
            throw new GenericError(e.getMessage());
        }
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
