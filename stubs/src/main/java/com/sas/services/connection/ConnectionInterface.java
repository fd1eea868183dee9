// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

public interface ConnectionInterface {
    org.omg.CORBA.Object getObject() throws ConnectionFactoryException;

    void close();
}
