// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.io;

import com.sas.standin.Content;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RemoteInputStream {
    /** The bytes of a file that a stored process run put out (an HTML file, a companion, a binary file). */
    public static InputStream getInputStream(Object source, Object options) {
        return new ByteArrayInputStream(((Content) source).content());
    }
}
