// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.metadata;

public class MdException extends Exception {
    private static final long serialVersionUID = 1L;
}
