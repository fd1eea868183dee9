// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.security;

/** No member of it is called: the platform's services hand it out, nothing more. */
public interface AuthenticationServiceInterface {
}
