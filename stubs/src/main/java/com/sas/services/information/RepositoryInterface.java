// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information;

import com.sas.services.ServiceException;
import java.rmi.RemoteException;
import java.util.List;

public interface RepositoryInterface {
    String getBase() throws RemoteException;

    String getISName() throws RemoteException;

    List search(FilterInterface filter) throws ServiceException, RemoteException;
}
