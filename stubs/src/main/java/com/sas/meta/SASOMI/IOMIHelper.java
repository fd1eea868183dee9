// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.meta.SASOMI;

public final class IOMIHelper {
    private IOMIHelper() {
    }

    /** Returns the object as IOMI, or null when it is not one. */
    public static IOMI narrow(org.omg.CORBA.Object obj) {
        return obj instanceof IOMI ? (IOMI) obj : null;
    }
}
