// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.io;

import java.io.InputStream;

public class RemoteInputStream {
    public static InputStream getInputStream(Object source, Object options) {
        throw new UnsupportedOperationException("TODO");
    }
}
