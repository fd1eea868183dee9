// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.connection;

public class BridgeServer implements Server {
    private final String host;
    private final int port;
    private String encryptionPolicy = "none";
    private String encryptionContent = "authentication";

    public BridgeServer(String classId, String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setEncryptionPolicy(String policy) {
        encryptionPolicy = policy;
    }

    public void setEncryptionContent(String content) {
        encryptionContent = content;
    }
}
