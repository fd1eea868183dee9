// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection.platform;

import com.sas.services.connection.ConnectionFactoryConfiguration;
import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.Server;
import com.sas.services.information.metadata.LogicalServerInterface;
import java.util.ArrayList;
import java.util.List;

public class PlatformConnectionFactoryConfiguration implements ConnectionFactoryConfiguration {
    private final LogicalServerInterface logicalServer;

    public PlatformConnectionFactoryConfiguration(LogicalServerInterface logicalServer) {
        this.logicalServer = logicalServer;
    }

    public List<Server> getServers() throws ConnectionFactoryException {
        try {
            List<Server> servers = new ArrayList<>();
            for (Object server : logicalServer.getServers()) {
                servers.add((Server) server);
            }
            return servers;
        } catch (java.rmi.RemoteException e) {
            throw new ConnectionFactoryException(e.getMessage(), e);
        }
    }
}
