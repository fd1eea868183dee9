// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.security.login;

public class ConnectRefusedException extends javax.security.auth.login.LoginException {
    private static final long serialVersionUID = 1L;

    public ConnectRefusedException(String message) {
        super(message);
    }
}
