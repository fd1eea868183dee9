// Stand-in server side: the discovery service, over the services that were started.
package com.sas.standin;

import com.sas.services.discovery.DiscoveryServiceInterface;
import com.sas.services.discovery.ServiceTemplate;
import java.util.Arrays;
import java.util.List;

public class DiscoveryService implements DiscoveryServiceInterface {
    private final List<Object> services;

    public DiscoveryService(List<Object> services) {
        this.services = services;
    }

    /** The first started service that implements every type the template names, or null. */
    public Object findService(ServiceTemplate template) {
        for (Object service : services) {
            if (Arrays.stream(template.getServiceTypes()).allMatch(t -> t.isInstance(service))) {
                return service;
            }
        }
        return null;
    }
}
