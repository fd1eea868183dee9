/*
 * Declares a native-code callback taking a stored process id and status.
 */
package com.calmetix.sas;

public class Natives
{
    public static native void onStoredProcessStatusChanged(int stpId, int status);
}
