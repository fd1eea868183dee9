// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

public class ConnectionFactoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionFactoryException() {
    }

    public ConnectionFactoryException(String message) {
        super(message);
    }

    public ConnectionFactoryException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
