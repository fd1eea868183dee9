// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.storedprocess;

import com.sas.entities.AttributeSetException;
import com.sas.services.information.metadata.LogicalServerInterface;
import java.rmi.RemoteException;
import java.util.Map;

/** A stored process ready to run, with its parameters. */
public interface StoredProcessInterface {
    void setParameterValue(String name, String value) throws AttributeSetException, RemoteException;

    void setParameterValues(Map values) throws AttributeSetException, RemoteException;

    LogicalServerInterface getServer() throws RemoteException;

    /** 16: streamed to _WEBOUT; 2: a result package. */
    int getResultType() throws RemoteException;

    ExecutionInterface execute(boolean wait, ExecutionStatusListenerInterface listener, boolean inheritStreams,
            Map streams) throws ExecutionException, RemoteException;
}
