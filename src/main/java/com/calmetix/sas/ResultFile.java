package com.calmetix.sas;

/**
 * One file written by a stored process run: its path and its MIME type.
 */
public class ResultFile {

    private String m_Filename;
    private String m_MIMEType;

    public ResultFile(String filename, String mimeType) {
        m_Filename = filename;
        m_MIMEType = mimeType;
    }

    public String getFilename()  {return m_Filename;}

    public String getMIMEType()  {return m_MIMEType;}
}
