// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.deployment;

import java.io.IOException;
import java.io.InputStream;

public interface MetadataSourceInterface {
    InputStream openStream() throws IOException;
}
