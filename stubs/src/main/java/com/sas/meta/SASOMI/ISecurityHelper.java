// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.meta.SASOMI;

public final class ISecurityHelper {
    private ISecurityHelper() {
    }

    /** Returns the object as ISecurity, or null when it is not one. */
    public static ISecurity narrow(org.omg.CORBA.Object obj) {
        return obj instanceof ISecurity ? (ISecurity) obj : null;
    }
}
