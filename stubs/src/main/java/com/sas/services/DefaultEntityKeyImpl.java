// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services;

import java.util.UUID;

/** A key that no other key made in this or any other process has. */
public class DefaultEntityKeyImpl {
    private final String key = UUID.randomUUID().toString();

    public String getEntityKey() {
        return key;
    }
}
