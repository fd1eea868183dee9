// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

import com.sas.iom.SASIOMDefs.GenericError;
import org.omg.CORBA.StringHolder;

public interface IFileService extends org.omg.CORBA.Object {
    IFileref AssignFileref(String name, String engine, String physicalName, String options,
            StringHolder assignedName) throws GenericError;
}
