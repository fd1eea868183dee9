// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

public class FatalConnectionFactoryException extends ConnectionFactoryException {
    private static final long serialVersionUID = 1L;
}
