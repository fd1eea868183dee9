// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

public final class IWorkspaceHelper {
    private IWorkspaceHelper() {
    }

    /** Returns the object as IWorkspace, or null when it is not one. */
    public static IWorkspace narrow(org.omg.CORBA.Object obj) {
        return obj instanceof IWorkspace ? (IWorkspace) obj : null;
    }
}
