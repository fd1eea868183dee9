// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information;

import com.sas.services.ServiceException;
import com.sas.services.user.UserContextInterface;
import java.rmi.RemoteException;
import java.util.List;

public interface InformationServiceInterface {
    void connect(UserContextInterface user, RepositoryDef repository) throws ServiceException, RemoteException;

    List search(UserContextInterface user, FilterInterface filter) throws ServiceException, RemoteException;
}
