/*
 * Receives execution status changes for one stored process, logs a message for each status code
 * from 1 to 5, and then forwards the raw status to the StoredProcess it was built with. Logging
 * goes through MetadataServer's shared static logger, so nothing is logged unless that logger has
 * already been obtained.
 */
package com.calmetix.sas;

import com.sas.services.logging.LoggerInterface;
import com.sas.services.storedprocess.ExecutionInterface;
import com.sas.services.storedprocess.ExecutionStatusListenerInterface;

import java.rmi.RemoteException;

public class STPStatusListener implements ExecutionStatusListenerInterface
{
	public static final long serialVersionUID = 1L;
    private StoredProcess m_STP;

    public STPStatusListener(StoredProcess stp) throws RemoteException
    {
        m_STP = stp;
    }

    private LoggerInterface getLogger()
    {
    	return MetadataServer.getLogger();
    }

    /**
     * Codes outside 1 to 5 match no case and log nothing, but they are still passed on, because
     * the forward comes after the switch.
     */
    public void executionStatusChanged(ExecutionInterface spei) throws RemoteException
    {
        int status = spei.getStatus();
        String stpid = this.m_STP.getId();

        // execution status codes
        switch (status)
        {
            case 1:
                // hasLogger only reports a logger already fetched by an earlier
                // MetadataServer.getLogger call, so these messages appear only after such a call
                // has succeeded.
                if (MetadataServer.hasLogger())
                    this.getLogger().info("ExecStatusListener:  " + stpid + ":  Execution has started.");
                break;

            case 2:
                if (MetadataServer.hasLogger())
                    this.getLogger().info("ExecStatusListener:  " + stpid + ":  FAILED:  SAS Exception occurred.");
                break;

            case 3:
                if (MetadataServer.hasLogger())
                    this.getLogger().info("ExecStatusListener:  " + stpid + ":  Execution completed successfully.");
                break;

            case 4:
                if (MetadataServer.hasLogger())
                    this.getLogger().info("ExecStatusListener:  " + stpid + ":  FAILED:  Exception occurred.");
                break;

            case 5:
                if (MetadataServer.hasLogger())
                    this.getLogger().info("ExecStatusListener:  " + stpid + ":  Destroyed.");
                break;
        }
        
        // The status is forwarded whether or not it was logged, so the stored process sees every
        // change.
        this.m_STP.OnStatusChanged(status);
    }
}
