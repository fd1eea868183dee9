// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.storedprocess;

import com.sas.io.InputStreamHeaderInterface;
import com.sas.services.TransportException;
import com.sas.services.publish.ResultPackageInterface;
import java.io.InputStream;
import java.rmi.RemoteException;

public interface ExecutionInterface {
    int getStatus() throws RemoteException;

    /** Waits for the run to end; returns its status. */
    int waitForCompletion() throws RemoteException, InterruptedException;

    /** Waits at most that long; returns the status, 1 while the run still goes on. */
    int waitForCompletion(long milliseconds) throws RemoteException, InterruptedException;

    String readSASLog(int start, int count) throws RemoteException;

    InputStreamHeaderInterface getInputStreamHeader(String stream) throws RemoteException;

    InputStream getInputStream(String stream) throws RemoteException;

    ResultPackageInterface getResultPackage() throws RemoteException, TransportException;

    ExecutionException[] getExceptions() throws RemoteException;

    void destroy() throws RemoteException;
}
