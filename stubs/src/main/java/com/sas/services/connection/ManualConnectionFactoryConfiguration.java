// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

import java.util.List;

public class ManualConnectionFactoryConfiguration implements ConnectionFactoryConfiguration {
    private final Server server;

    public ManualConnectionFactoryConfiguration(Server server) {
        this.server = server;
    }

    public List<Server> getServers() {
        return List.of(server);
    }
}
