// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.rio;

import com.sas.standin.DataService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs SQL in the workspace's database, after the data service has taken dataset options off and checked
 * the datasets. Results hand on to the database's, with each column's label and format.
 */
public class MVAStatement {
    private final DataService dataService;
    private final Statement statement;

    /**
     * Unlike the library's MVAStatement, which implements the full java.sql.Statement interface,
     * this stub class implements no JDBC interface and offers only setMaxRows, executeQuery,
     * executeUpdate and close.
     */
    MVAStatement(DataService dataService, Statement statement) {
        this.dataService = dataService;
        this.statement = statement;
    }

    public void setMaxRows(int max) throws SQLException {
        statement.setMaxRows(max);
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        ResultSet rows = statement.executeQuery(dataService.prepare(sql));
        return (ResultSet) Proxy.newProxyInstance(MVAResultSet.class.getClassLoader(),
                new Class<?>[] {MVAResultSet.class}, (proxy, method, args) ->
                        method.getName().equals("getMetaData") && args == null ? metaData(rows.getMetaData())
                                : forward(rows, method, args));
    }

    public int executeUpdate(String sql) throws SQLException {
        return statement.executeUpdate(dataService.prepare(sql));
    }

    public void close() throws SQLException {
        statement.close();
    }

    /** Label: the column's comment, else the database's label (alias or name); format: NAMEw.d or "". */
    private MVAResultSetMetaData metaData(ResultSetMetaData columns) throws SQLException {
        int n = columns.getColumnCount();
        String[] labels = new String[n + 1];
        String[] formats = new String[n + 1];
        for (int i = 1; i <= n; i++) {
            String schema = columns.getSchemaName(i);
            String table = columns.getTableName(i);
            String label = dataService.columnLabel(schema, table, columns.getColumnName(i));
            labels[i] = label != null ? label : columns.getColumnLabel(i);
            formats[i] = dataService.columnFormat(schema, table, columns.getColumnName(i));
        }
        return (MVAResultSetMetaData) Proxy.newProxyInstance(MVAResultSetMetaData.class.getClassLoader(),
                new Class<?>[] {MVAResultSetMetaData.class}, (proxy, method, args) -> {
                    String[] own = method.getName().equals("getColumnLabel") ? labels
                            : method.getName().equals("getColumnFormatName") ? formats : null;
                    if (own == null) {
                        return forward(columns, method, args);
                    }
                    int column = (Integer) args[0];
                    if (column < 1 || column > n) {
                        throw new SQLException("No column " + column + " (1 to " + n + ").");
                    }
                    return own[column];
                });
    }

    private static Object forward(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
