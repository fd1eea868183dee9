// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.publish;

import java.rmi.RemoteException;

public interface TextFileEntryInterface extends EntryInterface {
    String getMIMEType() throws RemoteException;
}
