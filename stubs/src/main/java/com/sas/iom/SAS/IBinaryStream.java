// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.iom.SASIOMDefs.OctetSeqHolder;

public interface IBinaryStream extends org.omg.CORBA.Object {
    void Read(int numBytes, OctetSeqHolder data) throws GenericError;

    void Write(byte[] data) throws GenericError;

    void Close() throws GenericError;
}
