// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.security.login;

public class BadHostException extends javax.security.auth.login.LoginException {
    private static final long serialVersionUID = 1L;

    public BadHostException(String message) {
        super(message);
    }
}
