// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.information;

public class RepositoryDef {
    private final String name;
    private final String alias;

    public RepositoryDef(String host, String port, String domain, String name, String protocol, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
