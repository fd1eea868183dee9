// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.rio;

import com.sas.iom.SAS.IDataService;
import java.sql.SQLException;
import java.util.Properties;

public class MVAConnection {
    public MVAConnection(IDataService dataService, Properties props) throws SQLException {
    }

    public MVAStatement createStatement() throws SQLException {
        throw new UnsupportedOperationException("TODO");
    }

    public MVAStatement createStatement(int type, int concurrency) throws SQLException {
        throw new UnsupportedOperationException("TODO");
    }
}
