// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.security.login;

import java.io.Serializable;
import java.util.Objects;

/** A user ID and password for one authentication domain. */
public class PFSCredential implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String userId;
    private final String password;
    private final String domain;

    public PFSCredential(String userId, String password, String domain) {
        this.userId = userId;
        this.password = password;
        this.domain = domain;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PFSCredential o && Objects.equals(userId, o.userId)
                && Objects.equals(password, o.password) && Objects.equals(domain, o.domain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, password, domain);
    }
}
