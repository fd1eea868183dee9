// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.user;

import com.sas.services.security.login.PFSCredential;

/** An identity added to a user context: a credential for one authentication domain. */
public class SimpleUserIdentity extends PFSCredential {
    private static final long serialVersionUID = 1L;

    public SimpleUserIdentity(String userId, String password, String domain) {
        super(userId, password, domain);
    }
}
