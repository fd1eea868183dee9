// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.storedprocess;

public class ExecutionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ExecutionException(String message) {
        super(message);
    }

    public ExecutionException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
