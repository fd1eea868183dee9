// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

public final class IFileInfoHelper {
    private IFileInfoHelper() {
    }

    /** Returns the object as IFileInfo, or null when it is not one. */
    public static IFileInfo narrow(org.omg.CORBA.Object obj) {
        return obj instanceof IFileInfo ? (IFileInfo) obj : null;
    }
}
