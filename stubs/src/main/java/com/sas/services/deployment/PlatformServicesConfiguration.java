// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.deployment;

public class PlatformServicesConfiguration {
    private final MetadataSourceInterface[] sources;

    public PlatformServicesConfiguration(MetadataSourceInterface[] sources, Object[] options) {
        this.sources = sources;
    }

    public MetadataSourceInterface[] getSources() {
        return sources;
    }
}
