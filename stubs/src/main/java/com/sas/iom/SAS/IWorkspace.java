// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS;

public interface IWorkspace extends org.omg.CORBA.Object {
    ILanguageService LanguageService();

    IFileService FileService();

    IDataService DataService();

    IUtilities Utilities();
}
