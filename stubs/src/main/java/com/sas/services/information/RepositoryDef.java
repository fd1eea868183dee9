// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information;

public class RepositoryDef {
    private final String host;
    private final String port;
    private final String domain;
    private final String name;
    private final String protocol;
    private final String alias;

    public RepositoryDef(String host, String port, String domain, String name, String protocol, String alias) {
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.name = name;
        this.protocol = protocol;
        this.alias = alias;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getAlias() {
        return alias;
    }
}
