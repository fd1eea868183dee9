// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

import com.sas.iom.SAS.IDataServicePackage.NoLibrary;
import com.sas.iom.SASIOMDefs.GenericError;

public interface IDataService extends org.omg.CORBA.Object {
    ILibref UseLibref(String name) throws LNameNoAssign, NoLibrary, GenericError;
}
