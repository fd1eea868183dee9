// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.rio;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MVAStatement {
    public void setMaxRows(int max) throws SQLException {
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        throw new UnsupportedOperationException("TODO");
    }

    public int executeUpdate(String sql) throws SQLException {
        throw new UnsupportedOperationException("TODO");
    }
}
