// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.user;

import com.sas.services.ServiceException;
import java.rmi.RemoteException;

public interface UserServiceInterface {
    UserContextInterface newUser(String user, String password, String domain)
            throws ServiceException, RemoteException;
}
