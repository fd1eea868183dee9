// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.storedprocess.metadata;

import com.sas.services.ServiceException;
import com.sas.services.session.SessionContextInterface;
import java.rmi.RemoteException;

/** A stored process as the metadata describes it. */
public interface StoredProcessInterface {
    com.sas.services.storedprocess.StoredProcessInterface newServiceObject(SessionContextInterface session)
            throws ServiceException, RemoteException;
}
