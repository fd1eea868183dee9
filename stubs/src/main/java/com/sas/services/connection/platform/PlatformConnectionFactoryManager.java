// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection.platform;

import com.sas.services.connection.ConnectionFactoryException;
import com.sas.standin.ConnectionFactory;

public class PlatformConnectionFactoryManager {
    public static PlatformConnectionFactoryInterface getPlatformConnectionFactory(
            PlatformConnectionFactoryConfiguration config) throws ConnectionFactoryException {
        return new ConnectionFactory(config.getServers().get(0));
    }
}
