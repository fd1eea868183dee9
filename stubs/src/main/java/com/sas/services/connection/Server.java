// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

public interface Server {
    String getHost();

    int getPort();
}
