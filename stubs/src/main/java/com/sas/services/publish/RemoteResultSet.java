// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.publish;

import java.sql.ResultSet;

public class RemoteResultSet {
    public static ResultSet getResultSet(DatasetEntryInterface entry) {
        throw new UnsupportedOperationException("TODO");
    }
}
