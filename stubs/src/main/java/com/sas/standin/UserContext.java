// Stand-in server side: a logged-in user: the Subject that the login module filled, the repositories the
// user is connected to, and the identities added for later logins.
package com.sas.standin;

import com.sas.services.information.RepositoryInterface;
import com.sas.services.security.login.OMIServerPrincipal;
import com.sas.services.security.login.PFSCredential;
import com.sas.services.user.SimpleUserIdentity;
import com.sas.services.user.UserContextInterface;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.security.auth.Subject;

public class UserContext implements UserContextInterface {
    private final Subject subject;
    private final Map<String, RepositoryInterface> repositories = new LinkedHashMap<>();
    private final List<SimpleUserIdentity> identities = new ArrayList<>();

    public UserContext(Subject subject) {
        this.subject = subject;
    }

    public Subject getSubject() {
        return subject;
    }

    public String getName() {
        return subject.getPrincipals(OMIServerPrincipal.class).stream().map(OMIServerPrincipal::getName)
                .findFirst().orElse("");
    }

    public synchronized List getRepositories() {
        return new ArrayList<>(repositories.values());
    }

    public synchronized RepositoryInterface getRepository(String alias) {
        return repositories.get(alias);
    }

    synchronized void addRepository(String alias, RepositoryInterface repository) {
        repositories.put(alias, repository);
    }

    public synchronized void removeRepository(RepositoryInterface repository) {
        repositories.values().remove(repository);
    }

    public synchronized void addIdentity(SimpleUserIdentity identity) {
        identities.add(identity);
    }

    public synchronized void removeIdentity(SimpleUserIdentity identity) {
        identities.remove(identity);
    }

    /** The credential for the domain: the latest added identity first, then the Subject's, or null. */
    public synchronized PFSCredential getCredential(String domain) {
        for (int i = identities.size() - 1; i >= 0; i--) {
            if (Objects.equals(identities.get(i).getDomain(), domain)) {
                return identities.get(i);
            }
        }
        return subject.getPrivateCredentials(PFSCredential.class).stream()
                .filter(c -> Objects.equals(c.getDomain(), domain)).findFirst().orElse(null);
    }
}
