// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information.metadata;

import java.rmi.RemoteException;
import java.util.List;

public interface LogicalServerInterface {
    String getName() throws RemoteException;

    /** The servers (ServerInterface) that make up this logical server. */
    List getServers() throws RemoteException;
}
