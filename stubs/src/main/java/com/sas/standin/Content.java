// Stand-in server side: what a stored process run put out for one file (streamed output or a package's
// file), which RemoteInputStream and RemoteReader hand to the client.
package com.sas.standin;

public interface Content {
    byte[] content();

    /** The character encoding of a text file, null for bytes. */
    String getEncoding();
}
