// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

public class InvalidCredentialsException extends LoginException {
    private static final long serialVersionUID = 1L;

    public InvalidCredentialsException(String message) {
        super(message);
    }
}
