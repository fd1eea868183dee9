/*
 * Wraps one stored process, found by its metadata id, so callers can set parameters, run it, and
 * read back its log and result files. Create looks the object up and builds a service object.
 * BeginExecute starts a run and keeps the execution handle. EndExecute waits, collects exception
 * detail and the log, then writes results under the results folder, either as one stream file or
 * as the entries of a result package. Only Dispose clears the handle, and BeginExecute refuses
 * while it is set, so one instance runs once per Dispose. The result lists are appended to and
 * never cleared here.
 */
package com.calmetix.sas;

import com.sas.entities.AttributeSetException;
import com.sas.io.InputStreamHeaderInterface;
import com.sas.io.RemoteInputStream;
import com.sas.io.RemoteReader;
import com.sas.services.DefaultEntityKeyImpl;
import com.sas.services.TransportException;
import com.sas.services.connection.LoginException;
import com.sas.services.information.InformationServiceInterface;
import com.sas.services.information.metadata.ServerInterface;
import com.sas.services.logging.LoggerInterface;
import com.sas.services.publish.BinaryFileEntryInterface;
import com.sas.services.publish.DatasetEntryInterface;
import com.sas.services.publish.EntryInterface;
import com.sas.services.publish.HTMLEntryInterface;
import com.sas.services.publish.HTMLFileInterface;
import com.sas.services.publish.LibraryMemberEntryInterface;
import com.sas.services.publish.RemoteResultSet;
import com.sas.services.publish.ResultPackageInterface;
import com.sas.services.publish.TextFileEntryInterface;
import com.sas.services.storedprocess.ExecutionException;
import com.sas.services.storedprocess.ExecutionInterface;
import com.sas.services.storedprocess.ExecutionStatusListenerInterface;
import com.sas.services.storedprocess.StoredProcessInterface;
import com.sas.services.storedprocess.metadata.StoredProcessFilter;
import com.sas.services.user.SimpleUserIdentity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoredProcess {

    private String m_Id;
    private MetadataServer m_MetadataServer;

    private StoredProcessInterface m_STP;
    /**
     * Set by a successful BeginExecute and cleared only by Dispose. While it is non-null,
     * isExecuting reports true and BeginExecute throws.
     */
    private ExecutionInterface m_STPExec = null;
    private ExecutionStatusListenerInterface m_STPExecListener = null;
    /**
     * Held from setCredentials until the next BeginExecute. That call adds it to the user context
     * for one execution attempt and then always resets it to null.
     */
    private SimpleUserIdentity m_STPOverrideIdentity = null;

    /**
     * Saved by BeginExecute because EndExecute, which writes the results, does not take the folder
     * as an argument.
     */
    private String m_ResultsFolderName = "";
    /**
     * Holds the last status passed to OnStatusChanged, not the status returned by BeginExecute or
     * EndExecute.
     */
    private int m_ExecStatus = 0;
    /**
     * Stays empty until EndExecute reads the log. It is not reset by Dispose.
     */
    private String m_ExecLog = "";

    // Result files info:
    private ResultFile m_MainResultFile = null;
    private ArrayList m_CompanionFiles = new ArrayList(3);   //companion (aux) files
    /**
     * Parallel to m_DatasetResultSets: the name at index i belongs to the result set at index i,
     * because both are appended together for each dataset entry.
     */
    private ArrayList m_DatasetNames = new ArrayList(3);
    private ArrayList m_DatasetResultSets = new ArrayList(3);

    // For async execution:
    private int m_ProcessID = -1;
    /**
     * Forwarding in OnStatusChanged needs this flag and a positive m_ProcessID together.
     */
    private boolean m_FireStatusUpdates = false;


    /**
     * Searches through the information service, using the metadata server's user context, for an
     * object with this exact id. The service object is then built with the server's session
     * context. Zero matches and several matches both throw, so m_STP is always set on a
     * constructed instance.
     */
    private StoredProcess(String id, MetadataServer oms)
            throws Exception
    {

        // Required parameters:
        //  • id is the ID of a Stored Process object in the metadata repository.
        //  • oms must be a connected object.

        m_Id = id;
        m_MetadataServer = oms;

        InformationServiceInterface  is = ServiceDeployment.getInformationService();

            // Construct a Filter instance to search for the stored process object
            // by the object's identifier.
        StoredProcessFilter filter = new StoredProcessFilter("Id", 0, m_Id);
        filter.setOMRFlags(8192);   // Metadata filter flags


            // Search for the stored process object.
        List  results = is.search(m_MetadataServer.getUserContext(), filter);

        // One match is required. A count of zero, or more than one, falls through to the
        // exception.
        if (results.size() == 1) {
                // Only one was found as expected. Create a stored process smart object from it like so:
            com.sas.services.storedprocess.metadata.StoredProcessInterface smartObj =
                (com.sas.services.storedprocess.metadata.StoredProcessInterface)results.get(0);

                // Create a Service object for the stored process...
            m_STP = smartObj.newServiceObject(m_MetadataServer.getSessionContext());
        }
        else {
            throw new Exception("Stored process with ID \"" + m_Id + "\" was not found.");
        }
    }


    /**
     * Callers check MetadataServer.hasLogger() before calling this.
     */
    private LoggerInterface getLogger()  {return MetadataServer.getLogger(); }


    /**
     * Creates a stored process wrapper for the given metadata id.
     */
    public static StoredProcess Create(String id, MetadataServer oms)
        throws Exception
    {

        // Any lookup failure from the constructor propagates, so callers either get a usable
        // wrapper or an exception.
        return new StoredProcess(id, oms);
    }


    /**
     * Return the metadata id of the stored process that was given to Create().
     */
    public String getId()  {return m_Id;}



    /**
     * Hands the value straight to the service object. The result is always true, and failures
     * surface only as the declared exceptions.
     */
    public boolean setParameterValue(String paramName, String paramValue)
            throws AttributeSetException, RemoteException
    {
        m_STP.setParameterValue(paramName, paramValue);
        return true;
    }


    /**
     * Same pass-through as setParameterValue, for several parameters at once. It always returns
     * true.
     */
    public boolean setParameterValues(Map map)
            throws AttributeSetException, RemoteException
    {
        m_STP.setParameterValues(map);
        return true;
    }



    /**
     * The HashMap keyed by domain removes duplicates across servers. For example, two servers that
     * both list one domain yield a single entry. The returned order is the map's iteration order,
     * not the servers' order. An exception thrown before the result array is built leaves the
     * empty default.
     */
    public String[] getServerAuthDomains()
    {
        // Get all the unique login authentication domains associated with the
        // stored process's servers.

        HashMap uniqueDomains = new HashMap(7);
        String[] retval = new String[0];   // Default -- none.

        try {
            List servers = m_STP.getServer().getServers();
            for (int i=0; i < servers.size(); i++) {

                ServerInterface si = (ServerInterface)servers.get(i);
                List domains = si.getDomains();

                for (int j=0; j < domains.size(); j++) {
                    String domain = (String)domains.get(j);
                    if (!uniqueDomains.containsKey(domain)) {
                        uniqueDomains.put(domain, domain);
                    }
                }
            }

            Object[] oaValues = uniqueDomains.values().toArray();
            retval = new String[oaValues.length];
            for (int i=0; i < oaValues.length; i++) {
                retval[i] = (String)oaValues[i];
            }

        }
        catch (Exception ex) { }    // return default

        return retval;

    }

    /**
     * Returns the first element of getServerAuthDomains, which is whichever domain the hash map
     * yields first. It returns null when there are no domains or the lookup threw.
     */
    public String getFirstServerAuthDomain()  {
        String[] domains = getServerAuthDomains();
        if (domains.length > 0) {
            return domains[0];
        }
        return null;
    }



    /**
     * The identity is used only by the next BeginExecute, which clears it afterward. Credentials
     * must be set again before each run.
     */
    public void setCredentials(String domain, String username, String password)
    {
        m_STPOverrideIdentity = new SimpleUserIdentity(username, password, domain);
    }


    public int Execute(String resultsFolderName)
                throws RemoteException,LoginException,ExecutionException,InterruptedException,
                       TransportException,IOException,AlreadyExecutingException,
                       Exception  {

        // Process id -1 and false mean OnStatusChanged never forwards during a synchronous run.
        int execStatus = BeginExecute(resultsFolderName, -1, false);	// start execution

        // A start status of 4 is returned as is, with no wait, log, or results. Otherwise
        // EndExecute(0) waits without a time limit. In both cases the handle stays set until
        // Dispose.
        if (execStatus != 4) {
            execStatus = EndExecute(0);
        }

        return execStatus;
    }



    /**
     * The process id and update flag are stored before execution starts, so status changes raised
     * during the start already see them.
     */
    public int BeginExecute(String resultsFolderName, int pid, boolean bFireStatusUpdates)
                throws RemoteException,LoginException,ExecutionException,IOException,AlreadyExecutingException,
                       Exception  {

        // Throws while an earlier handle exists, even one whose run has finished, until Dispose
        // clears it.
        if (m_STPExec != null) {  throw new AlreadyExecutingException(); }
        m_ProcessID = pid;
        m_FireStatusUpdates = bFireStatusUpdates;

        m_ResultsFolderName = resultsFolderName;
        // This default is returned if execute yields no handle.
        int execStatus = 4;

        m_STPExecListener = new STPStatusListener(this);

        // The override identity goes into the user context before execute so that this execution
        // attempt can use it.
        if (m_STPOverrideIdentity != null) {
            m_MetadataServer.getUserContext().addIdentity(m_STPOverrideIdentity);
        }

        try {
            m_STPExec = m_STP.execute(false, m_STPExecListener, false, null);
        }
        catch(Exception ex) {
ex.printStackTrace();
            // A LoginException cause is unwrapped and thrown directly, after its override identity
            // is removed from the user context. Any other exception is rethrown unchanged.
            Throwable cause = ex.getCause();
            if (cause instanceof LoginException) {
                if (m_STPOverrideIdentity != null) {
                    m_MetadataServer.getUserContext().removeIdentity(m_STPOverrideIdentity);
                }
                throw (LoginException)cause;
            }
            else {
                throw ex;
            }
        }
        finally {
            // Runs on success and on failure, so the next run has no override unless
            // setCredentials is called again.
            m_STPOverrideIdentity = null;
        }

        if (m_STPExec != null) {
            // The status is read right after the start, and Execute checks it for 4.
            execStatus = m_STPExec.getStatus();
        }

        return execStatus;
    }


    /**
     * Reports whether a handle is held, not whether the run is still active. It stays true after
     * EndExecute until Dispose.
     */
    public boolean isExecuting() {
        if (m_STPExec != null)  {return true;}
        return false;
    }



    /**
     * Must follow a BeginExecute that produced a handle, because m_STPExec is dereferenced without
     * a check. A timeout of zero or less waits with no limit.
     */
    public int EndExecute(long milliSecondTimeout)
                throws RemoteException,LoginException,ExecutionException,InterruptedException,
                       TransportException,IOException,
                       Exception
    {

        int execStatus;

        if (milliSecondTimeout > 0) {
            execStatus = m_STPExec.waitForCompletion(milliSecondTimeout);
        }
        else {
            execStatus = m_STPExec.waitForCompletion();
        }


            // Unless the wait returned status 1, read the log and retrieve the results.
if (execStatus != 1) {

            Exception execException = null;
            // Re-reads the status after the wait, so the value returned in this branch is the
            // current status, not the wait's result.
            execStatus = m_STPExec.getStatus();

            // Exception detail is gathered only for statuses 4 and 2.
            if (execStatus == 4 || execStatus == 2) {
                execException = ProcessExceptions(m_STPExec);
            }

            // The log is stored before any throw, so getSASLog has text even when EndExecute
            // fails.
            m_ExecLog = m_STPExec.readSASLog(1, -1);

            // Results are not retrieved when an execution exception was found.
            if (execException != null) {
                throw execException;
            }
            else {
                ProcessResults(m_STPExec, m_ResultsFolderName);
            }
            // Stops OnStatusChanged from forwarding, because it needs a positive id. Not reached
            // when the wait returned status 1 or an exception is thrown above.
            m_ProcessID = -1;
        }

        // Returns 1 when the wait returned 1. Otherwise it returns the status read after the wait.
        return execStatus;
    }




    /**
     * Always records the status. It forwards to Natives only when BeginExecute enabled updates
     * with a positive process id, so Execute's -1 and EndExecute's reset both stop forwarding.
     */
    public void OnStatusChanged(int newStatus)  {
        m_ExecStatus = newStatus;
        if (m_FireStatusUpdates && m_ProcessID > 0) {
            Natives.onStoredProcessStatusChanged(m_ProcessID, newStatus);
        }
    }



    /**
     * Returns the handle's last status before destroying it, or 0 when no handle is held. The log,
     * result file, and lists are left as they are.
     */
    public int Dispose()
                throws Exception {
        int rc=0;
        if (m_STPExec != null) {
            rc = m_STPExec.getStatus();
            m_STPExec.destroy();
            m_STPExec = null;
        }
        m_STPExecListener = null;
        return rc;
    }


// **************************** PRIVATE SUPPORT FUNCTIONS *******************************

    private boolean ProcessResults(ExecutionInterface ei, String resultsFolderName)
            throws RemoteException, IOException, TransportException
    {
        // Result type 16 reads the "_WEBOUT" stream into a file named main. Type 2 reads the
        // result package. Any other type writes nothing, and the method returns true in every
        // case.
        if (m_STP.getResultType() == 16) {
            retrieveStreamResults(ei, "_WEBOUT", resultsFolderName, "main");
        }
        else if (m_STP.getResultType() == 2) {
            retrievePackageResults(ei, resultsFolderName);
        }

        return true;
    }



    /**
     * The stream header, when present, supplies the encoding and content type, and the mime type
     * picks the file extension. The copy runs in binary mode, so the encoding has no effect on the
     * bytes written.
     */
    private boolean retrieveStreamResults(ExecutionInterface ei, String streamName, String folder, String filenameroot)
            throws RemoteException, IOException
    {
        String encoding = null;
        String extension = "";
        String mimetype= "";


        InputStreamHeaderInterface ishi = ei.getInputStreamHeader(streamName);
        if (ishi != null)
        {
            encoding = ishi.getCharacterEncoding();

            String fullContentType = ishi.getContentType();

            // Separate mime type from optional encoding.
            // Note: it is better to get the encoding from .getCharacterEncoding(), rather than
            // parsing it from the content type string.
            //   example:  "Content-type: text/html; charset=utf-8"

            int semiIndex = fullContentType.indexOf(';');
            // For example, "text/html; charset=utf-8" has a semicolon at index 9, giving mimetype
            // "text/html" and extension "html". A type with no semicolon is used whole.
            if (semiIndex < 0) {
                mimetype = fullContentType;
            }
            else {
                mimetype = fullContentType.substring(0, semiIndex);
            }

            // Determine extension from content type.
            if (mimetype.equals("text/html"))  { extension = "html"; }
            else if (mimetype.equals("text/plain"))  { extension = "txt"; }
            else if (mimetype.equals("text/xml")) { extension = "xml"; }
            else if (mimetype.equals("application/x-xml")) { extension = "srx"; }
            else if (mimetype.equals("application/msword")) { extension = "rtf"; }
            else if (mimetype.equals("application/vnd.ms-excel")) { extension = "csv"; }
            else if (mimetype.equals("application/pdf")) {extension = "pdf"; }
            else if (mimetype.equals("application/postscript")) {extension = "ps"; }
            else if (mimetype.equals("text/x-jmp-script")) {extension = "jsl"; }
            else if (mimetype.equals("application/x-jmp-data"))  {extension = "jmp"; }
            else if (mimetype.equals("application/x-jmp-report")) {extension = "jrp"; }
            else if (mimetype.equals("application/x-jmp-journal")) {extension = "jrn"; }
        }

        // With no header, mimetype stays empty and the file is named just "main", with no
        // extension.
        InputStream is = ei.getInputStream(streamName);
        // If the folder cannot be created, opening the output file throws.
        createResultsFolder(folder);
        String filename = folder + File.separator + filenameroot;
        if (extension.length() > 0) {filename += "." + extension;}
        copyStreamToFile(is, encoding, filename, true);
        // The stream result becomes the main result file, replacing any earlier value.
        m_MainResultFile = new ResultFile(filename, mimetype);

        return true;
    }


    /**
     * Rejects entry names that leave the folder after canonical resolution. With folder "out", the
     * name "img/a.gif" resolves inside out/ and passes. The name "../x.txt" resolves outside out/,
     * so IOException is thrown before any file is written.
     */
    private String resultFilePath(String folder, String name)
            throws IOException
    {
        String filename = folder + File.separator + name;
        String basePath = new File(folder + File.separator).getCanonicalPath();
        // The trailing separator stops a sibling such as "out2" from matching the prefix "out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!new File(filename).getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Result file name \"" + name + "\" is outside the results folder.");
        }
        return filename;
    }


    /**
     * Returns true when the folder already exists or mkdirs succeeds. Callers ignore the result.
     */
    private boolean createResultsFolder(String folder)
    {
        boolean rc = true;
        File file = new File(folder);
        if (!file.exists()) {
            rc = file.mkdirs();
        }

        return rc;
    }


    /**
     * Binary mode copies raw bytes in 1000-byte chunks and closes both streams. Text mode decodes
     * with the given encoding, or the platform default when it is null or empty, and
     * copyReaderToFile then closes the input.
     */
    private void copyStreamToFile(InputStream instream, String encoding, String filename, boolean bBinary)
            throws FileNotFoundException, UnsupportedEncodingException, IOException
    {
        if (bBinary) {

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filename);
                byte[] buffer = new byte[1000];
                int count;
                while((count = instream.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
            }
            finally {
                if (fos != null) {fos.close();}
                instream.close();
            }
        }
        else {

            InputStreamReader reader = null;

            if (encoding != null && encoding.length() != 0) {
                try {
                    reader = new InputStreamReader(instream, encoding);
                }
                catch (UnsupportedEncodingException ex) {
                    // The input is closed here because copyReaderToFile, which would close it, is
                    // never reached.
                    instream.close();
                    throw ex;
                }
            }
            else {
                reader = new InputStreamReader(instream);
            }

            copyReaderToFile(reader, encoding, filename);
        }
    }





    /**
     * Encodes with the given encoding, or the platform default when it is null or empty. Text
     * package entries pass null, so they are written in the default charset.
     */
    private void copyReaderToFile(Reader reader, String encoding, String filename)
            throws FileNotFoundException, UnsupportedEncodingException, IOException
    {
        FileOutputStream fos = null;
        OutputStreamWriter sw = null;
        try {
            fos = new FileOutputStream(filename);
            if (encoding != null && encoding.length() != 0) {
                sw = new OutputStreamWriter(fos, encoding);
            }
            else {
                sw = new OutputStreamWriter(fos);
            }

            char[] buffer = new char[1000];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sw.write(buffer, 0, count);
            }
        }
        finally {
            // Closing the writer flushes buffered characters and closes the underlying file
            // stream. Without a writer the file stream, if opened, is closed on its own.
            if (sw != null) {sw.close();}
            else if (fos != null) {fos.close();}
            // Closed in the finally block after the output, so the reader is released on both
            // success and failure of the copy loop.
            reader.close();
        }
    }











    /**
     * Datasets are kept as result sets in memory, while HTML, text, and binary entries are written
     * under destFolder. The first HTML file becomes the main result when none is set. A text or
     * binary file becomes main only when its name starts with "main" and no main result exists.
     * Every other written file goes to m_CompanionFiles. Returns false with no package, otherwise
     * true.
     */
    private boolean retrievePackageResults(ExecutionInterface ei, String destFolder)
            throws RemoteException, IOException, TransportException
    {

        boolean rc = true;


        ResultPackageInterface pkg = ei.getResultPackage();

        if (pkg == null) {
            return false;
        }

        EntryInterface[] entries = pkg.getEntries();

        // The folder is created only when there is at least one entry.
        if (entries.length > 0) {
            createResultsFolder(destFolder);
        }

        if (MetadataServer.hasLogger())
            getLogger().info(
                "BEGIN RESULT PACKAGE:  Number of entries:  " + String.valueOf(entries.length));

        for(int i=0; i < entries.length; i++) {
            EntryInterface entry = entries[i];

            if (entry instanceof DatasetEntryInterface) {
                DatasetEntryInterface ds = (DatasetEntryInterface)entry;

                String dsname = ds.getMemberName();
                if (MetadataServer.hasLogger())
                    getLogger().info("      Dataset library/member name:  " + dsname);

                // The result set is stored without being read. Callers consume it through
                // getDatasetResultSets.
                ResultSet rs = RemoteResultSet.getResultSet(ds);

                m_DatasetNames.add(dsname);
                m_DatasetResultSets.add(rs);

            }
            else if (entry instanceof LibraryMemberEntryInterface) {
                LibraryMemberEntryInterface lme = (LibraryMemberEntryInterface)entry;

                // Library members are logged only, and no file or list entry is produced for them.
                int memtype = lme.getLibraryMemberType();

                // Only SQLVIEW members are handled.
                if (memtype == 5) {

                    String libname = lme.getLibraryName();
                    String memname = lme.getMemberName();

                        // Here, I just log the names...
                        if (MetadataServer.hasLogger())
                            getLogger().info(
                                "      SQLVIEW found in package:  " + libname + "." + memname);

                }
            }
            else if (entry instanceof HTMLEntryInterface) {
                HTMLEntryInterface ihtml = (HTMLEntryInterface)entry;

                HTMLFileInterface file = ihtml.getFile();
                if (file != null) {
                    String url = file.getURL();		// e.g., "main.html"
                    // A generated entity key stands in for an empty URL, so the file still gets a
                    // name.
                    if (url.length() == 0) {    // Use a generated unique name when the URL is empty.
                        DefaultEntityKeyImpl key = new DefaultEntityKeyImpl();
                        url = key.getEntityKey();
                    }
                    if (MetadataServer.hasLogger())
                        getLogger().info("      HTML file URL:  " + url);

                    InputStream f = RemoteInputStream.getInputStream(file, null);
                    String encoding = file.getEncoding();
                    String filename = resultFilePath(destFolder, url);
                    // The main HTML file is copied in text mode: decoded with its reported
                    // encoding, then written with that same encoding.
                    copyStreamToFile(f, encoding, filename, false);

                    String mime = file.getMIMEType();
                    // An empty or missing MIME type defaults to "text/html". The same default
                    // applies to companions below.
                    if (mime == null || mime.length()==0) {mime="text/html";}

                    if (m_MainResultFile == null) {
                        m_MainResultFile = new ResultFile(filename, mime);
                    }
                    else { m_CompanionFiles.add(new ResultFile(filename, mime)); }



                    // Companion files are copied byte for byte. Each one is added to
                    // m_CompanionFiles and never becomes the main result.
                    HTMLFileInterface[] companions = ihtml.getCompanionFiles();
                    for(int j=0; j<companions.length; j++) {
                        String compurl = companions[j].getURL();		// e.g., "fit 1.gif"
                        String compenc = companions[j].getEncoding();
                        if (MetadataServer.hasLogger())
                            getLogger().info("         Companion file:  " + compurl);

                        InputStream compis = RemoteInputStream.getInputStream(companions[j], null);
                        String compfile = resultFilePath(destFolder, compurl);
                        copyStreamToFile(compis, compenc, compfile, true);

                        mime = companions[j].getMIMEType();
                        if (mime == null || mime.length()==0) {mime="text/html";}
                        m_CompanionFiles.add(new ResultFile(compfile, mime));
                    }
                }
            }
            else if (entry instanceof TextFileEntryInterface) {
                TextFileEntryInterface te = (TextFileEntryInterface)entry;

                String name = te.getName();
                String mimetype = te.getMIMEType();
                if (MetadataServer.hasLogger())
                    getLogger().info("      Text file name and type:  " + name + " " + mimetype);

                Reader r = RemoteReader.getReader(te, null);
                String filename = resultFilePath(destFolder, name);
                // A null encoding means the text is written in the platform default charset.
                copyReaderToFile(r, null, filename);

                ResultFile rf = new ResultFile(filename, mimetype);

                // With no main set, "main.txt" and also "main2.csv" become main, since only the
                // prefix is tested. "summary.txt" becomes a companion.
                if (name.startsWith("main") && m_MainResultFile == null) {
                    m_MainResultFile = rf;
                }
                else { m_CompanionFiles.add(rf); }
            }
            else if (entry instanceof BinaryFileEntryInterface) {
                BinaryFileEntryInterface be = (BinaryFileEntryInterface)entry;

                String name = be.getName();
                String mimetype = be.getMIMEType();
                if (MetadataServer.hasLogger())
                    getLogger().info("      Binary file name and type:  " + name + " " + mimetype);

                InputStream instream = RemoteInputStream.getInputStream(be, null);
                String filename = resultFilePath(destFolder, name);
                // Binary entries are copied as raw bytes, so the null encoding is unused.
                copyStreamToFile(instream, null, filename, true);

                ResultFile rf = new ResultFile(filename, mimetype);

                if (name.startsWith("main") && m_MainResultFile == null) {
                    m_MainResultFile = rf;
                }
                else { m_CompanionFiles.add(rf); }
            }
            else {
                if (MetadataServer.hasLogger())
                    getLogger().info("      UNSUPPORTED entry class.");
            }
        }

        if (MetadataServer.hasLogger())
            getLogger().info("END RESULT PACKAGE");
        // rc is never changed, so any completed walk returns true.
        return rc;
    }





    // Wraps the first execution exception, with the messages of its causes, in a new exception
    // and logs the messages of all execution exceptions.
    private Exception ProcessExceptions(ExecutionInterface ei)
                throws RemoteException {


        Exception retval = null;
        ExecutionException[] exceptions = ei.getExceptions();

        if (exceptions.length > 0) {
            // The message is the first exception's text followed by each cause's text plus two
            // spaces. For example, "A" with causes "B" then "C" gives "AB  C  ".
            StringBuffer sb = new StringBuffer(exceptions[0].getLocalizedMessage());
            for (Throwable currCause = exceptions[0].getCause(); currCause != null; currCause = currCause.getCause()) {
                sb.append(currCause.getLocalizedMessage());
                sb.append("  ");
            }
            // Only the first exception is wrapped, and it is kept as the cause.
            retval = new Exception(sb.toString(), exceptions[0]);


            if (MetadataServer.hasLogger())
                getLogger().info("Stored process execution exception detail:");
            // Every exception's message is logged, not just the first.
            for (int i = 0; i < exceptions.length; i++) {
                if (MetadataServer.hasLogger())
                    getLogger().info(exceptions[i].getMessage());
            }

            return retval;
        }

        // Returns null when there are no exceptions, so EndExecute goes on to retrieve results.
        return retval;
    }


// ********************************* Retrieval functions **************************************


    public int getStatus()  { return m_ExecStatus; }


    /**
     * Returns an empty string until EndExecute has read the log.
     */
    public String getSASLog()  {
        return m_ExecLog;
    }

    /**
     * Returns null when no stream result or qualifying package entry was found.
     */
    public ResultFile getMainResultFile() {return m_MainResultFile;}


    /**
     * Returns the field's own list, so changes made by the caller affect this instance.
     */
    public List getCompanionFiles() { return m_CompanionFiles; }


    public List getDatasetNames()  {return m_DatasetNames; }

    /**
     * Index-aligned with getDatasetNames.
     */
    public List getDatasetResultSets()  {return m_DatasetResultSets; }

}
