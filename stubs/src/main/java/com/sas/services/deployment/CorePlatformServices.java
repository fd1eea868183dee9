// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.deployment;

import com.sas.services.ServiceException;
import com.sas.services.discovery.DiscoveryServiceInterface;
import com.sas.services.information.InformationServiceInterface;
import com.sas.services.logging.LoggingServiceInterface;
import com.sas.services.security.AuthenticationServiceInterface;
import com.sas.services.session.SessionServiceInterface;
import com.sas.services.storedprocess.StoredProcessServiceInterface;
import com.sas.services.user.UserServiceInterface;
import com.sas.standin.DiscoveryService;
import com.sas.standin.InformationService;
import com.sas.standin.LoggingService;
import com.sas.standin.SessionService;
import com.sas.standin.UserService;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the services that the configuration's sources list, each a {@code <Service type="...">}; the
 * user service's {@code <LoginModule class="...">} with its {@code <Option name value>} is the JAAS
 * login module that logs users in.
 */
public final class CorePlatformServices {
    private static final List<Object> started = new ArrayList<>();
    private static DiscoveryServiceInterface discovery;
    private static UserServiceInterface user;
    private static SessionServiceInterface session;
    private static InformationServiceInterface information;
    private static AuthenticationServiceInterface authentication;
    private static LoggingServiceInterface logging;

    private CorePlatformServices() {
    }

    public static synchronized void startServices() throws ServiceException {
        PlatformServicesConfiguration config = PlatformServices.getServicesConfiguration();
        if (config == null) {
            throw new ServiceException("No platform services configuration is set.");
        }
        started.clear();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            for (MetadataSourceInterface source : config.getSources()) {
                Document doc;
                try (InputStream in = source.openStream()) {
                    doc = dbf.newDocumentBuilder().parse(in);
                }
                NodeList services = doc.getElementsByTagName("Service");
                for (int i = 0; i < services.getLength(); i++) {
                    start((Element) services.item(i));
                }
            }
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException("The platform services configuration can't be read: " + e, e);
        }
    }

    private static void start(Element service) throws ServiceException {
        String type = service.getAttribute("type");
        switch (type) {
            case "Logging" -> logging = add(new LoggingService());
            case "Discovery" -> discovery = add(new DiscoveryService(started));
            case "Session" -> session = add(new SessionService());
            case "Information" -> information = add(new InformationService());
            case "Authentication" -> authentication = add(new AuthenticationServiceInterface() { });
            case "StoredProcess" -> add(new StoredProcessServiceInterface() { });
            case "User" -> {
                Element module = (Element) service.getElementsByTagName("LoginModule").item(0);
                Map<String, String> options = new LinkedHashMap<>();
                NodeList list = module.getElementsByTagName("Option");
                for (int i = 0; i < list.getLength(); i++) {
                    Element option = (Element) list.item(i);
                    options.put(option.getAttribute("name"), option.getAttribute("value"));
                }
                user = add(new UserService(module.getAttribute("class"), options));
            }
            default -> throw new ServiceException("Unknown service type \"" + type + "\".");
        }
    }

    private static <T> T add(T service) {
        started.add(service);
        return service;
    }

    public static DiscoveryServiceInterface getDiscoveryService() {
        return discovery;
    }

    public static UserServiceInterface getUserService() {
        return user;
    }

    public static SessionServiceInterface getSessionService() {
        return session;
    }

    public static InformationServiceInterface getInformationService() {
        return information;
    }

    public static AuthenticationServiceInterface getAuthenticationService() {
        return authentication;
    }

    public static LoggingServiceInterface getLoggingService() {
        return logging;
    }
}
