// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.meta.SASOMI;

import com.sas.iom.SASIOMDefs.GenericError;
import org.omg.CORBA.StringHolder;

public interface IOMI extends org.omg.CORBA.Object {
    int GetRepositories(StringHolder repositories, int flags, String options) throws GenericError;

    int DoRequest(String inString, StringHolder outString) throws GenericError;
}
