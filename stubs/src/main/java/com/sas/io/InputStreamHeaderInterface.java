// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.io;

import java.rmi.RemoteException;

public interface InputStreamHeaderInterface {
    String getContentType() throws RemoteException;

    String getCharacterEncoding() throws RemoteException;
}
