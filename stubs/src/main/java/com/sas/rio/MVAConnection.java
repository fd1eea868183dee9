// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.rio;

import com.sas.iom.SAS.IDataService;
import com.sas.standin.DataService;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/** A JDBC connection to a workspace's data: statements run in that workspace's database. */
public class MVAConnection {
    private final DataService dataService;

    /** The properties are not looked at. */
    public MVAConnection(IDataService dataService, Properties props) throws SQLException {
        if (!(dataService instanceof DataService)) {
            throw new SQLException("No stand-in workspace's data service: " + dataService);
        }
        this.dataService = (DataService) dataService;
    }

    public MVAStatement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public MVAStatement createStatement(int type, int concurrency) throws SQLException {
        return new MVAStatement(dataService, dataService.database().createStatement(type, concurrency));
    }
}
