package com.calmetix.sas;

import com.sas.meta.SASOMI.IOMI;
import com.sas.metadata.MdException;
import com.sas.services.ServiceException;
import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.ConnectionFactoryInterface;
import com.sas.services.connection.ConnectionInterface;
import com.sas.services.information.RepositoryDef;
import com.sas.services.information.RepositoryInterface;
import com.sas.services.logging.LoggerInterface;
import com.sas.services.session.SessionContextInterface;
import com.sas.services.user.UserContextInterface;
import com.sas.services.user.UserInitializationException;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/*
 * The MetadataServer class is intended for use within Java programs to
 * connect to a SAS metadata server.
 *
 */
public class MetadataServer
{
    private final static String JMP_DEF_REPOS = "_JMP_Default_Repos_";
    private Object m_SessionContextLockObject;

	private static IOMI s_LoginModuleIOMI = null;
	private static ConnectionFactoryInterface s_LoginModuleCXF = null;
	private static ConnectionInterface s_LoginModuleCX = null;


    /*
     * Instance Variables
     */


    // Connection information
	private IOMI m_IOMI = null;
    private ConnectionFactoryInterface m_ConnFactory = null;
    private ConnectionInterface m_Connection = null;
	private String m_Hostname = "";
    private int m_Port = 0;
    private String m_AuthDomain = "";
    private String m_Username = "";
    private String m_Password = "";

    // Context information
	private UserContextInterface m_UserContext;
    private SessionContextInterface m_SessionContext;

    // Logging infrastructure
    private static boolean s_TriedGetLogger = false;
    private static LoggerInterface s_Logger;

    /*
     * Methods
     */


    /**
     * A private constructor is used so the user must:
     * 
     *	1.	call the static "Connect" method
     * 	2.	call setDefaultRepository
     */
    private MetadataServer(String hostname
    						, int port
    						, String username
    						, String password
    						, String authDomain) throws ServiceException
    													, RemoteException	
    {
    	// debugging
    	if ( MetadataServer.getLogger() != null )
    	{
    		this.getLogger().debug("Logger enabled", this.getClass().getName());
    		this.getLogger().info("Connect to metadata server:  ", this.getClass().getName());
    		this.getLogger().info("   " + hostname + ", " + String.valueOf(port) + ", " + username + ", " + authDomain
    			, this.getClass().getName());
    	}

		m_Hostname = hostname;
    	m_Port = port;
    	m_AuthDomain = authDomain;
    	// established static memvars
    	// needed as part of LoginModuleImpl
    	this.initLoginModule();

    	// retrieve the userContext based on username/password/authDomain;
    	// if user initialization fails, fall back to the user carried
    	// by the exception when there is one
        try
        {
			m_UserContext = ServiceDeployment.getUserService().newUser(username, password, authDomain);    	
        }
        catch(UserInitializationException uiex)
        {
        	m_UserContext = uiex.getUser();
        	if ( m_UserContext == null )
        	{
        		throw uiex;
        	}
        }
        // retrieve the session context

        m_SessionContext = ServiceDeployment.getSessionService().newSessionContext(m_UserContext);
        m_SessionContextLockObject = m_SessionContext.lock("com.sas.jmp.MetadataServer");

		// co-opt the connection info stored by the LoginModuleImpl
		m_IOMI = MetadataServer.s_LoginModuleIOMI;
		m_ConnFactory = MetadataServer.s_LoginModuleCXF;
		m_Connection = MetadataServer.s_LoginModuleCX;
		
        // store username/password for future use
        this.setUserName(username);
        this.setPassword(password);

		// clear the static login connection info
		MetadataServer.s_LoginModuleIOMI = null;
		MetadataServer.s_LoginModuleCXF = null;
		MetadataServer.s_LoginModuleCX = null;
    }


    /**
     * Disconnects from the SAS metadata server and releases IOMI
     * 
     */    
    public void Disconnect()
    {
		this.getIOMI()._release();
		try
		{
			m_SessionContext.unlock(m_SessionContextLockObject);
			m_SessionContext.destroy();
			m_SessionContext = null;
		}
		catch(ServiceException sex)
		{
			sex.printStackTrace();
		}
		catch(RemoteException rex)
		{
			rex.printStackTrace();
		}
		try
		{
			m_Connection.close();
			m_ConnFactory.getAdminInterface().destroy();
		}
		catch (ConnectionFactoryException cfe)
		{
			cfe.printStackTrace();
		}
    }

    /**
     * sets two static member variables on
     * the LoginModuleImpl object
     * 
     */
    private void initLoginModule()
    {
        LoginModuleImpl.setHost(m_Hostname);
        LoginModuleImpl.setPort(m_Port);
    }


