package com.calmetix.sas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sas.iom.SAS.ILanguageService;
import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.InvalidCredentialsException;
import com.sas.services.user.SimpleUserIdentity;
import com.sas.standin.ServerObject;
import java.net.ConnectException;
import java.net.UnknownHostException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WorkspaceServerTest {
    static final String LOGICAL = "SASMain - Logical Workspace Server";

    @BeforeAll
    static void machine() {
        StandinRoot.fresh();
    }

    /**
     * Each logical-name test opens its own metadata connection, with foundation as the default
     * repository, and disconnects it at the end.
     */
    static MetadataServer metadata() throws Exception {
        MetadataServer oms = MetadataServer.Connect("devserver.example", 8561, "sasdemo", "<password>", "DefaultAuth");
        oms.setDefaultRepository("foundation");
        return oms;
    }

    @Test
    void connectByServerSubmitsCodeToTheLogAndDisconnects() throws Exception {
        WorkspaceServer ws = WorkspaceServer.ConnectByServer("devserver.example", 8591, "sasdemo", "<password>");
        ILanguageService lang = ws.getIWorkspace().LanguageService();
        lang.Reset();
        lang.Submit("data a; x=1;\nproc print; run;");
        // The log echoes each submitted line after its number (1, then 2). A second FlushLog
        // returns "" because the first one drained the log, and the listing stays empty.
        assertEquals("1          data a; x=1;\n2          proc print; run;\n", lang.FlushLog(1000));
        assertEquals("", lang.FlushLog(1000));
        assertEquals("", lang.FlushList(1000));

        ws.Disconnect();
        assertTrue(((ServerObject) ws.getIWorkspace()).isReleased());
    }

    @Test
    void connectByServerFailsForAnUnknownHostAWrongPortOrABadPassword() {
        // The factory wraps the low-level cause: UnknownHostException for the host and
        // ConnectException for the port. A bad password instead throws InvalidCredentialsException
        // itself.
        Exception host = assertThrows(ConnectionFactoryException.class,
                () -> WorkspaceServer.ConnectByServer("not_a_real_server", 9999, "joeblow", "booyah"));
        assertInstanceOf(UnknownHostException.class, host.getCause());
        Exception port = assertThrows(ConnectionFactoryException.class,
                () -> WorkspaceServer.ConnectByServer("workspace-host.example", 9999, "omruser", "<password>"));
        assertInstanceOf(ConnectException.class, port.getCause());
        assertThrows(InvalidCredentialsException.class,
                () -> WorkspaceServer.ConnectByServer("workspace-host.example", 8592, "omruser", "booyah"));
    }

    @Test
    void connectByLogicalNameWithoutUserLogsInWithTheUserContextsCredential() throws Exception {
        MetadataServer oms = metadata();
        // With an empty user, the connect takes its credential from the metadata user context, so
        // adding a wrong identity for the same user and domain makes the next connect fail.
        WorkspaceServer.ConnectByLogicalName(LOGICAL, "", "", "", oms, null).Disconnect();

        SimpleUserIdentity wrong = new SimpleUserIdentity("sasdemo", "booyah", "DefaultAuth");
        oms.getUserContext().addIdentity(wrong);
        assertThrows(InvalidCredentialsException.class,
                () -> WorkspaceServer.ConnectByLogicalName(LOGICAL, "", "", "", oms, null));
        oms.getUserContext().removeIdentity(wrong);
        oms.Disconnect();
    }

    @Test
    void connectByLogicalNameWithAnAccount() throws Exception {
        MetadataServer oms = metadata();
        WorkspaceServer.ConnectByLogicalName(LOGICAL, "sasdemo", "<password>", "DefaultAuth", oms, null).Disconnect();
        assertThrows(InvalidCredentialsException.class,
                () -> WorkspaceServer.ConnectByLogicalName(LOGICAL, "joeblow", "booyah", "DefaultAuth", oms, null));
        // An unknown logical name gives ServerNotFoundException, not a credential error, even with
        // a bad account.
        assertThrows(ServerNotFoundException.class,
                () -> WorkspaceServer.ConnectByLogicalName("not_a_real_server", "joeblow", "booyah", "DefaultAuth",
                        oms, null));
        oms.Disconnect();
    }
}
