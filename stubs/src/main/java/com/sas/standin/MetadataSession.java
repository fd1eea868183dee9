// Stand-in server side: a session on the metadata server, answering from metadata.xml for the user who
// logged in.
package com.sas.standin;

import com.sas.iom.SASIOMDefs.GenericError;
import com.sas.meta.SASOMI.IOMI;
import com.sas.meta.SASOMI.ISecurity;
import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MetadataSession extends ServerObject implements IOMI, ISecurity {
    private final String user;

    MetadataSession(String user) {
        this.user = user;
    }

    /** One element a repository, with its Id, Name and Desc, in one wrapper element. */
    public int GetRepositories(StringHolder repositories, int flags, String options) {
        StringBuilder out = new StringBuilder("<Repositories>");
        NodeList list = Machine.metadata().getDocumentElement().getElementsByTagName("Repository");
        for (int i = 0; i < list.getLength(); i++) {
            Element repository = (Element) list.item(i);
            out.append("<Repository Id=\"").append(repository.getAttribute("Id")).append("\" Name=\"")
                    .append(repository.getAttribute("Name")).append("\" Desc=\"")
                    .append(repository.getAttribute("Desc")).append("\"/>");
        }
        repositories.value = out.append("</Repositories>").toString();
        return 0;
    }

    /** The person that has a login with the connected user's ID, or UNKNOWN: where none has. */
    public void GetIdentity(String context, StringHolder identity) {
        identity.value = "UNKNOWN:";
        NodeList logins = Machine.metadata().getElementsByTagName("Login");
        for (int i = 0; i < logins.getLength(); i++) {
            Element login = (Element) logins.item(i);
            Node person = login.getParentNode().getParentNode();
            if (login.getAttribute("UserID").equals(user) && person.getNodeName().equals("Person")) {
                identity.value = "OMSOBJ:Person/" + ((Element) person).getAttribute("Id");
                return;
            }
        }
    }

    /** Answers a GetMetadata request: the asked object (type and Id) as the metadata stores it. */
    public int DoRequest(String request, StringHolder response) throws GenericError {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document in = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(request)));
            Element root = in.getDocumentElement();
            // Only GetMetadata is answered here. Any other request ends in a GenericError, though
            // the SAS Open Metadata Interface's DoRequest also takes methods such as
            // GetMetadataObjects, AddMetadata and UpdateMetadata.
            if (!root.getTagName().equals("GetMetadata")) {
                throw new GenericError("Unsupported request " + root.getTagName() + ".");
            }
            Element asked = firstElement(root.getElementsByTagName("Metadata").item(0));
            if (asked == null) {
                throw new GenericError("The request names no object.");
            }
            NodeList candidates = Machine.metadata().getElementsByTagName(asked.getTagName());
            for (int i = 0; i < candidates.getLength(); i++) {
                Element object = (Element) candidates.item(i);
                if (object.getAttribute("Id").equals(asked.getAttribute("Id"))) {
                    Transformer t = TransformerFactory.newInstance().newTransformer();
                    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    StringWriter out = new StringWriter();
                    t.transform(new DOMSource(object), new StreamResult(out));
                    // The whole stored element comes back, with all its attributes and children,
                    // whatever the request asked for. The real GetMetadata returns only what the
                    // request's Metadata element and flags select.
                    response.value = "<GetMetadata><Metadata>" + out + "</Metadata></GetMetadata>";
                    return 0;
                }
            }
            throw new GenericError("No " + asked.getTagName() + " with Id " + asked.getAttribute("Id") + ".");
        } catch (GenericError e) {
            throw e;
        } catch (Exception e) {
            throw new GenericError("The request can't be read: " + e);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                return e;
            }
        }
        return null;
    }
}
