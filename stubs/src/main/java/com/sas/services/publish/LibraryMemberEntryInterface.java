// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.publish;

import java.rmi.RemoteException;

public interface LibraryMemberEntryInterface extends EntryInterface {
    /** 5: an SQL view. */
    int getLibraryMemberType() throws RemoteException;

    String getLibraryName() throws RemoteException;

    String getMemberName() throws RemoteException;
}
