// Stand-in server side: a stored process as metadata.xml describes it.
package com.sas.standin;

import com.sas.services.information.metadata.LogicalServerInterface;
import com.sas.services.session.SessionContextInterface;
import com.sas.services.storedprocess.metadata.StoredProcessInterface;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Its attributes: Id, Name, ResultType (16 streamed, 2 package) and LogicalServer (a LogicalServer's Name);
 * its child elements: what a run puts out (Stream, HTML, TextFile, BinaryFile, Dataset, LibraryMember).
 */
public class StoredProcessDefinition extends MetadataObject implements StoredProcessInterface {
    StoredProcessDefinition(Element element) {
        super(element);
    }

    public com.sas.services.storedprocess.StoredProcessInterface newServiceObject(SessionContextInterface session) {
        return new StoredProcessService(this, session);
    }

    String getId() {
        return element.getAttribute("Id");
    }

    int getResultType() {
        return Integer.parseInt(element.getAttribute("ResultType"));
    }

    /** The logical server that the stored process names, or null when the metadata has none of that name. */
    LogicalServerInterface getLogicalServer() {
        NodeList servers = Machine.metadata().getElementsByTagName("LogicalServer");
        for (int i = 0; i < servers.getLength(); i++) {
            Element server = (Element) servers.item(i);
            if (server.getAttribute("Name").equals(element.getAttribute("LogicalServer"))) {
                return new MetadataObject(server);
            }
        }
        return null;
    }

    Element getElement() {
        return element;
    }
}
