// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.meta.SASOMI;

import com.sas.iom.SASIOMDefs.GenericError;
import org.omg.CORBA.StringHolder;

public interface ISecurity extends org.omg.CORBA.Object {
    void GetIdentity(String context, StringHolder identity) throws GenericError;
}
