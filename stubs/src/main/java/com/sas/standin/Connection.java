// Stand-in server side: one connection to a stand-in server, holding that server's session object.
package com.sas.standin;

import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.ConnectionInterface;

public class Connection implements ConnectionInterface {
    private final ServerObject object;
    private boolean closed;

    Connection(ServerObject object) {
        this.object = object;
    }

    public synchronized org.omg.CORBA.Object getObject() throws ConnectionFactoryException {
        if (closed) {
            throw new ConnectionFactoryException("The connection is closed.");
        }
        return object;
    }

    public synchronized void close() {
        closed = true;
    }
}
