// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.user;

import com.sas.services.ServiceException;

public class UserInitializationException extends ServiceException {
    private static final long serialVersionUID = 1L;
    private final UserContextInterface user;

    public UserInitializationException(String message, Throwable cause, UserContextInterface user) {
        super(message, cause);
        this.user = user;
    }

    /** The user context that was made before the failure, or null. */
    public UserContextInterface getUser() {
        return user;
    }
}
