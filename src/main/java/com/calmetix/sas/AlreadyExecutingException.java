package com.calmetix.sas;

/**
 * Thrown by StoredProcess.BeginExecute while an earlier execution has not been disposed.
 */
public class AlreadyExecutingException extends Exception {

    public static final long serialVersionUID = 1L;
}
