// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SAS.IOptionServicePackage;

public final class DataTypeSeqHolder {
    public int[] value;

    public DataTypeSeqHolder() {
    }
}
