// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.iom.SASIOMDefs;

public final class BooleanSeqHolder {
    public boolean[] value;

    public BooleanSeqHolder() {
    }
}
