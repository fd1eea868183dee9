// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

import com.sas.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.SetErrorSeqHolder;
import com.sas.iom.SASIOMDefs.BooleanSeqHolder;
import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;

public interface IOptionService extends org.omg.CORBA.Object {
    void GetOptions(String[] names, DataTypeSeqHolder types, BooleanSeqHolder isPortable,
            BooleanSeqHolder isStartupOnly, StringSeqHolder values, LongSeqHolder errorIndices,
            GetErrorSeqHolder errorCodes, StringSeqHolder errorMessages) throws GenericError;

    void SetOptions(String[] names, String[] values, LongSeqHolder errorIndices,
            SetErrorSeqHolder errorCodes, StringSeqHolder errorMessages) throws GenericError;
}