    /**
     * Sets the repository by name.
     * Removes all repositories from the user context, then connects
     * to the named repository using "omi".
     * 
     * @param reposName The name of the default repository
     * @return true if the connection succeeded, false otherwise
     * 
     */    
	public boolean setDefaultRepository(String reposName)
    {
        boolean rc = true;

        try
        {
	        List allRepos = m_UserContext.getRepositories();
	        Iterator iter = allRepos.iterator();
	        while ( iter.hasNext() )
	        {
	        	RepositoryInterface repos = (RepositoryInterface)iter.next();
	        	m_UserContext.removeRepository(repos);
	            if ( MetadataServer.hasLogger() )
	            {
	            	MetadataServer.getLogger().info("Removing repository " + repos.getBase() + " from user context."
	            																, this.getClass().getName());
	            }
	        }

            if ( MetadataServer.hasLogger() )
            {
            	MetadataServer.getLogger().info("Connecting userContext to repository "+reposName+"."
            			, this.getClass().getName());
            }
            RepositoryDef rd = new RepositoryDef(m_Hostname
    											, String.valueOf(m_Port)
    											, m_AuthDomain
    											, reposName
    											, "omi"
    											, MetadataServer.JMP_DEF_REPOS);
            
          ServiceDeployment.getInformationService().connect(m_UserContext, rd);
          if ( MetadataServer.hasLogger() )
          {
        	  MetadataServer.getLogger().info("Connection to repository successful.", this.getClass().getName());
          }
        }
        catch(RemoteException rex)
        {
            rex.printStackTrace();
            rc = false;
        }
        catch(ServiceException sex)
        {
            if ( MetadataServer.hasLogger() )
            {
                MetadataServer.getLogger().error("Exception connecting userContext to repository:  "+sex.getMessage()
                				, this.getClass().getName());
            }
            sex.printStackTrace();
            rc = false;
        }

        return rc;
    }
    
    RepositoryInterface getDefaultRepository()
    {
    	RepositoryInterface retval = null;
    	try
    	{
    		retval = this.getUserContext().getRepository(JMP_DEF_REPOS);
    		if (null == retval)
    		{
    			List allReps = this.getUserContext().getRepositories();
    			if ( allReps.size()  >  0 )
    			{
    				retval = (RepositoryInterface)allReps.get(0);
    			}
    		}
    	}
        catch(RemoteException rex)
        {
        	rex.printStackTrace();
        }
        catch(ServiceException sex)
        {
        	sex.printStackTrace();
        }
    	return retval;
    }

    public static void dumpUserContext(UserContextInterface userContext)
    {
    	try
    	{
    		List repositories = userContext.getRepositories();
    		Iterator iter = repositories.iterator();
    		while(iter.hasNext())
    		{
    			RepositoryInterface repos = (RepositoryInterface)iter.next();
    			if ( MetadataServer.hasLogger() )
            		getLogger().info(repos.getISName());
    		}
    	}
        catch(RemoteException rex)
        {
       		rex.printStackTrace();
        }
    }

    /**
     * Connects to the metadata server using the parameters provided
     * 
     * @param hostname the Hostname of server
     * @param port the Port to connect to
     * @param username The user name
     * @param password The clear-text password
     * @param authDomain The Authentication Domain name
     * @return the connected MetadataServer
     * @throws MdException
     * @throws RemoteException
     * @throws ServiceException
     */
    public static MetadataServer Connect(String hostname, int port
    									, String username
    									, String password
    									, String authDomain) throws  MdException
                        				, RemoteException
                        				, ServiceException
    {
        try
    	{
    		ServiceDeployment.init();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		throw new ServiceException("The platform services could not be started:  " + e.getMessage(), e);
    	}
    	return new MetadataServer(hostname, port, username, password, authDomain);
    }
    
    public static void setLoginConnectionInfo (ConnectionFactoryInterface cxf
												, ConnectionInterface cx
												, IOMI iomi)
    {
    	MetadataServer.s_LoginModuleCXF = cxf;
    	MetadataServer.s_LoginModuleCX = cx;
    	MetadataServer.s_LoginModuleIOMI = iomi;
    }



    /*
     * Getters
     */
    
    
    /**
     * gets the IOMI associated with this MetadataServer object
     * 
     * @return the IOMI
     */
    public IOMI getIOMI ()
    {
        return m_IOMI;
    }
     
    public UserContextInterface getUserContext()
    {
    	return m_UserContext;
    }
    
    public SessionContextInterface getSessionContext()
    {
    	return m_SessionContext;
    }

    /**
     * Returns whether a logger has been obtained.
     * @return true if a logger is available
     */
    public static boolean hasLogger()
    {
    	if ( MetadataServer.s_Logger != null )
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns the logger, trying to obtain it from the logging service
     * only once; may return null.
     */
    public static LoggerInterface getLogger()
    {
        if ( (MetadataServer.s_Logger == null) && (!MetadataServer.s_TriedGetLogger) )
        {
        	try
        	{
        		MetadataServer.s_Logger = ServiceDeployment.getLoggingService().getLogger("com.calmetix.sas");
        	}
        	catch(RemoteException re)
        	{}
        	MetadataServer.s_TriedGetLogger = true;
        }
		return MetadataServer.s_Logger;
    }

    void setUserName (String userName)
    {
        m_Username = userName;
    }

    String getUserName ()
    {
        return m_Username;
    }

    void setPassword (String password)
    {
        m_Password = password;
    }

    String getPassword ()
    {
        return m_Password;
    }
    
    /**
     * Returns the name of the user context, or an empty string on error
     * @return the metadata identity
     */
    public String getMetadataIdentity()
    {
    	String retval = "";
    	try
    	{
    		retval = this.m_UserContext.getName();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return retval;
    }

}
