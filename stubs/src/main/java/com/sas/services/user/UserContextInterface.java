// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.user;

import com.sas.services.ServiceException;
import com.sas.services.information.RepositoryInterface;
import java.rmi.RemoteException;
import java.util.List;

public interface UserContextInterface {
    String getName() throws RemoteException;

    List getRepositories() throws RemoteException;

    RepositoryInterface getRepository(String alias) throws ServiceException, RemoteException;

    void removeRepository(RepositoryInterface repository) throws ServiceException, RemoteException;

    void addIdentity(SimpleUserIdentity identity) throws RemoteException;

    void removeIdentity(SimpleUserIdentity identity) throws RemoteException;
}
