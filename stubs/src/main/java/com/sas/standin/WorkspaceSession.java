// Stand-in server side: a session on a workspace server.
package com.sas.standin;

import com.sas.iom.SAS.IDataService;
import com.sas.iom.SAS.IFileService;
import com.sas.iom.SAS.ILanguageService;
import com.sas.iom.SAS.IOptionService;
import com.sas.iom.SAS.IUtilities;
import com.sas.iom.SAS.IWorkspace;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A workspace session: its services and its options (FMTERR starts as FMTERR). */
public class WorkspaceSession extends ServerObject implements IWorkspace {
    private final Map<String, String> options = new HashMap<>(Map.of("FMTERR", "FMTERR"));
    private final LanguageService language = new LanguageService();
    private final FileService files = new FileService();
    private final Utilities utilities = new Utilities();
    private DataService data;

    public ILanguageService LanguageService() {
        return language;
    }

    public IFileService FileService() {
        return files;
    }

    public synchronized IDataService DataService() {
        if (data == null) {
            data = new DataService(this);
        }
        return data;
    }

    public IUtilities Utilities() {
        return utilities;
    }

    /** The option's value, or null for an option that the session doesn't have. */
    public synchronized String getOption(String name) {
        return options.get(name.toUpperCase(Locale.ROOT));
    }

    synchronized boolean hasOption(String name) {
        return options.containsKey(name.toUpperCase(Locale.ROOT));
    }

    synchronized void setOption(String name, String value) {
        options.put(name.toUpperCase(Locale.ROOT), value);
    }

    private class Utilities extends ServerObject implements IUtilities {
        private final OptionService optionService = new OptionService(WorkspaceSession.this);

        public IOptionService OptionService() {
            return optionService;
        }
    }
}
