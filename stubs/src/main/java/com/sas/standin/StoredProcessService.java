// Stand-in server side: a stored process ready to run: its parameters, and the login to its server that
// starts a run.
package com.sas.standin;

import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.LoginException;
import com.sas.services.information.metadata.LogicalServerInterface;
import com.sas.services.security.login.PFSCredential;
import com.sas.services.session.SessionContextInterface;
import com.sas.services.storedprocess.ExecutionException;
import com.sas.services.storedprocess.ExecutionInterface;
import com.sas.services.storedprocess.ExecutionStatusListenerInterface;
import com.sas.services.storedprocess.StoredProcessInterface;
import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoredProcessService implements StoredProcessInterface {
    private final StoredProcessDefinition definition;
    private final SessionContextInterface session;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    StoredProcessService(StoredProcessDefinition definition, SessionContextInterface session) {
        this.definition = definition;
        this.session = session;
    }

    public synchronized void setParameterValue(String name, String value) {
        parameters.put(name, value);
    }

    public synchronized void setParameterValues(Map values) {
        for (Object e : values.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
            parameters.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    public LogicalServerInterface getServer() {
        return definition.getLogicalServer();
    }

    public int getResultType() {
        return definition.getResultType();
    }

    /**
     * Logs in to the logical server's first server with the session user's credential for its domain,
     * then starts the run on a daemon thread of its own. A failed login throws, with the LoginException
     * (or the network's failure) as the cause.
     */
    public ExecutionInterface execute(boolean wait, ExecutionStatusListenerInterface listener, boolean inheritStreams,
            Map streams) throws ExecutionException, RemoteException {
        LogicalServerInterface logical = getServer();
        if (logical == null || logical.getServers().isEmpty()) {
            throw new ExecutionException("Stored process " + definition.getId() + " names no logical server with a server.");
        }
        MetadataObject server = (MetadataObject) logical.getServers().get(0);
        List domains = server.getDomains();
        String domain = domains.isEmpty() ? "" : (String) domains.get(0);
        PFSCredential credential = ((UserContext) session.getUserContext()).getCredential(domain);
        try {
            if (credential == null) {
                throw new LoginException("The user context holds no credential for the domain " + domain + ".");
            }
            String kind = Machine.login(server.getHost(), server.getPort(), credential.getUserId(), credential.getPassword());
            if (!kind.equals("storedprocess")) {
                throw new ExecutionException(server.getName() + " is no stored process server.");
            }
        } catch (ConnectionFactoryException e) {
            throw new ExecutionException("The login to " + server.getName() + " failed: " + e.getMessage(), e);
        }
        Map<String, String> values;
        synchronized (this) {
            values = new LinkedHashMap<>(parameters);
        }
        StoredProcessRun run = new StoredProcessRun(definition, values, listener, logical.getName(), credential.getUserId());
        Thread thread = new Thread(run, "Stored process " + definition.getId());
        thread.setDaemon(true);
        thread.start();
        return run;
    }
}
