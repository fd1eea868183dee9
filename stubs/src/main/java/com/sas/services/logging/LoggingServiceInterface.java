// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.logging;

import java.rmi.RemoteException;

public interface LoggingServiceInterface {
    LoggerInterface getLogger(String name) throws RemoteException;
}
