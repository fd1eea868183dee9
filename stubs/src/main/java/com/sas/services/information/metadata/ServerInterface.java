// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information.metadata;

import java.rmi.RemoteException;
import java.util.List;

public interface ServerInterface {
    /** The authentication domains of the server's connections. */
    List getDomains() throws RemoteException;
}
