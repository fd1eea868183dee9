// Stand-in server side: the logging service, over java.util.logging.
package com.sas.standin;

import com.sas.services.logging.LoggerInterface;
import com.sas.services.logging.LoggingServiceInterface;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingService implements LoggingServiceInterface {
    public LoggerInterface getLogger(String name) {
        Logger logger = Logger.getLogger(name);
        return new LoggerInterface() {
            public void debug(String message, String source) {
                logger.logp(Level.FINE, source, null, message);
            }

            public void info(String message) {
                logger.info(message);
            }

            public void info(String message, String source) {
                logger.logp(Level.INFO, source, null, message);
            }

            public void warn(String message, String source) {
                logger.logp(Level.WARNING, source, null, message);
            }

            public void error(String message, String source) {
                logger.logp(Level.SEVERE, source, null, message);
            }
        };
    }
}
