// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.storedprocess;

/** No member of it is called: the project finds the service and keeps it. */
public interface StoredProcessServiceInterface {
}
