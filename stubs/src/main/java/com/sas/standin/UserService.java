// Stand-in server side: the user service, which logs a user in through the configured JAAS login module.
package com.sas.standin;

import com.sas.services.user.UserContextInterface;
import com.sas.services.user.UserInitializationException;
import com.sas.services.user.UserServiceInterface;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class UserService implements UserServiceInterface {
    private final String loginModule;
    private final Map<String, String> options;

    public UserService(String loginModule, Map<String, String> options) {
        this.loginModule = loginModule;
        this.options = options;
    }

    public UserContextInterface newUser(String user, String password, String domain)
            throws UserInitializationException {
        String name = domain == null || domain.isEmpty() ? user : user + "@" + domain;
        CallbackHandler handler = (Callback[] callbacks) -> {
            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback nc) {
                    nc.setName(name);
                } else if (callback instanceof PasswordCallback pc) {
                    pc.setPassword(password == null ? null : password.toCharArray());
                } else {
                    throw new UnsupportedCallbackException(callback);
                }
            }
        };
        Configuration config = new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String appName) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry(loginModule,
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        };
        Subject subject = new Subject();
        try {
            new LoginContext("PlatformServices", subject, handler, config).login();
        } catch (LoginException e) {
            throw new UserInitializationException("The user " + name + " can't be logged in: " + e.getMessage(), e, null);
        }
        return new UserContext(subject);
    }
}
