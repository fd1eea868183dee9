// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

import com.sas.iom.SASIOMDefs.GenericError;

public interface IFileref extends org.omg.CORBA.Object {
    IBinaryStream OpenBinaryStream(StreamOpenMode mode) throws GenericError;

    ITextStream OpenTextStream(StreamOpenMode mode, int truncationLength) throws GenericError;
}
