/*
 * Connects to a workspace server and narrows the connected object to a workspace interface. A
 * connection is made either directly by host and port with a user name and password, or by finding
 * a logical server by name in the metadata server's default repository. The returned instance owns
 * the workspace, connection, and factory, and Disconnect releases them in that order. When getting
 * the connection fails, the factory is destroyed before the exception is rethrown.
 */
package com.calmetix.sas;

import com.sas.iom.SAS.IWorkspace;
import com.sas.iom.SAS.IWorkspaceHelper;
import com.sas.services.connection.BridgeServer;
import com.sas.services.connection.ConnectionFactoryConfiguration;
import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.ConnectionFactoryInterface;
import com.sas.services.connection.ConnectionFactoryManager;
import com.sas.services.connection.ConnectionInterface;
import com.sas.services.connection.ManualConnectionFactoryConfiguration;
import com.sas.services.connection.Server;
import com.sas.services.connection.platform.PlatformConnectionFactoryConfiguration;
import com.sas.services.connection.platform.PlatformConnectionFactoryInterface;
import com.sas.services.connection.platform.PlatformConnectionFactoryManager;
import com.sas.services.information.Filter;
import com.sas.services.information.FilterInterface;
import com.sas.services.information.RepositoryInterface;
import com.sas.services.information.metadata.LogicalServerInterface;

import java.util.List;

public class WorkspaceServer {


    private IWorkspace m_IWorkspace = null;
    private ConnectionFactoryInterface m_ConnFactory = null;
    private ConnectionInterface m_Connection = null;


    /**
     * Private, so instances come only from ConnectByServer and ConnectByLogicalName, each of which
     * passes the factory that created the connection.
     */
    private WorkspaceServer(IWorkspace iWorkspace, ConnectionFactoryInterface cxf, ConnectionInterface cx)
    {
        m_IWorkspace = iWorkspace;
        m_ConnFactory = cxf;
        m_Connection = cx;
    }


    public IWorkspace getIWorkspace()  {  return m_IWorkspace; }


    /**
     * The workspace is released before its connection closes, and the factory is destroyed last. A
     * factory destroy error is printed and not rethrown.
     */
    public void Disconnect() {

        // Disconnect and free subobjects...

        m_IWorkspace._release();

        m_Connection.close();

        // Destroy the connection factory...
        try {
            m_ConnFactory.getAdminInterface().destroy();
        }
        catch(ConnectionFactoryException cfe) {cfe.printStackTrace(); }

    }



    /**
     * Uses a manual configuration for one bridge server identified by the fixed class id. The log
     * shows host, port, and user name, but not the password.
     */
    public static WorkspaceServer ConnectByServer(String hostname, int port, String username, String password)
                  throws ConnectionFactoryException {
        if (MetadataServer.hasLogger()) {
            MetadataServer.getLogger().info("ConnectByServer:", "com.calmetix.sas.WorkspaceServer");
            MetadataServer.getLogger().info(
                "   " + hostname + ", " + String.valueOf(port) + ", " + username, "com.calmetix.sas.WorkspaceServer");
        }

        Server server = new BridgeServer(
                "440196d4-90f0-11d0-9f41-00a024bb830c",	// workspace server class id
                hostname, port);

        ConnectionFactoryConfiguration cxfConfig = new ManualConnectionFactoryConfiguration(server);
        ConnectionFactoryInterface cxf = ConnectionFactoryManager.getConnectionFactory(cxfConfig);
        ConnectionInterface cx;
        // If getting the connection fails, the factory is destroyed before the exception is
        // rethrown, so the caller is not left holding a factory.
        try {
            cx = cxf.getConnection(username, password);
        }
        catch (ConnectionFactoryException cfe) {
            cxf.getAdminInterface().destroy();
            throw cfe;
        }
        org.omg.CORBA.Object obj = cx.getObject();
        IWorkspace iWorkspace = IWorkspaceHelper.narrow(obj);

        // Returns null, with the connection closed and the factory destroyed, when the connected
        // object does not narrow to a workspace.
        if (iWorkspace != null) {
            if (MetadataServer.hasLogger()) {
                MetadataServer.getLogger().info("Connection successful.", "com.calmetix.sas.WorkspaceServer");
            }
            return new WorkspaceServer(iWorkspace, cxf, cx);
        }

        cx.close();
        cxf.getAdminInterface().destroy();
        return null;
    }



    /**
     * Searches the default repository for a LogicalServer whose Name equals logicalName and uses
     * the first match, even when there are several.
     */
    public static WorkspaceServer ConnectByLogicalName(
            String logicalName, String username, String password,
            String authDomain,
            MetadataServer oms, String reposId)
            throws ServerNotFoundException, ConnectionFactoryException
    {


        if (MetadataServer.hasLogger()) {
            MetadataServer.getLogger().info("ConnectByLogicalName to " + logicalName, "com.calmetix.sas.WorkspaceServer");
        }

        RepositoryInterface defRepos = oms.getDefaultRepository();

        FilterInterface filter = new Filter("Name", 0, logicalName);
        filter.setType("LogicalServer");
        filter.setOMRFlags(8192);
        List matches = null;

        // A search exception is logged and leaves matches null, which then becomes
        // ServerNotFoundException.
        try {
            matches = defRepos.search(filter);
        }
        catch (Exception ex) {
            if (MetadataServer.hasLogger()) {
                MetadataServer.getLogger().error("Exception:  " + ex.getMessage(), "com.calmetix.sas.WorkspaceServer");
            }
        }




        // Both a failed search and an empty result throw ServerNotFoundException.
        if (matches == null || matches.size() == 0) {
            throw new ServerNotFoundException();
        }
        LogicalServerInterface iLogSvr = (LogicalServerInterface)matches.get(0);


        ConnectionInterface cx;
        PlatformConnectionFactoryConfiguration pcxfConfig =
            new PlatformConnectionFactoryConfiguration(iLogSvr);
        PlatformConnectionFactoryInterface pcxf =
            PlatformConnectionFactoryManager.getPlatformConnectionFactory(pcxfConfig);

        // Without a user name, connect with the metadata server's user context.
        try {
            if (username.length() == 0) {
                cx = pcxf.getConnection(oms.getUserContext());
            }
            else {
                // The auth domain is used only on this explicit-credentials path.
                cx = pcxf.getConnection(username, password, authDomain);
            }
        }
        catch (ConnectionFactoryException cfe) {
            // Same cleanup as ConnectByServer: the platform factory is destroyed before the
            // exception is rethrown.
            pcxf.getAdminInterface().destroy();
            throw cfe;
        }

        org.omg.CORBA.Object obj = cx.getObject();
        IWorkspace iWorkspace = IWorkspaceHelper.narrow(obj);

        if (iWorkspace != null) {
            if (MetadataServer.hasLogger()) {
                MetadataServer.getLogger().info("Connection successful.", "com.calmetix.sas.WorkspaceServer");
            }
            return new WorkspaceServer(iWorkspace, pcxf, cx);
        }

        // Null means the connection's object is not a workspace; the connection is closed and the
        // factory destroyed.
        cx.close();
        pcxf.getAdminInterface().destroy();
        return null;
    }


}
