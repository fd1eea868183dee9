// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.storedprocess;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ExecutionStatusListenerInterface extends Remote {
    /** Called on each change of the execution's status (1 started, 3 completed, 4 failed, 5 destroyed). */
    void executionStatusChanged(ExecutionInterface execution) throws RemoteException;
}
