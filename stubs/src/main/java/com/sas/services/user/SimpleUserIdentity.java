// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.user;

import java.util.Objects;

public class SimpleUserIdentity {
    private final String userId;
    private final String password;
    private final String domain;

    public SimpleUserIdentity(String userId, String password, String domain) {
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
        return other instanceof SimpleUserIdentity o && Objects.equals(userId, o.userId)
                && Objects.equals(password, o.password) && Objects.equals(domain, o.domain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, password, domain);
    }
}
