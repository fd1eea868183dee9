// Stand-in server side: a dataset opened through a library: its column definitions from H2's metadata and
// the library's formats.
package com.sas.standin;

import com.sas.iom.SAS.IDataSet;
import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.OctetSeqHolder;
import com.sas.iom.SASIOMDefs.ShortSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.omg.CORBA.IntHolder;

class DataSet extends ServerObject implements IDataSet {
    private final DataService service;
    private final Library library;
    private final String table;
    private final List<String> names = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private final List<Integer> lengths = new ArrayList<>();
    private boolean closed;

    /** Reads the columns: type 1 numeric (length 8), 2 character (its length); label the comment. */
    DataSet(DataService service, Library library, String schema, String table) throws SQLException {
        this.service = service;
        this.library = library;
        this.table = table;
        try (PreparedStatement q = service.database().prepareStatement("SELECT COLUMN_NAME, DATA_TYPE,"
                + " CHARACTER_MAXIMUM_LENGTH, REMARKS FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
            q.setString(1, schema);
            q.setString(2, table);
            try (ResultSet r = q.executeQuery()) {
                while (r.next()) {
                    boolean character = r.getString(2).toUpperCase(java.util.Locale.ROOT).startsWith("CHAR");
                    names.add(r.getString(1));
                    types.add(character ? 2 : 1);
                    // Every column that is not character gets length 8 whatever its H2 type, so
                    // numeric columns are never reported with a shorter SAS length.
                    lengths.add(character ? r.getInt(3) : 8);
                    labels.add(r.getString(4) == null ? "" : r.getString(4));
                }
            }
        }
    }

    int recordLength() {
        return lengths.stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Fills every holder (the mask is not looked at): formats and informats as name, width, decimals and
     * the name's length; not sorted. Fails while FMTERR is in force and a format is not the library's.
     */
    public void GetColumnDefs(boolean[] fieldInclusionMask, IntHolder count, StringSeqHolder names,
            LongSeqHolder types, LongSeqHolder lengths, StringSeqHolder descriptions,
            StringSeqHolder formatNames, ShortSeqHolder formatWidths, ShortSeqHolder formatDecimals,
            ShortSeqHolder formatLengths, StringSeqHolder informatNames, ShortSeqHolder informatWidths,
            ShortSeqHolder informatDecimals, OctetSeqHolder sortedBy) throws GenericError {
        if (closed) {
            throw new GenericError("ERROR: The dataset is closed.");
        }
        String fault = library.formatFault(table);
        if (fault != null) {
            throw new GenericError(fault);
        }
        int n = this.names.size();
        count.value = n;
        names.value = this.names.toArray(new String[0]);
        types.value = this.types.stream().mapToInt(Integer::intValue).toArray();
        lengths.value = this.lengths.stream().mapToInt(Integer::intValue).toArray();
        descriptions.value = labels.toArray(new String[0]);
        formatNames.value = new String[n];
        formatWidths.value = new short[n];
        formatDecimals.value = new short[n];
        formatLengths.value = new short[n];
        informatNames.value = new String[n];
        informatWidths.value = new short[n];
        informatDecimals.value = new short[n];
        sortedBy.value = new byte[n];
        for (int i = 0; i < n; i++) {
            // Formats and informats come only from the library's properties; a column with none
            // there gets the name "" with width and decimals 0.
            String[] format = Library.parse(library.format(table, this.names.get(i)));
            formatNames.value[i] = format[0];
            formatWidths.value[i] = Short.parseShort(format[1]);
            formatDecimals.value[i] = Short.parseShort(format[2]);
            formatLengths.value[i] = (short) format[0].length();
            String[] informat = Library.parse(library.informat(table, this.names.get(i)));
            informatNames.value[i] = informat[0];
            informatWidths.value[i] = Short.parseShort(informat[1]);
            informatDecimals.value[i] = Short.parseShort(informat[2]);
        }
    }

    public void Close() {
        if (!closed) {
            closed = true;
            service.openCount().decrementAndGet();
        }
    }
}
