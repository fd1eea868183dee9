// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

import com.sas.standin.ConnectionFactory;

public class ConnectionFactoryManager {
    public static ConnectionFactoryInterface getConnectionFactory(ConnectionFactoryConfiguration config)
            throws ConnectionFactoryException {
        return new ConnectionFactory(config.getServers().get(0));
    }

    public ConnectionFactoryInterface getFactory(ConnectionFactoryConfiguration config)
            throws ConnectionFactoryException {
        return getConnectionFactory(config);
    }

    /** The java.util.logging logger that a factory of this configuration logs to. */
    public String getFactoryLoggerName(ConnectionFactoryConfiguration config) throws ConnectionFactoryException {
        Server server = config.getServers().get(0);
        return "com.sas.services.connection." + server.getHost() + "." + server.getPort();
    }
}
