// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.security.login;

/** The identity on the metadata server, with where and how the login reached it. */
public class OMIServerPrincipal extends PFSPrincipal {
    private static final long serialVersionUID = 1L;
    private String description;
    private String userId;
    private String host;
    private int port;
    private String domain;
    private String protocol;
    private String password;
    private String base;

    public OMIServerPrincipal(String name) {
        super(name);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
