// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information;

public class Filter implements FilterInterface {
    private final String attribute;
    private final String value;
    private String type;

    /** condition 0: the attribute equals the value. */
    public Filter(String attribute, int condition, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOMRFlags(int flags) {
    }
}
