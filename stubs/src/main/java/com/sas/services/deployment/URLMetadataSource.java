// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.deployment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class URLMetadataSource implements MetadataSourceInterface {
    private final URL url;

    public URLMetadataSource(URL url) {
        this.url = url;
    }

    public InputStream openStream() throws IOException {
        return url.openStream();
    }
}
