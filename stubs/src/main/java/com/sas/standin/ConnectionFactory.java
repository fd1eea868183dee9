// Stand-in server side: a connection factory for one server of the stand-in machine.
package com.sas.standin;

import com.sas.services.connection.ConnectionFactoryAdminInterface;
import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.ConnectionInterface;
import com.sas.services.connection.Server;
import com.sas.services.connection.platform.PlatformConnectionFactoryInterface;
import com.sas.services.security.login.PFSCredential;
import com.sas.services.user.UserContextInterface;
import java.util.ArrayList;
import java.util.List;

public class ConnectionFactory implements PlatformConnectionFactoryInterface, ConnectionFactoryAdminInterface {
    private final Server server;
    private final List<Connection> connections = new ArrayList<>();
    private boolean destroyed;

    public ConnectionFactory(Server server) {
        this.server = server;
    }

    public synchronized ConnectionInterface getConnection(String user, String password)
            throws ConnectionFactoryException {
        if (destroyed) {
            throw new ConnectionFactoryException("The connection factory has been destroyed.");
        }
        String kind = Machine.login(server.getHost(), server.getPort(), user, password);
        Connection cx = new Connection(Machine.open(kind, user));
        connections.add(cx);
        return cx;
    }

    /**
     * The domain is ignored in this stub, so only the user and password reach the login, unlike
     * the SAS connection factory, where the domain takes part in authentication.
     */
    public ConnectionInterface getConnection(String user, String password, String domain)
            throws ConnectionFactoryException {
        return getConnection(user, password);
    }

    public ConnectionInterface getConnection(UserContextInterface user) throws ConnectionFactoryException {
        String domain = domain();
        // Only this package's UserContext is accepted here; any other implementation of
        // UserContextInterface fails with a ClassCastException, whereas the SAS factory takes any
        // user context.
        PFSCredential credential = ((UserContext) user).getCredential(domain);
        if (credential == null) {
            throw new ConnectionFactoryException("The user context holds no credential for the domain " + domain + ".");
        }
        return getConnection(credential.getUserId(), credential.getPassword());
    }

    /** The authentication domain of the server, "" for a server that the metadata doesn't describe. */
    public String domain() {
        if (server instanceof MetadataObject m) {
            List domains = m.getDomains();
            return domains.isEmpty() ? "" : (String) domains.get(0);
        }
        return "";
    }

    public ConnectionFactoryAdminInterface getAdminInterface() {
        return this;
    }

    public synchronized void destroy() {
        for (Connection cx : connections) {
            cx.close();
        }
        destroyed = true;
    }
}
