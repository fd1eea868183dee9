// Stand-in for the statistics platform's client library: only what this project calls, written from its callers.
package com.sas.services.logging;

public interface LoggerInterface {
    void debug(String message, String source);

    void info(String message);

    void info(String message, String source);

    void warn(String message, String source);

    void error(String message, String source);
}
