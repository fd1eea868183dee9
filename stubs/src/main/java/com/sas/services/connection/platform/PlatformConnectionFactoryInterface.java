// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection.platform;

import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.ConnectionFactoryInterface;
import com.sas.services.connection.ConnectionInterface;
import com.sas.services.user.UserContextInterface;

public interface PlatformConnectionFactoryInterface extends ConnectionFactoryInterface {
    /** Logs in with the credential that the user context holds for the server's domain. */
    ConnectionInterface getConnection(UserContextInterface user) throws ConnectionFactoryException;

    ConnectionInterface getConnection(String user, String password, String domain) throws ConnectionFactoryException;
}
