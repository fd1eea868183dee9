// Stand-in server side: a workspace session's option service, over the session's options.
package com.sas.standin;

import com.sas.iom.SAS.IOptionService;
import com.sas.iom.SAS.IOptionServicePackage.DataTypeSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.GetErrorSeqHolder;
import com.sas.iom.SAS.IOptionServicePackage.SetErrorSeqHolder;
import com.sas.iom.SASIOMDefs.BooleanSeqHolder;
import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.iom.SASIOMDefs.LongSeqHolder;
import com.sas.iom.SASIOMDefs.StringSeqHolder;
import java.util.Arrays;

/** Every option here holds a string (data type 0), is portable and may be set at any time. */
public class OptionService extends ServerObject implements IOptionService {
    private final WorkspaceSession session;

    OptionService(WorkspaceSession session) {
        this.session = session;
    }

    public void GetOptions(String[] names, DataTypeSeqHolder types, BooleanSeqHolder isPortable,
            BooleanSeqHolder isStartupOnly, StringSeqHolder values, LongSeqHolder errorIndices,
            GetErrorSeqHolder errorCodes, StringSeqHolder errorMessages) throws GenericError {
        synchronized (session) {
            check(names);
            String[] found = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                found[i] = session.getOption(names[i]);
            }
            boolean[] portable = new boolean[names.length];
            Arrays.fill(portable, true);
            types.value = new int[names.length];
            isPortable.value = portable;
            isStartupOnly.value = new boolean[names.length];
            values.value = found;
            errorIndices.value = new int[0];
            errorCodes.value = new int[0];
            errorMessages.value = new String[0];
        }
    }

    public void SetOptions(String[] names, String[] values, LongSeqHolder errorIndices,
            SetErrorSeqHolder errorCodes, StringSeqHolder errorMessages) throws GenericError {
        synchronized (session) {
            check(names);
            if (values.length != names.length) {
                throw new GenericError("SetOptions got " + names.length + " names and " + values.length + " values.");
            }
            for (int i = 0; i < names.length; i++) {
                session.setOption(names[i], values[i]);
            }
            errorIndices.value = new int[0];
            errorCodes.value = new int[0];
            errorMessages.value = new String[0];
        }
    }

    private void check(String[] names) throws GenericError {
        for (String name : names) {
            if (!session.hasOption(name)) {
                throw new GenericError("The option " + name + " is not known.");
            }
        }
    }
}
