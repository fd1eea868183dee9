// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS.ILibrefPackage;

public class NoMember extends org.omg.CORBA.UserException {
    private static final long serialVersionUID = 1L;

    public NoMember(String message) {
        super(message);
    }
}
