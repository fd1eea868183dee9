// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information;

public interface FilterInterface {
    String getAttribute();

    int getCondition();

    String getValue();

    String getType();

    void setType(String type);

    int getOMRFlags();

    void setOMRFlags(int flags);
}
