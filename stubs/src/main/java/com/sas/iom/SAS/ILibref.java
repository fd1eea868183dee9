// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

import com.sas.iom.SAS.ILibrefPackage.NoMember;
import com.sas.iom.SASIOMDefs.DateTimeHolder;
import com.sas.iom.SASIOMDefs.GenericError;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

public interface ILibref extends org.omg.CORBA.Object {
    IDataSet OpenDataSet(int flags, String name, String options, String[] passwords,
            StringHolder label, StringHolder type, DateTimeHolder created, DateTimeHolder modified,
            IntHolder recordLength, StringHolder compressionRoutine, IntHolder bookmarkLength,
            IntHolder logicalRecordCount, IntHolder physicalRecordCount, IntHolder attributes)
            throws InvalidPassword, GenericError, NoMember;
}
