// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.publish;

import com.sas.standin.PackageEntry;
import java.sql.ResultSet;

public class RemoteResultSet {
    /** The rows of a dataset that a stored process run put in its package, as a CachedRowSet. */
    public static ResultSet getResultSet(DatasetEntryInterface entry) {
        return ((PackageEntry.Dataset) entry).rows();
    }
}
