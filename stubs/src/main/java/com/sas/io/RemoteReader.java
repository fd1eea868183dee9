// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.io;

import com.sas.standin.Content;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class RemoteReader {
    /** The text of a text file that a stored process run put out, read in its encoding (UTF-8 when none). */
    public static Reader getReader(Object source, Object options) {
        Content c = (Content) source;
        Charset cs = c.getEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(c.getEncoding());
        return new InputStreamReader(new ByteArrayInputStream(c.content()), cs);
    }
}
