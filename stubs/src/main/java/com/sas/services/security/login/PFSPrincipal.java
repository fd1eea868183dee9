// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.security.login;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

public class PFSPrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public PFSPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Objects.equals(name, ((PFSPrincipal) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), name);
    }
}
