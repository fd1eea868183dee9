// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.deployment;

public final class PlatformServices {
    private static PlatformServicesConfiguration configuration;

    private PlatformServices() {
    }

    public static synchronized void setServicesConfiguration(PlatformServicesConfiguration config) {
        configuration = config;
    }

    public static synchronized PlatformServicesConfiguration getServicesConfiguration() {
        return configuration;
    }
}
