/*
 * Runs a sequence of connection, code-submission, data-access, stored-process and file-transfer
 * exercises against a SAS metadata server and workspace server, and prints each outcome to
 * standard output. Run sets the order. The optional file-copy tests connect directly. OMISample
 * then opens the metadata connection m_oms and records m_FirstReposId, which the logical-name
 * workspace connects and every stored process run depend on. doConnect owns m_ws and disconnects
 * the previous workspace before each new connect. Cleanup closes both connections before OMISample
 * reconnects for the final error checks. Most failures are caught and printed per step, so later
 * steps still run.
 */
package com.calmetix.sas;

import com.sas.iom.SAS.IDataService;
import com.sas.iom.SAS.IDataServicePackage.NoLibrary;
import com.sas.iom.SAS.IFileService;
import com.sas.iom.SAS.IFileref;
import com.sas.iom.SAS.ILanguageService;
import com.sas.iom.SAS.ILibref;
import com.sas.iom.SAS.IWorkspace;
import com.sas.iom.SAS.LNameNoAssign;
import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.rio.MVAResultSet;
import com.sas.rio.MVAResultSetMetaData;
import com.sas.rio.RIOException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class TestApp
{
   /**
    * Host and port of the metadata server. OMISample connects with them, and metadataErrorSample
    * reuses the host with another port and with other credentials.
    */
   private String       m_MetadataServer = "devserver.example";
   private int          m_MetaPort       = 8561;
   /**
    * Authentication domain sent with m_Username and m_Password on the metadata connect and on the
    * valid logical-name workspace connect in WorkspaceErrorSample.
    */
   private String       m_AuthDomain     = "DefaultAuth";
   /**
    * Logical workspace server name, resolved through the metadata server whenever a workspace
    * connect runs with bOMR true.
    */
   private String       m_LogicalServer  = "SASMain - Logical Workspace Server";
   private String       m_Username       = "sasdemo";
   private String       m_Password       = "<password>";
   /**
    * Repository that OMISample makes the default on m_oms right after connecting.
    */
   private String       m_ReposName      = "foundation";
   /**
    * Stored process identifiers, passed unchanged to StoredProcess.Create by StoredProcSample, one
    * per run.
    */
   private String       m_StoredProc_Streaming = "A5ZUJO1F.B700000C";
   private String       m_StoredProc_Transient = "A5ZUJO1F.B700000M";
   private String       m_StoredProc_Dataset_Binary = "A5ZUJO1F.B700000I";
   private String       m_StoredProc_Dataset_Reference = "A5ZUJO1F.B700000H";
   private String       m_StoredProc_View_Reference = "A5ZUJO1F.B700000N";
   /**
    * Shared metadata connection. OMISample sets it, logical-name workspace connects and
    * RunStoredProcess use it, and Cleanup disconnects it.
    */
   private MetadataServer  m_oms;
   /**
    * Current workspace connection. Only doConnect assigns it, and each call disconnects the
    * previous one first, so this field holds one connection at a time.
    */
   private WorkspaceServer  m_ws;
   /**
    * Id of the first repository listed by GetRepositories. It is set only while null, so the
    * second OMISample call in Run keeps the value found by the first.
    */
   private String m_FirstReposId;

   /**
    * Local folder prefix for the file-copy tests, taken from the first argument. File names are
    * appended directly, so the prefix needs a trailing separator: out\ gives out\random.xls, but
    * out gives outrandom.xls. When it is null, Run skips the file tests.
    */
   private String m_fileCopyLocalPath;

   public TestApp( String[] args )
   {
      // Connections and the repository id start empty; OMISample and doConnect fill them later.
      m_oms = null;
      m_ws = null;
      m_FirstReposId = null;
      m_fileCopyLocalPath = null;

      // Only the first argument is read; any further arguments are ignored.
      if ( args.length > 0 )
         m_fileCopyLocalPath = args[0];
   }

   public static void main( String [] args )
   {
      TestApp app = new TestApp( args );
      app.Run();
   }

   public void Run()
   {
      HelloWorld();

      // The file tests run first and connect straight to the workspace server with bOMR false,
      // because m_oms has not been connected yet at this point.
      if (m_fileCopyLocalPath != null)
      {
         testCopyBinaryFileToServer( false );
         testCopyBinaryFileFromServer( false );
         testCopyTextFileFromServer( false );
         testCopyTextFileToBuffer( false );
         testGetServerFilesize( false );
      }

       // These failing metadata connects run before OMISample, and none of their results is kept,
       // so m_oms is still unset afterwards.
       metadataErrorSample();
       OMISample();
      // The logical-name connect comes first and needs m_oms and m_FirstReposId from OMISample;
      // the direct connect follows. Only the logical-name pass runs the data tests.
      WorkspaceSample( true );
      WorkspaceSample( false );

      // Stored processes are created through m_oms, so they must run before Cleanup disconnects
      // it.
      StoredProcSample();
      Cleanup();

      // Reconnects m_oms after Cleanup so that WorkspaceErrorSample(true) has a live metadata
      // connection for its logical-name lookups.
      OMISample();
      WorkspaceErrorSample( false );
      WorkspaceErrorSample( true );

      System.out.println( "Quitting sample app." );
      System.out.println( "We think we're done." );
   }

   /**
    * Disconnects the workspace before the metadata server. The fields are not reset here; the next
    * OMISample replaces m_oms and the next doConnect replaces m_ws.
    */
   protected void Cleanup()
   {
      if ( m_ws != null )
         m_ws.Disconnect();

      if ( m_oms != null )
         m_oms.Disconnect();
   }

   protected void HelloWorld()
   {
      System.out.println( "Hello World" );
   }

   /**
    * Only prints its start and end markers.
    */
   protected void UserServiceSample()
   {
      System.out.println( "Starting User Service sample" );

      System.out.println( "Done with User Service sample" );
   }

   /**
    * Makes four connects, each expected to throw, varying the host, port and credentials in turn.
    * Each catch prints only the exception class name, so a run shows which exception type each
    * case produced.
    */
   protected void metadataErrorSample()
   {
      try
      {
         MetadataServer.Connect( "missing-host.example", 8111, "joeblow", "booyah", "DefaultAuth" );
      }
      catch( Exception ex )
      {
         System.out.println( "Expected exception:  " + ex.getClass().getName() );
      }

      try
      {
         // The configured host, but port 8111 rather than m_MetaPort.
         MetadataServer.Connect( m_MetadataServer, 8111, "joeblow", "booyah", "DefaultAuth" );
      }
      catch( Exception ex )
      {
         System.out.println( "Expected exception:  " + ex.getClass().getName() );
      }

      try
      {
         // Host and port match the successful connect in OMISample; only the credentials differ.
         MetadataServer.Connect( m_MetadataServer, m_MetaPort, "joeblow", "booyah", "DefaultAuth" );
      }
      catch( Exception ex )
      {
         System.out.println( "Expected exception:  " + ex.getClass().getName() );
      }

      try
      {
         // A domain-qualified user name. The doubled backslash in the Java source is a single
         // backslash in the string.
         MetadataServer.Connect( "otherhost.example", m_MetaPort, "exampledomain\\exampleuser", "******", "DefaultAuth" );
      }
      catch( Exception ex )
      {
         System.out.println( "Expected exception:  " + ex.getClass().getName() );
      }
   }

   protected void OMISample()
   {
      System.out.println( "Starting OMI sample" );

      // Cleared first so that a failed connect leaves null and the early return below skips the
      // repository query.
      m_oms = null;
      try
      {
         m_oms = MetadataServer.Connect( m_MetadataServer, m_MetaPort,
                                         m_Username, m_Password,
                                         m_AuthDomain );

         // Set repository name to "foundation"
         m_oms.setDefaultRepository( m_ReposName );

         // Now the OMI has been created and its default repository has been set
         System.out.println("Connection successful.");
      }
      catch (Exception e)
      {
         System.out.println("UNEXPECTED Exception connecting to metadata server.");
         e.printStackTrace();
      }

      // Now that we're connected, try getting repository info
      if (m_oms == null)
         return;

      // CORBA out-parameter; GetRepositories stores the repository list XML in its value field.
      StringHolder outMeta = new StringHolder();

      try
      {
         // Use GetRepositories to get list of accessible repositories
         m_oms.getIOMI().GetRepositories(outMeta, 0, "");
      }
      catch (Exception e)
      {
         System.out.println("UNEXPECTED Exception getting repositories.");
         e.printStackTrace();
         // Without the XML there is nothing to parse, so the method stops here.
         return;
      }

      // Get the first repository found (we'll use this later)
      //
      // Parse the XML
      InputSource is = new InputSource( new StringReader ( outMeta.value ) );
      // Parser settings for the returned XML: no validation, namespace-aware.
      DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
      parserFactory.setValidating( false );
      parserFactory.setNamespaceAware( true );

      try
      {
         // Reject DOCTYPE declarations so no external entities are resolved
         parserFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
         // The builder is created after setFeature. If the parser implementation lacks that
         // feature, setFeature throws and the catch below reports it before any parsing.
         DocumentBuilder parser = parserFactory.newDocumentBuilder();
         Document dom = parser.parse( is );
         // The document's first child is treated as the wrapper element, and its children as the
         // repository entries.
         Node wrapper = dom.getFirstChild();

         // Walks every child of the wrapper in document order.
         for ( Node currRepos = wrapper.getFirstChild();
               currRepos != null;
               currRepos = currRepos.getNextSibling() )
         {
            NamedNodeMap attrs = currRepos.getAttributes();

            for ( int i = 0; i < attrs.getLength(); i++ )
            {
               Node attr = attrs.item( i );

               // Keeps the first Id seen across all calls. Entries with Id A and then B leave A,
               // and neither later entries nor later OMISample runs overwrite it.
               if ( "Id".equals( attr.getNodeName() ) &&
                    m_FirstReposId == null )
                  m_FirstReposId = attr.getNodeValue();

               // The Name attribute of every repository is printed, not only the first one's.
               if ( "Name".equals( attr.getNodeName() ) )
                  System.out.println( "Repository found:  " + attr.getNodeValue() );
            }
         }
      }
      catch (Exception e)
      {
         System.out.println("UNEXPECTED Exception setting default repository.");
         e.printStackTrace();
      }

      System.out.println( "Done with OMI sample" );
   }

   /**
    * Returns true only when m_ws is set. The earlier connection is disconnected first. Connect
    * failures are printed, not thrown. With bOMR the lookup goes through the metadata server, so
    * OMISample must already have connected and found a repository id.
    */
   private boolean doConnect( boolean bOMR )
   {
      if ( m_ws != null )
         m_ws.Disconnect();
      // Cleared before the attempt so that a failed connect cannot leave the old, already
      // disconnected object in the field.
      m_ws = null;

	   // The logical-name path passes an empty user, password and domain, and hands over the
	   // existing m_oms session and m_FirstReposId.
	   if ( bOMR )
      {
         try
         {
            // Specifying the logical server name in a connect call is
            // sufficient to look up the WorkspaceServer definition in the Metadata
            // Server and connect accordingly.

            m_ws = WorkspaceServer.ConnectByLogicalName( m_LogicalServer,
                                                              "",
                                                              "",
                                                              "",
                                                              m_oms,
                                                              m_FirstReposId );
         }
         catch ( Exception ex )
         {
            System.out.println( "UNEXPECTED Exception connecting by logical name." );
            ex.printStackTrace();
         }
      }
      else
      {
         try
         {
            // The direct path gives its own host and port and needs no metadata connection.
            m_ws = WorkspaceServer.ConnectByServer(
     	                    "devserver.example",
    	                     8591,
    	                     m_Username,
                            m_Password );
              }
              catch ( Exception ex )
              {
                 System.out.println( "UNEXPECTED Exception connecting by server." );
                 ex.printStackTrace();
              }
      }

      // Printed for either path when no connection resulted, after any stack trace from the
      // catches above.
      if ( m_ws == null )
         System.out.println( "Workspace connection failed." );

      if ( m_ws != null )
         return( true );
      else
         return( false );
   }

   /**
    * Tries connects that are expected to fail, then one with valid settings. None of them touches
    * m_ws, and the valid connection is disconnected in the same statement that creates it.
    */
   protected void WorkspaceErrorSample( boolean bOMR )
   {
      if ( bOMR )
      {
         try
         {
            // A logical name other than m_LogicalServer, expected to fail the lookup.
            WorkspaceServer.ConnectByLogicalName( "not_a_real_server",
                                                  "joeblow", "booyah", "Defaultauth",
                                                  m_oms, m_FirstReposId );
         }
         catch ( Exception ex )
         {
            System.out.println( "Expected exception:  " + ex.getClass().getName() );
         }

         try
         {
            // The configured logical server, with credentials other than m_Username and
            // m_Password.
            WorkspaceServer.ConnectByLogicalName( m_LogicalServer,
                                                  "joeblow", "booyah", "DefaultAuth",
                                                  m_oms, m_FirstReposId );
         }
         catch ( Exception ex )
         {
            System.out.println( "Expected exception:  " + ex.getClass().getName() );
         }

         try
         {
            // Valid settings, so any exception here is reported as unexpected; on success the
            // connection is dropped at once.
            WorkspaceServer.ConnectByLogicalName( m_LogicalServer,
                                                  m_Username, m_Password, m_AuthDomain,
                                                  m_oms, m_FirstReposId ).Disconnect();
         }
         catch ( Exception ex )
         {
            System.out.println( "UNEXPECTED exception:  " + ex.getClass().getName() );
         }
      }
      else
      {
         try
         {
            // The direct attempts step from a made-up host, to a real host on port 9999, to port
            // 8592 with other credentials, and finally to a second account that is expected to
            // succeed.
            WorkspaceServer.ConnectByServer( "not_a_real_server", 9999, "joeblow", "booyah" );
         }
         catch ( Exception ex )
         {
            System.out.println( "Expected exception:  " + ex.getClass().getName() );
         }

         try
         {
            WorkspaceServer.ConnectByServer( "workspace-host.example", 9999, "joeblow", "booyah" );
         }
         catch (Exception ex)
         {
            System.out.println( "Expected exception:  " + ex.getClass().getName() );
         }

         try
         {
            WorkspaceServer.ConnectByServer( "workspace-host.example", 8592, "joeblow", "booyah" );
         }
         catch (Exception ex)
         {
            System.out.println( "Expected exception:  " + ex.getClass().getName() );
         }

         try
         {
            // Expected to connect; Disconnect releases the connection immediately because nothing
            // else refers to it.
            WorkspaceServer.ConnectByServer( "workspace-host.example", 8592, "omruser", "<password>" ).Disconnect();
         }
         catch (Exception ex)
         {
            System.out.println( "UNEXPECTED exception:  " + ex.getClass().getName() );
         }
      }
   }

   /**
    * Connects through doConnect, submits a small DATA step and PROC PRINT, and prints the log and
    * listing. With bOMR true it also runs the dataset metadata and SQL query checks through
    * DataConnection. When the connect fails, only the start and end lines print.
    */
   protected void WorkspaceSample( boolean bOMR )
   {
      System.out.println( "Workspace server sample" );

      if (doConnect( bOMR ))
      {
      IWorkspace iw = m_ws.getIWorkspace();

      // Submit SAS code to the server and display the results
      ILanguageService langSvc = iw.LanguageService();

      // Reset clears the session. Synchronous mode makes Submit return only after the step ends,
      // so the flushes below see its output. Line-type codes and ANSI carriage control shape what
      // FlushLog and FlushList return.
      try
      {
         // Reset the session to its initial state
         langSvc.Reset();

         // Submit code to run synchronously
         langSvc.Async( false );

         // Output FlushLog and FlushList lines with type codes
         langSvc.InsertLineType( true );

         // Turn on ANSI carriage control for the listing output
         langSvc.ANSICarriageControl( true );

         System.out.println( "Submit code to SAS" );
         // Creates dataset a with one row, x=1, and prints it, so the listing holds that single
         // row.
         langSvc.Submit( "data a; x=1; proc print; run;" );

         String log = langSvc.FlushLog( 1000 );
         System.out.println("\r\nSAS Log:\r\n");
         System.out.println(log);

         String listing = langSvc.FlushList( 1000 );
         System.out.println("\r\nSAS Listing:\r\n");
         System.out.println(listing);

         System.out.println( "Done submitting code." );
      }
      catch ( Exception e )
      {
         System.out.println("UNEXPECTED Exception submitting SAS code.");
         e.printStackTrace();
      }

      // Platform line separator, used to end each line appended to the metadata buffers.
      final String NEWLINE = System.getProperty("line.separator");

      if ( bOMR )
      {
         // No properties are set on info before it is passed to DataConnection.
         Properties info = new Properties();

         try
         {
            IDataService ds = null;
            DataConnection dc = new DataConnection( iw, info );
            ds = iw.DataService();
            ILibref libref = null;
            int count = 0;

            try
            {
               // Each of the three failures below only prints a message and leaves libref null.
               // That skips both metadata blocks, but the SQL queries still run.
               libref = ds.UseLibref( "JMPTEST" );
            }
            catch ( LNameNoAssign naex )
            {
               System.out.println( "Requested library not assigned." );
            }
            catch ( NoLibrary nlex )
            {
               System.out.println( "Requested library does not exist." );
            }
            catch ( GenericError genex )
            {
               System.out.println( "UseLibref failed:  " + genex.getMessage() );
            }

            if ( libref != null )
            {
                     StringBuffer meta = new StringBuffer();

               try
               {
                  // An empty password for the unprotected dataset. Column names and descriptions
                  // come back as parallel arrays indexed from 0 to getColumnCount() minus 1.
                  DatasetMetadata dsmeta = dc.getDatasetMetadata( libref, "grades_pw_none", "" );

                  for ( int i = 0; i < dsmeta.getColumnCount(); i++ )
                  {
                     meta.append( dsmeta.getColumnNames()[i] + "  " +
                                  dsmeta.getColumnDescs()[i] + NEWLINE );
                  }

                  // A mixed-case name, an absent name and a plain name probe how hasColumnName
                  // matches; each result is written as true or false.
                  if ( dsmeta.hasColumnName("hOmEsTaTe") )
                     meta.append( "hasColumn hOmEsTaTe:  true" + NEWLINE );
                  else
                     meta.append( "hasColumn hOmEsTaTe:  false" + NEWLINE );

                  if ( dsmeta.hasColumnName("BOOYAH") )
                     meta.append( "hasColumn BOOYAH:  true" + NEWLINE );
                  else
                     meta.append( "hasColumn BOOYAH:  false" + NEWLINE );

                  if ( dsmeta.hasColumnName("MathSAT") )
                     meta.append( "hasColumn MathSAT:  true" + NEWLINE );
                  else
                     meta.append( "hasColumn MathSAT:  false" + NEWLINE );
               }
               catch ( Exception ex )
               {
                  System.out.println( "UNEXPECTED Exception getting dataset metadata." );
                  ex.printStackTrace();
               }

               // Printed even when the metadata call failed, in which case the buffer may be empty
               // or partial.
               System.out.println( meta.toString() );
            }

            // Reads join_table. Column 3 of each row is printed with a running count and written
            // as one line of the dump file.
            ResultSet rs = dc.executeQuery( "SELECT * FROM jmptest.join_table" );
            int          count2 = 0;
            BufferedWriter bw = null;

            try
            {
               // Fixed dump path. FileWriter throws if the folder is absent; the catch then prints
               // the trace and the loop never runs.
               String jdbc_dump_file = "c:\\public\\JMP\\projects\\SASIntegration\\join_except\\jdbc_dump_table.txt";
               File dumpfile = new File(jdbc_dump_file);
               FileWriter fw = new FileWriter(dumpfile);
               bw = new BufferedWriter(fw);

               while ( rs.next() )
               {
                  count2++;
                  System.out.println( Integer.toString( count2 ) + ":  " + rs.getString(3) );
                  bw.write( rs.getString( 3 ) );
                  bw.newLine();
               }
               // Closed on the normal path to flush the buffered lines; the catch closes it when
               // the loop throws.
               bw.close();
            }
            catch ( Exception ex )
            {
               ex.printStackTrace();
               try { if ( bw != null ) bw.close(); } catch ( Exception cex ) {}
            }
            // Runs after the try, so the result set is closed whether or not the dump succeeded.
            rs.close();

            // executeQuery returns an MVAResultSet, whose metadata also supplies a format name for
            // each column alongside the standard JDBC fields.
            MVAResultSet result = dc.executeQuery( "SELECT * FROM jmptest.grades_pw_none" );

            MVAResultSetMetaData rsmd = (MVAResultSetMetaData)result.getMetaData();
            int nCols = rsmd.getColumnCount();
            // Five characters per column is only the starting capacity; StringBuffer grows as
            // needed.
            StringBuffer colNames = new StringBuffer( nCols*5 );

            // JDBC columns are numbered from 1, so the loop runs from 1 to nCols inclusive.
            for ( int i = 1; i <= nCols; i++ )
                  {
                     colNames.append( rsmd.getColumnName( i ) +
                                      ", label:  " + rsmd.getColumnLabel( i ) +
                                      ", type:  " + rsmd.getColumnType( i ) +
                                      ", format:  " + rsmd.getColumnFormatName( i ) +
                                      ", " + rsmd.getColumnClassName( i ) + NEWLINE );
            }
            System.out.println( colNames.toString() );

            count = 0;
            while ( result.next() )
                     {
               System.out.println(result.getString(1));

               // The pre-increment comes after printing, so up to 11 rows print: the 11th row sets
               // count to 11, and 11 > 10 breaks the loop.
               if ( ++count > 10 )
                  break;
               }
            result.close();

            System.out.println( "Attempt to open dataset with read password" );

            // Checks dataset grades_pw_read, which needs a read password: first with an empty one,
            // expected to fail, then with secret.
            if ( libref != null )
                     {
                     StringBuffer meta = new StringBuffer();

                     try
                     {
                  dc.getDatasetMetadata( libref, "grades_pw_read", "" );
               }
               catch ( Exception ex )
                  {
                  System.out.println( "Expected exception reading metadata for password-protected dataset." );
                  }

               try
               {
                  DatasetMetadata dsmeta = dc.getDatasetMetadata( libref, "grades_pw_read", "secret" );

                  for ( int i = 0; i < dsmeta.getColumnCount(); i++ )
                  {
                     meta.append( dsmeta.getColumnNames()[i] + "  " +
                                  dsmeta.getColumnDescs()[i] + NEWLINE );
                  }
               }
               catch ( Exception ex )
               {
                  System.out.println( "UNEXPECTED exception reading metadata after including password." );
                  ex.printStackTrace();
               }

               System.out.println( meta.toString() );
            }

            // A query without the password, expected to fail. On failure, result keeps its
            // earlier, already closed value.
            try
            {
               result = dc.executeQuery( "SELECT * FROM jmptest.grades_pw_read" );
            }
            catch ( Exception ex )
            {
               System.out.println( "Expected exception doing query on password-protected dataset." );
            }

            try
            {
               // The pw= dataset option in the FROM clause supplies the read password inside the
               // SQL text itself.
               result = dc.executeQuery( "SELECT * FROM jmptest.grades_pw_read(pw=secret)" );

               rsmd = (MVAResultSetMetaData)result.getMetaData();
               nCols = rsmd.getColumnCount();
               colNames = new StringBuffer( nCols*5 );

               for ( int i = 1; i <= nCols; i++ )
               {
                     colNames.append( rsmd.getColumnName( i ) +
                                      ", label:  " + rsmd.getColumnLabel( i ) +
                                      ", type:  " + rsmd.getColumnType( i ) +
                                      ", format:  " + rsmd.getColumnFormatName( i ) +
                                      ", " + rsmd.getColumnClassName( i ) + NEWLINE );
               }
               System.out.println( colNames.toString() );

               // Same cap as the earlier loop: at most 11 rows print.
               count = 0;
               while ( result.next() )
               {
                  System.out.println(result.getString(1));

                  if ( ++count > 10 )
                     break;
               }
               result.close();
            }
            catch ( Exception ex )
            {
               System.out.println( "UNEXPECTED exception supplying password to query." );
               ex.printStackTrace();
            }

            try
            {
               // A dataset name expected not to exist; the failure is printed as expected.
               result = dc.executeQuery( "SELECT * FROM jmptest.grades_pw_notreal" );
            }
            catch ( Exception ex )
            {
               System.out.println( "Expected exception doing query on non-existent dataset." );
            }
         }
         catch (SQLException sqlex)
         {
            // Only SQLException and RIOException are caught here; any other exception leaves
            // WorkspaceSample and Run.
            System.out.println("UNEXPECTED SQLException in data tests.");
            sqlex.printStackTrace();
         }
         catch (RIOException rioex)
         {
            System.out.println("UNEXPECTED RIOException in data tests.");
            rioex.printStackTrace();
         }
      }
      }

      System.out.println( "Done with Workspace server sample" );
   }

   /**
    * Runs five stored processes in turn, each with its own parameter set and local output folder.
    * The same map is cleared between runs so no parameter carries over.
    */
   protected void StoredProcSample()
   {
      // A raw map accepts any key and value types; 5 is only its initial capacity.
      HashMap params = new HashMap( 5 );

      DateFormat fmt = DateFormat.getDateTimeInstance();
      // Current date and time in the default locale's date-time format, sent as the name
      // parameter.
      params.put( "name", fmt.format( new Date() ) );

      RunStoredProcess( m_StoredProc_Streaming, params, "c:\\public\\JMP_STP_Results\\Streaming" );

      params.clear();
      // Eight parameters, C1 to C8, for the second stored process.
      params.put( "C1", "vip" );
      params.put( "C2", "ltgray" );
      params.put( "C3", "mop" );
      params.put( "C4", "dagr" );
      params.put( "C5", "pap" );
      params.put( "C6", "megr" );
      params.put( "C7", "vlip" );
      params.put( "C8", "cx303030" );

      RunStoredProcess( m_StoredProc_Transient, params, "c:\\public\\JMP_STP_Results\\Package" );

      params.clear();
      // Each of the last three runs gets only gender=F.
      params.put( "gender", "F" );

      RunStoredProcess( m_StoredProc_Dataset_Binary, params, "c:\\public\\JMP_STP_Results\\DatasetBin" );

      params.clear();
      params.put( "gender", "F" );

      RunStoredProcess( m_StoredProc_Dataset_Reference, params, "c:\\public\\JMP_STP_Results\\DatasetRef" );

      params.clear();
      params.put( "gender", "F" );

      RunStoredProcess( m_StoredProc_View_Reference, params, "c:\\public\\JMP_STP_Results\\ViewRef" );
   }

   /**
    * Creates the stored process through m_oms and forces HTML content and GIF images. It then adds
    * the caller's parameters, executes into destFolder, and prints the status, SAS log, output
    * files and any result datasets. Dispose always runs in the finally block.
    */
   protected void RunStoredProcess( String stpid, Map params, String destFolder )
   {
      StoredProcess realstp = null;

      try
      {
         // Needs a live m_oms. A failure here or in any later step is caught below as Throwable.
         realstp = StoredProcess.Create( stpid, m_oms );

         // Use to force content mime type
         realstp.setParameterValue( "_ODSDEST", "HTML" );

         // Use to force image mime type
         realstp.setParameterValue( "_GOPT_DEVICE", "GIF" );

         // The caller's parameters are applied after the two fixed ones; a null map leaves just
         // those two.
         if ( params != null )
            realstp.setParameterValues( params );

         // Execute writes output under destFolder and returns a status code, which is printed as
         // is.
         int status = realstp.Execute( destFolder );
         System.out.println( "TestApp:  Stored process execute status:  " + String.valueOf( status ) );

         // Output the stored process SAS log
         System.out.println( realstp.getSASLog() );

         ResultFile mainFile = realstp.getMainResultFile();
         List outFiles = realstp.getCompanionFiles();

         // The file list prints only when a main file exists or the companion list is non-empty.
         if ( mainFile != null || ( outFiles != null && outFiles.size() > 0 ) )
         {
            System.out.println( "TestApp:  Stored process output files:" );

            if ( mainFile != null )
               System.out.println( "   Main output file:  " + mainFile.getFilename() + ", " + mainFile.getMIMEType() );

            for ( int i = 0; i < outFiles.size(); i++ )
            {
               ResultFile comp = (ResultFile)outFiles.get( i );
               System.out.println( "   Companion file:  " + comp.getFilename() + ", " + comp.getMIMEType() );
            }
         }

         // Names and result sets are paired by index: name i labels result set i.
         List datasetNames = realstp.getDatasetNames();
         List datasets = realstp.getDatasetResultSets();

         for ( int i = 0; i < datasets.size(); i++ )
         {
            String dsname = (String)datasetNames.get( i );
            System.out.println( "Result dataset, name:  " + dsname );

            ResultSet rs = (ResultSet)datasets.get( i );
            ResultSetMetaData rsmd = rs.getMetaData();
            int colCount = rsmd.getColumnCount();

            // A result with zero columns skips both the column list and the row printout, but is
            // still closed below.
            if ( colCount > 0 )
            {
               for ( int j = 1; j <= colCount; j++ )
               {
                  String colName = rsmd.getColumnName( j );
                  System.out.println( "   Column " + j + " is " + colName );
               }

               int row = 1;
               // Row numbers start at 1, and only column 1 is printed for each row.
               while ( rs.next() )
               {
                  System.out.println( "   Value of column 1, row " + String.valueOf( row ) + ":  " + rs.getString( 1 ) );
                  row++;
               }
            }

            rs.close();
         }
      }
      catch ( Throwable tex )
      {
         System.out.println( "UNEXPECTED Exception running a stored process." );
         tex.printStackTrace();
      }
      finally
      {
         try
         {
            // Runs on success and failure alike, so the stored process is disposed even after an
            // exception; a Dispose failure is printed, not rethrown.
            if ( realstp != null )
               realstp.Dispose();
         }
         catch ( Exception ex )
         {
            System.out.println( "UNEXPECTED Exception ending stored process execution." );
            ex.printStackTrace();
         }
      }
   }

   /**
    * Copies a fixed server file to m_fileCopyLocalPath plus random.xls, through a fileref assigned
    * on the workspace server.
    */
   protected void testCopyBinaryFileFromServer( boolean bOMR )
   {
      System.out.println( "===== testCopyBinaryFileFromServer" );

      if ( doConnect( bOMR ) )
      {
         IWorkspace iw = m_ws.getIWorkspace();

         // Get the FileService
         IFileService fileService = iw.FileService();

         try
         {
            // Out-parameter that receives the fileref name from AssignFileref, printed below; the
            // call itself passes an empty name.
            StringHolder assignedName = new StringHolder();
            String serverSourcePath = "C:\\public\\random.xls";

            // Allocate a fileref for accessing the server file
            IFileref fileref = fileService.AssignFileref("", "DISK", serverSourcePath, "", assignedName);
            System.out.println("Assigned fileref " + assignedName.value + " to " + serverSourcePath);
            System.out.println("About to copy...");

            String localDestPath = m_fileCopyLocalPath + "random.xls";
            FilerefHelper.copyBinaryFileFromServer(fileref, localDestPath);

            System.out.println("Copy complete.  Saved in: " + localDestPath);
         }
         catch (Exception e)
         {
            System.out.println("UNEXPECTED Exception copying binary file.");
            e.printStackTrace();
         }
      }

      System.out.println( "===== testCopyBinaryFileFromServer End" );
   }

   protected void testCopyTextFileFromServer( boolean bOMR )
   {
      // Line length limit handed to FilerefHelper for the text copy.
      int lineTruncationLength = 4096;

      System.out.println( "===== testCopyTextFileFromServer" );

      // As in the other file tests, this workspace stays open after the method ends, until the
      // next doConnect or Cleanup.
      if ( doConnect( bOMR ) )
      {
         IWorkspace iw = m_ws.getIWorkspace();

         // Get the FileService
         IFileService fileService = iw.FileService();

         try
         {
            StringHolder assignedName = new StringHolder();
            String serverSrcPath = "C:\\public\\test_raw.xml";

            // Allocate a fileref for accessing the server file
            IFileref fileref = fileService.AssignFileref("", "DISK", serverSrcPath, "", assignedName);
            System.out.println("Assigned fileref " + assignedName.value + " to " + serverSrcPath);
            System.out.println("About to copy...");

            String localDestPath = m_fileCopyLocalPath + "test_raw.xml";
            FilerefHelper.copyTextFileFromServer(fileref, localDestPath, lineTruncationLength);

            System.out.println("Copy complete.  Saved in: " + localDestPath);
         }
         catch (Exception e)
         {
            System.out.println("UNEXPECTED Exception copying text file.");
            e.printStackTrace();
         }
      }

      System.out.println( "===== testCopyTextFileFromServer End" );
   }

   protected void testCopyTextFileToBuffer( boolean bOMR )
   {
      int lineTruncationLength = 4096;

      System.out.println( "===== testCopyTextFileToBuffer" );

      if ( doConnect( bOMR ) )
      {
         IWorkspace iw = m_ws.getIWorkspace();

         // Get the FileService
         IFileService fileService = iw.FileService();

         try
         {
            StringHolder assignedName = new StringHolder();
            String serverSrcPath = "C:\\public\\traffic_highlight.xml";

            // Allocate a fileref for accessing the server file
            IFileref fileref = fileService.AssignFileref("", "DISK", serverSrcPath, "", assignedName);
            System.out.println("Assigned fileref " + assignedName.value + " to " + serverSrcPath);
            System.out.println("About to copy...");

            StringHolder outBuffer = new StringHolder();
            // Success and content are reported separately: true with a null buffer still counts as
            // a completed copy.
            boolean success = FilerefHelper.copyTextFileToBuffer( fileref, outBuffer, lineTruncationLength );

            if (success)
            {
               String buffer = outBuffer.value;

               if (buffer != null)
               {
                  System.out.println("Copy complete. Stats:");
                  System.out.println("   buffer.length = " + buffer.length());
                  System.out.println("   ..................start buffer.............");
                  System.out.println(buffer);
                  System.out.println("   ..................end buffer...............");
               }
               else
               {
                  System.out.println("Copy complete - buffer is empty.");
               }
            }
            else
            {
               System.out.println("Copy failed.");
            }
         }
         catch (Exception e)
         {
            System.out.println("UNEXPECTED Exception copying text file to buffer.");
            e.printStackTrace();
         }
      }

      System.out.println( "===== testCopyTextFileToBuffer End" );
   }

   protected void testCopyBinaryFileToServer( boolean bOMR )
   {
      System.out.println( "===== testCopyBinaryFileToServer" );

      if ( doConnect( bOMR ) )
      {
         IWorkspace iw = m_ws.getIWorkspace();

         // Get the FileService
         IFileService fileService = iw.FileService();

         try
         {
            StringHolder assignedName = new StringHolder();
            String serverDestPath = "C:\\public\\saspjs_SpaceDoggy_java2.gif";

            // Allocate a fileref for accessing the server file
            IFileref destFileref = fileService.AssignFileref("", "DISK", serverDestPath, "", assignedName);
            System.out.println("Assigned fileref " + assignedName.value + " to " + serverDestPath);
            System.out.println("About to copy...");

            String localSrcPath = m_fileCopyLocalPath + "SpaceDoggy_orig.gif";

            // Upload direction, with the local source first and the server fileref second. The
            // boolean result picks which message prints, while exceptions go to the catch.
            boolean success = FilerefHelper.copyBinaryFileToServer(localSrcPath, destFileref);

            if (success)
            {
               System.out.println("Copy complete.  Copied " + localSrcPath + " to the server in: " + serverDestPath);
            }
            else
            {
               System.out.println("Copy failed.  Unable to copy " + localSrcPath + " to the server in: " + serverDestPath);
            }
         }
         catch (Exception e)
         {
            System.out.println("UNEXPECTED Exception copying binary file TO server.");
            e.printStackTrace();
         }
      }

      System.out.println( "===== testCopyBinaryFileToServer End" );
   }

   protected void testGetServerFilesize( boolean bOMR )
   {
      System.out.println( "===== testGetServerFilesize" );

      if ( doConnect( bOMR ) )
      {
         IWorkspace iw = m_ws.getIWorkspace();

         // Get the FileService
         IFileService fileService = iw.FileService();

         try
         {
            String serverPath = "C:\\public\\alleyman.jpg";
            StringHolder assignedName = new StringHolder();

            IFileref fileref = fileService.AssignFileref("", "DISK", serverPath, "", assignedName);
            System.out.println("Assigned fileref " + assignedName.value + " to " + serverPath);

            // Size of the server file as a long, printed with its path.
            long fileSize = FilerefHelper.getServerFilesize( fileref );

            System.out.println( "FilerefHelper.getServerFilesize(" + serverPath + ") = " + fileSize );
         }
         catch (Exception e)
         {
            System.out.println("UNEXPECTED Exception getting server file size");
            e.printStackTrace();
         }
      }

      System.out.println( "===== testGetServerFilesize End" );
   }
}
