// Stand-in server side: an object of the metadata server (a logical server or one of its servers), read
// from its element in metadata.xml.
package com.sas.standin;

import com.sas.services.connection.Server;
import com.sas.services.information.metadata.LogicalServerInterface;
import com.sas.services.information.metadata.ServerInterface;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MetadataObject implements LogicalServerInterface, ServerInterface, Server {
    protected final Element element;

    protected MetadataObject(Element element) {
        this.element = element;
    }

    static Object of(Element element) {
        if (element.getTagName().equals("StoredProcess")) {
            return new StoredProcessDefinition(element);
        }
        return new MetadataObject(element);
    }

    public String getName() {
        return element.getAttribute("Name");
    }

    public List getServers() {
        List<Object> servers = new ArrayList<>();
        NodeList list = element.getElementsByTagName("Server");
        for (int i = 0; i < list.getLength(); i++) {
            servers.add(new MetadataObject((Element) list.item(i)));
        }
        return servers;
    }

    public List getDomains() {
        String domain = element.getAttribute("Domain");
        return domain.isEmpty() ? List.of() : List.of(domain);
    }

    public String getHost() {
        return element.getAttribute("Host");
    }

    public int getPort() {
        return Integer.parseInt(element.getAttribute("Port"));
    }
}
