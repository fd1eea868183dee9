// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.session;

import com.sas.services.ServiceException;
import com.sas.services.user.UserContextInterface;
import java.rmi.RemoteException;

public interface SessionContextInterface {
    Object lock(String owner) throws ServiceException, RemoteException;

    void unlock(Object lock) throws ServiceException, RemoteException;

    void destroy() throws ServiceException, RemoteException;

    UserContextInterface getUserContext() throws RemoteException;
}
