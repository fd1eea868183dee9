// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.deployment;

public class PlatformServicesConfiguration {
    private final MetadataSourceInterface[] sources;
    private final Object[] options;

    public PlatformServicesConfiguration(MetadataSourceInterface[] sources, Object[] options) {
        this.sources = sources;
        this.options = options;
    }

    public MetadataSourceInterface[] getSources() {
        return sources;
    }

    public Object[] getOptions() {
        return options;
    }
}
