// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.discovery;

import com.sas.services.ServiceException;
import java.rmi.RemoteException;

public interface DiscoveryServiceInterface {
    /** Returns the started service that implements every interface the template asks for. */
    Object findService(ServiceTemplate template) throws ServiceException, RemoteException;
}
