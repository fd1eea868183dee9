/*
 * Exercises DataConnection against the jmptest library: queries with labels, formats and a row
 * cap, updates, read passwords, dataset metadata, and failures for a missing library or dataset.
 * The server tree is copied once for the class. Each test then connects its own WorkspaceServer,
 * builds a DataConnection on that workspace with empty properties, and looks up the jmptest
 * libref, which the getDatasetMetadata calls need. The AfterEach disconnects that server. Two
 * helpers support the checks: column1 collects the first column of a result set, and fmterr reads
 * the server's current FMTERR option.
 */
package com.calmetix.sas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sas.iom.SAS.ILibref;
import com.sas.iom.SAS.ILibrefPackage.NoMember;
import com.sas.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.sas.iom.SAS.InvalidPassword;
import com.sas.iom.SAS.LNameNoAssign;
import com.sas.iom.SASIOMDefs.BooleanSeqHolder;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;
import com.sas.rio.MVAResultSet;
import com.sas.rio.MVAResultSetMetaData;
import com.sas.standin.DataService;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataConnectionTest {
    private WorkspaceServer ws;
    private DataConnection dc;
    private ILibref jmptest;

    @BeforeAll
    static void machine() {
        // Runs once for the whole class, so every test shares one copied tree; only the workspace
        // is renewed per test.
        StandinRoot.fresh();
    }

    /** A new workspace each test: its database is loaded afresh. */
    @BeforeEach
    void connect() throws Exception {
        ws = WorkspaceServer.ConnectByServer("devserver.example", 8591, "sasdemo", "<password>");
        dc = new DataConnection(ws.getIWorkspace(), new Properties());
        // The libref is taken from the same workspace as the DataConnection, so metadata lookups
        // and queries see one database.
        jmptest = ws.getIWorkspace().DataService().UseLibref("jmptest");
    }

    @AfterEach
    void disconnect() {
        ws.Disconnect();
    }

    /**
     * Drains the cursor with next until it returns false, reading column 1 because JDBC columns
     * are 1-based; the result set is left past its last row, so it cannot be read again.
     */
    private static List<String> column1(ResultSet rs) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(1));
        }
        return values;
    }

    /**
     * Asks the option service for FMTERR alone; the signature requires a holder for each kind of
     * output, but only the values holder is read, and its first entry belongs to the single
     * requested name.
     */
    private String fmterr() throws Exception {
        StringSeqHolder values = new StringSeqHolder();
        ws.getIWorkspace().Utilities().OptionService().GetOptions(new String[] {"FMTERR"}, new DataTypeSeqHolder(),
                new BooleanSeqHolder(), new BooleanSeqHolder(), values, new LongSeqHolder(), new GetErrorSeqHolder(),
                new StringSeqHolder());
        return values.value[0];
    }

    @Test
    void queryGivesRowsWithLabelsAndFormatsAndMaxRowsBoundsThem() throws Exception {
        // Column names match regardless of case: the query orders by mathsat while the column is
        // MathSAT, and the expected names follow ascending math scores.
        MVAResultSet rs = dc.executeQuery("SELECT * FROM jmptest.grades_pw_none ORDER BY mathsat");
        MVAResultSetMetaData md = (MVAResultSetMetaData) rs.getMetaData();
        // Index 3 is HomeState and index 4 is MathSAT in the six-column table.
        assertEquals(6, md.getColumnCount());
        assertEquals("HomeState", md.getColumnName(3));
        assertEquals("Home state", md.getColumnLabel(3));
        assertEquals(Types.CHAR, md.getColumnType(3));
        assertEquals("$CHAR2.", md.getColumnFormatName(3));
        assertEquals("MathSAT", md.getColumnName(4));
        assertEquals("Math SAT score", md.getColumnLabel(4));
        assertEquals("BEST4.", md.getColumnFormatName(4));
        // A numeric column reports its Java class as Double, while its format name keeps the
        // trailing period, as in BEST4.
        assertEquals("java.lang.Double", md.getColumnClassName(4));
        assertEquals(List.of("Dmitri", "Brent", "Alice", "Carmen"), column1(rs));

        // With a cap of 2, only the first two rows of the same ordering come back: Dmitri and
        // Brent.
        assertEquals(List.of("Dmitri", "Brent"), column1(dc.executeQuery("SELECT * FROM jmptest.grades_pw_none ORDER BY MathSAT", 2)));
        // Computed columns have no label of their own nor a format.
        MVAResultSetMetaData computed = (MVAResultSetMetaData) dc.executeQuery("SELECT COUNT(*) AS N FROM jmptest.join_table").getMetaData();
        // A computed COUNT column gets the lower-cased alias as its label and an empty format
        // name, not null.
        assertEquals("n", computed.getColumnLabel(1));
        assertEquals("", computed.getColumnFormatName(1));
    }

    @Test
    void undefinedFormatIsReadUnderNofmterrAndFmterrComesBack() throws Exception {
        // The dataset's second column has the format $LETTER, which the server does not define,
        // yet the query still returns rows. FMTERR reading back on afterwards shows that the query
        // turned it off only for its own duration.
        assertEquals(List.of("Alice", "Brent"), column1(dc.executeQuery("SELECT * FROM jmptest.grades_fmterr ORDER BY Name")));
        assertEquals("FMTERR", fmterr());

        DatasetMetadata meta = dc.getDatasetMetadata(jmptest, "grades_fmterr", null);
        // The first column has no format and shows as an empty string; getDatasetMetadata must
        // also restore FMTERR, as the next line checks.
        assertArrayEquals(new String[] {"", "$LETTER"}, meta.getFormatNames());
        assertEquals("FMTERR", fmterr());
    }

    @Test
    void updateReturnsItsCountAndTheNextQuerySeesIt() throws Exception {
        // The update count is the number of rows with HomeState NC, here 2; the follow-up query,
        // with a differently cased table name, finds exactly those two rows at 800.
        assertEquals(2, dc.executeUpdate("UPDATE jmptest.grades_pw_none SET MathSAT = 800 WHERE HomeState = 'NC'"));
        assertEquals(List.of("Alice", "Dmitri"),
                column1(dc.executeQuery("SELECT Name FROM jmptest.GRADES_PW_NONE WHERE mathsat = 800 ORDER BY Name")));
    }

    @Test
    void readPasswordGuardsQueriesAndMetadata() throws Exception {
        // The read password goes into the query as a pw= dataset option on the table.
        assertEquals(List.of("Elena", "Farid", "Grace"),
                column1(dc.executeQuery("SELECT Name FROM jmptest.grades_pw_read(pw=secret) ORDER BY Name")));
        // Through SQL, a missing password, a wrong password and an unguarded DELETE all surface as
        // SQLException.
        assertThrows(SQLException.class, () -> dc.executeQuery("SELECT * FROM jmptest.grades_pw_read"));
        assertThrows(SQLException.class, () -> dc.executeQuery("SELECT * FROM jmptest.grades_pw_read (pw=wrong)"));
        assertThrows(SQLException.class, () -> dc.executeUpdate("DELETE FROM jmptest.grades_pw_read"));

        // getDatasetMetadata passes InvalidPassword through unwrapped, both for a null password
        // and for a wrong one.
        assertThrows(InvalidPassword.class, () -> dc.getDatasetMetadata(jmptest, "grades_pw_read", null));
        assertThrows(InvalidPassword.class, () -> dc.getDatasetMetadata(jmptest, "grades_pw_read", "wrong"));
        assertEquals(3, dc.getDatasetMetadata(jmptest, "grades_pw_read", "secret").getRecordCount());
        // A dataset without a password opens whatever is given.
        assertEquals(4, dc.getDatasetMetadata(jmptest, "grades_pw_none", "anything").getRecordCount());
    }

    @Test
    void datasetMetadataHoldsAttributesAndColumnsAndTheDatasetIsClosed() throws Exception {
        // The dataset name is matched regardless of case, and an empty password is accepted for an
        // unprotected dataset.
        DatasetMetadata meta = dc.getDatasetMetadata(jmptest, "Grades_PW_None", "");
        assertEquals("Student grades", meta.getLabel());
        assertEquals("DATA", meta.getDataSetType());
        assertEquals(Date.from(Instant.parse("2008-03-14T09:30:00Z")), meta.getCreated());
        assertEquals(Date.from(Instant.parse("2008-04-02T16:45:00Z")), meta.getModified());
        assertEquals(4, meta.getRecordCount());
        assertEquals(6, meta.getColumnCount());
        assertArrayEquals(new String[] {"Name", "Sex", "HomeState", "MathSAT", "VerbalSAT", "GPA"}, meta.getColumnNames());
        assertEquals("Grade point average", meta.getColumnDescs()[5]);
        // Type 2 marks the three character columns and type 1 the three numeric ones; the lengths
        // are 12, 1 and 2 characters, and 8 bytes for each numeric.
        assertArrayEquals(new int[] {2, 2, 2, 1, 1, 1}, meta.getColumnTypes());
        assertArrayEquals(new int[] {12, 1, 2, 8, 8, 8}, meta.getColumnLengths());
        // Index 5 is GPA, whose format splits into the name F, width 4 and 2 decimals.
        assertEquals("F", meta.getFormatNames()[5]);
        assertEquals(4, meta.getFormatWidths()[5]);
        assertEquals(2, meta.getFormatDecimals()[5]);
        assertEquals("BEST", meta.getInformatNames()[3]);
        // hasColumnName compares without regard to case.
        assertTrue(meta.hasColumnName("hOmEsTaTe"));
        assertFalse(meta.hasColumnName("BOOYAH"));
        // The cast reaches the open-dataset count; 0 shows that getDatasetMetadata closed every
        // dataset it opened.
        assertEquals(0, ((DataService) ws.getIWorkspace().DataService()).openDataSets());
    }

    @Test
    void missingLibraryAndDatasetFail() {
        // Each layer reports a missing name its own way: UseLibref throws LNameNoAssign,
        // getDatasetMetadata throws NoMember, and a query throws SQLException.
        assertThrows(LNameNoAssign.class, () -> ws.getIWorkspace().DataService().UseLibref("NOSUCHLIB"));
        assertThrows(NoMember.class, () -> dc.getDatasetMetadata(jmptest, "grades_pw_notreal", null));
        assertThrows(SQLException.class, () -> dc.executeQuery("SELECT * FROM jmptest.grades_pw_notreal"));
    }
}
