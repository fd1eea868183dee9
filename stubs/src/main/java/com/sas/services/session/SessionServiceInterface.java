// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.session;

import com.sas.services.ServiceException;
import com.sas.services.user.UserContextInterface;
import java.rmi.RemoteException;

public interface SessionServiceInterface {
    SessionContextInterface newSessionContext(UserContextInterface user) throws ServiceException, RemoteException;
}
