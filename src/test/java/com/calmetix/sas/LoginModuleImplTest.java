/*
 * Drives LoginModuleImpl through a JAAS-style initialize, login and commit. The callback handler
 * fills the name callback and then the password callback. Host and port are static setters on
 * LoginModuleImpl, so each test sets them before logging in, and ServiceDeployment.init runs once
 * before any test. The cases are a missing handler, port 0, splitting the user name at its last
 * '@', and a failed login that destroys the module's connection factory.
 */
package com.calmetix.sas;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.ConnectionFactoryInterface;
import com.sas.services.security.login.CredentialException;
import com.sas.services.security.login.PFSCredential;
import java.lang.reflect.Field;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoginModuleImplTest {

    @BeforeAll
    static void machine() throws Exception {
        StandinRoot.fresh();
        ServiceDeployment.init();
    }

    /**
     * The handler expects callbacks[0] to be the name and callbacks[1] the password. A null name
     * passes no handler at all, and the options map names the Foundation repository.
     */
    private static LoginModuleImpl module(Subject subject, String name, String password) {
        CallbackHandler handler = callbacks -> {
            ((NameCallback) callbacks[0]).setName(name);
            ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
        };
        LoginModuleImpl module = new LoginModuleImpl();
        module.initialize(subject, name == null ? null : handler, Map.of(), Map.of("repository", "Foundation"));
        return module;
    }

    @Test
    void loginNeedsHandlerHostAndPort() throws Exception {
        // Without a handler, login throws LoginException before it needs a host or port.
        assertThrows(LoginException.class, () -> module(new Subject(), null, "").login());
        LoginModuleImpl.setHost("devserver.example");
        // Port 0 makes login return false rather than throw.
        LoginModuleImpl.setPort(0);
        assertFalse(module(new Subject(), "sasdemo@DefaultAuth", "<password>").login());
    }

    @Test
    void domainIsSplitAtTheLastAt() throws Exception {
        LoginModuleImpl.setHost("devserver.example");
        LoginModuleImpl.setPort(8561);
        Subject subject = new Subject();
        // After trimming, "sasdemo@x@DefaultAuth" splits at the last '@' into user "sasdemo@x" and
        // domain DefaultAuth, so the login fails for that user.
        LoginModuleImpl module = module(subject, " sasdemo@x@DefaultAuth ", "<password>");
        assertThrows(LoginException.class, module::login);

        module = module(subject, " sasdemo@DefaultAuth ", "<password>");
        // The same subject is reused, and the trimmed " sasdemo@DefaultAuth " splits into sasdemo
        // and DefaultAuth.
        assertTrue(module.login());
        assertTrue(module.commit());
        // commit places a credential built from the split user, the password and the domain into
        // the subject's private credentials.
        assertTrue(subject.getPrivateCredentials().contains(new PFSCredential("sasdemo", "<password>", "DefaultAuth")));
    }

    @Test
    void failedLoginDestroysItsConnectionFactory() throws Exception {
        LoginModuleImpl.setHost("devserver.example");
        LoginModuleImpl.setPort(8561);
        LoginModuleImpl module = module(new Subject(), "joeblow@DefaultAuth", "booyah");
        assertThrows(CredentialException.class, module::login);
        // Reflection reads the private cxf field to show that the factory refuses even valid
        // credentials once the login has failed.
        Field cxf = LoginModuleImpl.class.getDeclaredField("cxf");
        cxf.setAccessible(true);
        ConnectionFactoryInterface factory = (ConnectionFactoryInterface) cxf.get(module);
        assertThrows(ConnectionFactoryException.class, () -> factory.getConnection("sasdemo", "<password>"));
    }
}
