// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.entities;

public class AttributeSetException extends Exception {
    private static final long serialVersionUID = 1L;
}
