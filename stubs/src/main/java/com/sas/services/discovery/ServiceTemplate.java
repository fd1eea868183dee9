// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.discovery;

public class ServiceTemplate {
    private final Class[] serviceTypes;

    public ServiceTemplate(Class[] serviceTypes, Object[] attributes) {
        this.serviceTypes = serviceTypes;
    }

    public Class[] getServiceTypes() {
        return serviceTypes;
    }
}
