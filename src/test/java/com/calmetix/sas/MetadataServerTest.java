/*
 * Checks MetadataServer.Connect and the services that ServiceDeployment.init makes available. It
 * looks at the identity, principals and credentials a login yields, the cause each connect error
 * carries, repository selection, and what Disconnect releases. The server tree is copied once for
 * the class. Tests connect through the connect helper, or directly as another user, and disconnect
 * at the end. assertCause shows that each connect failure reaches the caller inside a
 * UserInitializationException whose cause keeps the original type.
 */
package com.calmetix.sas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sas.services.security.login.BadHostException;
import com.sas.services.security.login.ConnectRefusedException;
import com.sas.services.security.login.CredentialException;
import com.sas.services.security.login.PFSCredential;
import com.sas.services.security.login.PFSPrincipal;
import com.sas.services.user.UserInitializationException;
import com.sas.standin.ServerObject;
import com.sas.standin.UserContext;
import java.util.Set;
import javax.security.auth.Subject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.StringHolder;

class MetadataServerTest {

    @BeforeAll
    static void machine() {
        StandinRoot.fresh();
    }

    static MetadataServer connect() throws Exception {
        return MetadataServer.Connect("devserver.example", 8561, "sasdemo", "<password>", "DefaultAuth");
    }

    @Test
    void initStartsTheServicesAndFindsTheStoredProcessService() throws Exception {
        // init must run before any service getter; each getter then returns a non-null service.
        ServiceDeployment.init();
        assertNotNull(ServiceDeployment.getUserService());
        assertNotNull(ServiceDeployment.getSessionService());
        assertNotNull(ServiceDeployment.getInformationService());
        assertNotNull(ServiceDeployment.getAuthenticationService());
        assertNotNull(ServiceDeployment.getSTPService());
        assertNotNull(MetadataServer.getLogger());
    }

    @Test
    void connectLogsInThroughTheLoginModule() throws Exception {
        MetadataServer oms = connect();
        assertEquals("SAS Demo User", oms.getMetadataIdentity());
        // The cast exposes the JAAS Subject behind the user context.
        Subject subject = ((UserContext) oms.getUserContext()).getSubject();
        Set<PFSPrincipal> principals = subject.getPrincipals(PFSPrincipal.class);
        // The principals hold the user@domain name and the names of the groups the user belongs
        // to.
        assertTrue(principals.contains(new PFSPrincipal("sasdemo@DefaultAuth")));
        assertTrue(principals.contains(new PFSPrincipal("Sample Users")));
        assertTrue(principals.contains(new PFSPrincipal("Metadata Server: Unrestricted Users")));
        // The subject also carries a credential for another user in OtherAuth, not just the one
        // used to log in.
        assertTrue(subject.getPrivateCredentials().contains(new PFSCredential("omruser", "<password>", "OtherAuth")));
        assertNotNull(oms.getSessionContext());
        oms.Disconnect();
    }

    @Test
    void connectErrorsReachTheCaller() {
        // An unknown host, a refused port and wrong credentials each map to their own login
        // exception type.
        assertCause(BadHostException.class, "missing-host.example", 8561, "sasdemo", "<password>");
        assertCause(ConnectRefusedException.class, "devserver.example", 8111, "sasdemo", "<password>");
        assertCause(CredentialException.class, "devserver.example", 8561, "joeblow", "booyah");
    }

    private static void assertCause(Class<?> type, String host, int port, String user, String password) {
        UserInitializationException e = assertThrows(UserInitializationException.class,
                () -> MetadataServer.Connect(host, port, user, password, "DefaultAuth"));
        assertInstanceOf(type, e.getCause());
    }

    @Test
    void userWithoutPersonIsUnknown() throws Exception {
        MetadataServer oms = MetadataServer.Connect("devserver.example", 8561, "omruser", "<password>", "DefaultAuth");
        // A user whose metadata has no person object gets the identity "unknown".
        assertEquals("unknown", oms.getMetadataIdentity());
        oms.Disconnect();
    }

    @Test
    void defaultRepositoryAndRepositories() throws Exception {
        MetadataServer oms = connect();
        // An unknown repository returns false and leaves the default unset. The names then match
        // without regard to case, so "foundation" selects the Foundation repository.
        assertFalse(oms.setDefaultRepository("NoSuchRepository"));
        assertNull(oms.getDefaultRepository());
        assertTrue(oms.setDefaultRepository("foundation"));
        assertEquals("Foundation", oms.getDefaultRepository().getBase());
        // Only the absence of an exception is checked here.
        MetadataServer.dumpUserContext(oms.getUserContext());

        StringHolder out = new StringHolder();
        // The repository listing comes back as XML in the holder, with flags 0 and empty options.
        oms.getIOMI().GetRepositories(out, 0, "");
        assertEquals("<Repositories><Repository Id=\"A0000001.A5ZUJO1F\" Name=\"Foundation\" "
                + "Desc=\"Foundation repository\"/></Repositories>", out.value);
        oms.Disconnect();
    }

    @Test
    void disconnectReleasesAndDestroys() throws Exception {
        MetadataServer oms = connect();
        // The reference is taken before Disconnect, which clears the session context, so the
        // release can still be checked afterwards.
        ServerObject iomi = (ServerObject) oms.getIOMI();
        oms.Disconnect();
        assertTrue(iomi.isReleased());
        assertNull(oms.getSessionContext());
    }
}
