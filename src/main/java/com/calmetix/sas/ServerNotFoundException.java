package com.calmetix.sas;

/**
 * Thrown by WorkspaceServer.ConnectByLogicalName when the default repository has no logical
 * server of the given name.
 */
public class ServerNotFoundException extends Exception {

    public static final long serialVersionUID = 1L;
}
