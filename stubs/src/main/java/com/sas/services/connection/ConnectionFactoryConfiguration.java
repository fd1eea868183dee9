// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

import java.util.List;

public interface ConnectionFactoryConfiguration {
    /** The servers that a factory of this configuration connects to; the first one is used. */
    List<Server> getServers() throws ConnectionFactoryException;
}
