// Stand-in server side: a session on a workspace server.
package com.sas.standin;

import com.sas.iom.SAS.IDataService;
import com.sas.iom.SAS.IFileService;
import com.sas.iom.SAS.ILanguageService;
import com.sas.iom.SAS.IUtilities;
import com.sas.iom.SAS.IWorkspace;

public class WorkspaceSession extends ServerObject implements IWorkspace {
    public ILanguageService LanguageService() {
        throw new UnsupportedOperationException("TODO");
    }

    public IFileService FileService() {
        throw new UnsupportedOperationException("TODO");
    }

    public IDataService DataService() {
        throw new UnsupportedOperationException("TODO");
    }

    public IUtilities Utilities() {
        throw new UnsupportedOperationException("TODO");
    }
}
