// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.rio;

import java.sql.ResultSet;

public interface MVAResultSet extends ResultSet {
}
