// Stand-in server side: the machine that the stand-in servers run on, read from the folder that the
// system property sas.standin.root names (hosts.properties, metadata.xml, data/, files/, stp/).
package com.sas.standin;

import com.sas.services.connection.ConnectionFactoryException;
import com.sas.services.connection.InvalidCredentialsException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public final class Machine {
    public static final String ROOT_PROPERTY = "sas.standin.root";

    private static Path loadedRoot;
    private static Properties hosts;
    private static Document metadata;

    private Machine() {
    }

    public static Path root() {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root == null) {
            throw new IllegalStateException("The system property " + ROOT_PROPERTY + " names no folder.");
        }
        return Path.of(root).toAbsolutePath();
    }

    /** A file or folder of the machine, by its path below the root. */
    public static Path path(String relative) {
        return root().resolve(relative);
    }

    private static synchronized void load() {
        Path root = root();
        if (root.equals(loadedRoot)) {
            return;
        }
        try (InputStream in = Files.newInputStream(root.resolve("hosts.properties"))) {
            Properties p = new Properties();
            p.load(in);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            metadata = dbf.newDocumentBuilder().parse(root.resolve("metadata.xml").toFile());
            hosts = p;
            loadedRoot = root;
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in machine at " + root + " can't be read: " + e, e);
        }
    }

    /** The metadata server's content. */
    public static synchronized Document metadata() {
        load();
        return metadata;
    }

    /**
     * Logs in to the server at host:port: its kind (metadata, workspace, storedprocess). Fails as a
     * network does for a host that the machine doesn't list or a port that no server listens on, and
     * as the server does for an account it doesn't accept.
     */
    public static synchronized String login(String host, int port, String user, String password)
            throws ConnectionFactoryException {
        load();
        String kind = hosts.getProperty(host + ":" + port);
        if (kind == null) {
            boolean known = hosts.stringPropertyNames().stream().anyMatch(k -> k.startsWith(host + ":"));
            Exception cause = known ? new ConnectException("Connection refused: " + host + ":" + port)
                    : new UnknownHostException(host);
            throw new ConnectionFactoryException("S214: The connection to " + host + ":" + port + " failed.", cause);
        }
        String expected = hosts.getProperty("user." + user);
        if (expected == null || !expected.equals(password)) {
            throw new InvalidCredentialsException("The user ID or password for " + user + " is not valid.");
        }
        return kind;
    }

    /** A new session on a server of that kind, for the user who logged in. */
    static ServerObject open(String kind, String user) {
        switch (kind) {
            case "metadata":
                return new MetadataSession(user);
            case "workspace":
                return new WorkspaceSession();
            default:
                return new ServerObject();
        }
    }
}
