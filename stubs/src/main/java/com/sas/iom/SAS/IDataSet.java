// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.OctetSeqHolder;
import com.sas.iom.SASIOMDefs.ShortSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;
import org.omg.CORBA.IntHolder;

public interface IDataSet extends org.omg.CORBA.Object {
    void GetColumnDefs(boolean[] fieldInclusionMask, IntHolder count, StringSeqHolder names,
            LongSeqHolder types, LongSeqHolder lengths, StringSeqHolder descriptions,
            StringSeqHolder formatNames, ShortSeqHolder formatWidths, ShortSeqHolder formatDecimals,
            ShortSeqHolder formatLengths, StringSeqHolder informatNames, ShortSeqHolder informatWidths,
            ShortSeqHolder informatDecimals, OctetSeqHolder sortedBy) throws GenericError;

    void Close() throws GenericError;
}
