// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

public class InvalidPassword extends org.omg.CORBA.UserException {
    private static final long serialVersionUID = 1L;

    public InvalidPassword(String message) {
        super(message);
    }
}
