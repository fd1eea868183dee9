// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
