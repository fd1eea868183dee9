// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information;

public interface FilterInterface {
    String getAttribute();

    String getValue();

    String getType();

    void setType(String type);

    void setOMRFlags(int flags);
}
