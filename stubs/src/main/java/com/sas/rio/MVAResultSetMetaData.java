// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.rio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface MVAResultSetMetaData extends ResultSetMetaData {
    String getColumnFormatName(int column) throws SQLException;
}
