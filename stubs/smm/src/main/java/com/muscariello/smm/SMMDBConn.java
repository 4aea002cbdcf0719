// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** One JDBC connection (a jdbc:sqlite: URL); the int argument is accepted and not used here. */
public class SMMDBConn {
    private final Connection connection;

    public SMMDBConn(String jdbcUrl, int mode) throws SMMException {
        try {
            connection = DriverManager.getConnection(jdbcUrl);
        } catch (SQLException e) {
            SMMException x = new SMMException("cannot open " + jdbcUrl + ": " + e.getMessage());
            x.initCause(e);
            throw x;
        }
    }

    Connection getConnection() {
        return connection;
    }
}
