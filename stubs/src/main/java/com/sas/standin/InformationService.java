// Stand-in server side: the information service: a user's repositories on the metadata server, and searches
// in them.
package com.sas.standin;

import com.sas.services.ServiceException;
import com.sas.services.information.FilterInterface;
import com.sas.services.information.InformationServiceInterface;
import com.sas.services.information.RepositoryDef;
import com.sas.services.information.RepositoryInterface;
import com.sas.services.user.UserContextInterface;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InformationService implements InformationServiceInterface {
    /** Adds the repository that the server has under that name (in any case) to the user context. */
    public void connect(UserContextInterface user, RepositoryDef def) throws ServiceException {
        NodeList repositories = Machine.metadata().getDocumentElement().getElementsByTagName("Repository");
        for (int i = 0; i < repositories.getLength(); i++) {
            Element repository = (Element) repositories.item(i);
            if (repository.getAttribute("Name").equalsIgnoreCase(def.getName())) {
                ((UserContext) user).addRepository(def.getAlias(), new Repository(repository, def.getAlias()));
                return;
            }
        }
        throw new ServiceException("The metadata server has no repository named \"" + def.getName() + "\".");
    }

    public List search(UserContextInterface user, FilterInterface filter) throws ServiceException, RemoteException {
        List<Object> found = new ArrayList<>();
        for (Object repository : user.getRepositories()) {
            found.addAll(((RepositoryInterface) repository).search(filter));
        }
        return found;
    }

    static class Repository implements RepositoryInterface {
        private final Element element;
        private final String alias;

        Repository(Element element, String alias) {
            this.element = element;
            this.alias = alias;
        }

        public String getBase() {
            return element.getAttribute("Name");
        }

        public String getISName() {
            return alias;
        }

        /** The objects of the filter's type whose attribute equals the filter's value. */
        public List search(FilterInterface filter) {
            List<Object> found = new ArrayList<>();
            NodeList objects = element.getElementsByTagName(filter.getType());
            for (int i = 0; i < objects.getLength(); i++) {
                Element object = (Element) objects.item(i);
                // Only an exact, case-sensitive match of the attribute value counts here; the
                // filter's own comparison settings are not consulted.
                if (object.getAttribute(filter.getAttribute()).equals(filter.getValue())) {
                    found.add(MetadataObject.of(object));
                }
            }
            return found;
        }
    }
}
