// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.security.login;

/** The identity on the metadata server, with where and how the login reached it. */
public class OMIServerPrincipal extends PFSPrincipal {
    private static final long serialVersionUID = 1L;

    public OMIServerPrincipal(String name) {
        super(name);
    }

    public void setDescription(String description) {
    }

    public void setUserId(String userId) {
    }

    public void setHost(String host) {
    }

    public void setPort(int port) {
    }

    public void setDomain(String domain) {
    }

    public void setProtocol(String protocol) {
    }

    public void setPassword(String password) {
    }

    public void setBase(String base) {
    }
}
