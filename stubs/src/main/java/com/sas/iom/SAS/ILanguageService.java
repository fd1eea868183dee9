// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

import com.sas.iom.SASIOMDefs.GenericError;

public interface ILanguageService extends org.omg.CORBA.Object {
    void Reset() throws GenericError;

    void Async(boolean async);

    void InsertLineType(boolean insert);

    void ANSICarriageControl(boolean ansi);

    void Submit(String code) throws GenericError;

    String FlushLog(int maxLines) throws GenericError;

    String FlushList(int maxLines) throws GenericError;
}
