/*
 * Starts the SAS platform services once from a serviceConfig.xml resource and caches each service
 * in a static field that the static getters return. init must succeed before any getter yields a
 * non-null value; MetadataServer.Connect calls it before building a server. The stored process
 * service is not taken from CorePlatformServices like the others but is looked up through the
 * discovery service with a template naming its interface. All state is static and shared by every
 * caller in the JVM.
 */
package com.calmetix.sas;

import com.sas.services.ServiceException;
import com.sas.services.deployment.CorePlatformServices;
import com.sas.services.deployment.MetadataSourceInterface;
import com.sas.services.deployment.PlatformServices;
import com.sas.services.deployment.PlatformServicesConfiguration;
import com.sas.services.deployment.URLMetadataSource;
import com.sas.services.discovery.DiscoveryServiceInterface;
import com.sas.services.discovery.ServiceTemplate;
import com.sas.services.information.InformationServiceInterface;
import com.sas.services.logging.LoggingServiceInterface;
import com.sas.services.security.AuthenticationServiceInterface;
import com.sas.services.session.SessionServiceInterface;
import com.sas.services.storedprocess.StoredProcessServiceInterface;
import com.sas.services.user.UserServiceInterface;

import java.net.URL;

/*
 * The ServiceDeployment class starts the SAS platform services and
 * holds references to them.
 *
 */
 
public class ServiceDeployment
{
    /**
     * Class.getResource resolves this relative name against MetadataServer's package, so the file
     * must sit in the com/calmetix/sas resource directory.
     */
    private static final String SERVICE_DEPLOYMENT_FILENAME = "serviceConfig.xml";

    /*
     * Static Variables
     */

    private static boolean s_bIsInitialized = false;
    
    /*
     * SAS platform services
     */
    private static DiscoveryServiceInterface  s_DiscoService;

    private static StoredProcessServiceInterface s_STPService;
	private static SessionServiceInterface s_SessionService;
	private static UserServiceInterface     s_UserService;

	private static InformationServiceInterface s_InformationService;
    private static AuthenticationServiceInterface s_AuthenticationService;
    private static LoggingServiceInterface s_LoggingService;
    
    /**
     * Starts the platform services from the service deployment configuration
     * and saves references to them.  Does nothing if already initialized.
     * MetadataServer.Connect calls this function itself.
     * @throws Exception
     */
    public static void init() throws Exception
    {
    	// The flag is set only at the end of init, so a failure partway leaves it false and the
    	// next call starts over from the beginning.
    	if ( ServiceDeployment.s_bIsInitialized )
    	{
    		return;
    	}

    	//Initialize the DeploymentManager class and start the Platform Services.

		URL url = MetadataServer.class.getResource(SERVICE_DEPLOYMENT_FILENAME);
        // getResource returns null when the file is absent, so this check stops init with a
        // message naming the file it could not find.
        if(url == null) {
            throw new com.sas.services.ServiceException("can't find service deployment configuration: " + SERVICE_DEPLOYMENT_FILENAME);
        }
		// The configuration takes an array of sources; here it holds only the one URL source for
		// the deployment file.
		MetadataSourceInterface[] localServiceDeployment = new MetadataSourceInterface[1];

		localServiceDeployment[0] = new URLMetadataSource(url);
		// The configuration is set before startServices so that the services start from this
		// deployment file.
		PlatformServices.setServicesConfiguration(
				new PlatformServicesConfiguration(localServiceDeployment, null));
		CorePlatformServices.startServices();
		
        //Save references to the services.
        ServiceDeployment.s_DiscoService = CorePlatformServices.getDiscoveryService();
        ServiceDeployment.s_UserService = CorePlatformServices.getUserService();
        ServiceDeployment.s_SessionService = CorePlatformServices.getSessionService();
        ServiceDeployment.s_InformationService = CorePlatformServices.getInformationService();
        ServiceDeployment.s_AuthenticationService = CorePlatformServices.getAuthenticationService();
        ServiceDeployment.s_LoggingService = CorePlatformServices.getLoggingService(); 

        // The template matches services by the interfaces they implement; this one-element array
        // asks for a stored process service.
        Class[] serviceClasses = new Class[1];
        serviceClasses[0] = StoredProcessServiceInterface.class;
        ServiceTemplate st = new ServiceTemplate(serviceClasses, null);
        // The cast assumes the discovered service implements the interface named in the template.
        ServiceDeployment.s_STPService = (StoredProcessServiceInterface) ServiceDeployment.s_DiscoService.findService(st);
		// Set last, after every reference is stored, so a true flag means the whole sequence above
		// completed.
		ServiceDeployment.s_bIsInitialized = true;    	
    }


    /*
     * Getters
     */

	/**
	 * gets the DiscoveryService
	 * 
	 * @return DiscoveryServiceInterface
	 */
	public static DiscoveryServiceInterface getDiscoveryService ()
	{
	    // Like every getter here, this returns null until init has run successfully.
	    return ServiceDeployment.s_DiscoService;
	}

    /**
     * gets the UserService
     * 
     * @return UserServiceInterface
     */
	public static UserServiceInterface getUserService()
	{
		return ServiceDeployment.s_UserService;
	}
	
    /**
     * gets the SessionService
     * 
     * @return SessionServiceInterface
     */
	public static SessionServiceInterface getSessionService()
	{
		return ServiceDeployment.s_SessionService;
	}
	
	public static AuthenticationServiceInterface getAuthenticationService()
	{
		return ServiceDeployment.s_AuthenticationService;
	}
	
    /**
     * gets the InformationService
     * 
     * @return InformationServiceInterface
     */
	public static InformationServiceInterface getInformationService()
	{
		return ServiceDeployment.s_InformationService;
	}
	
	public static LoggingServiceInterface getLoggingService()
	{
		return ServiceDeployment.s_LoggingService;
	}
	
	/**
	 * Unlike the other getters, this value comes from the discovery lookup rather than directly
	 * from CorePlatformServices.
	 */
	public static StoredProcessServiceInterface getSTPService()
    {
        return ServiceDeployment.s_STPService;
    }
}
