// Stand-in server side: one run of a stored process, on a thread of its own. No SAS code runs here: the run
// puts out what the stored process's metadata lists, its text from templates in stp/ (each &name replaced by
// that parameter's value) and its datasets from the library tables in data/.
package com.sas.standin;

import com.sas.io.InputStreamHeaderInterface;
import com.sas.services.publish.EntryInterface;
import com.sas.services.publish.ResultPackageInterface;
import com.sas.services.storedprocess.ExecutionException;
import com.sas.services.storedprocess.ExecutionInterface;
import com.sas.services.storedprocess.ExecutionStatusListenerInterface;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sql.rowset.CachedRowSet;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.sql.rowset.RowSetProvider;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StoredProcessRun implements ExecutionInterface, Runnable {
    private static final Pattern REFERENCE = Pattern.compile("&(\\w+)");

    private final StoredProcessDefinition definition;
    private final Element outputs;
    private final Map<String, String> parameters;
    private final ExecutionStatusListenerInterface listener;
    private final List<String> log = new ArrayList<>();
    private final List<ExecutionException> exceptions = new ArrayList<>();
    private final List<EntryInterface> entries = new ArrayList<>();
    private PackageEntry.File webout;
    private int status = 1;
    private boolean done;

    StoredProcessRun(StoredProcessDefinition definition, Map<String, String> parameters,
            ExecutionStatusListenerInterface listener, String server, String user) {
        this.definition = definition;
        this.parameters = parameters;
        this.listener = listener;
        try {
            // A copy of its own: the run's thread then reads no DOM that other threads read.
            outputs = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
                    .importNode(definition.getElement(), true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        note("Stored process " + definition.getId() + " (" + definition.getName() + ") runs on " + server + " as "
                + user + ". Stand-in: no SAS code runs; the outputs come from stp/ and data/.");
        parameters.forEach((name, value) -> note("Parameter " + name + "=" + value));
    }

    public void run() {
        tell(1);
        int end = 3;
        try {
            NodeList list = outputs.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    produce((Element) list.item(i));
                }
            }
            note("Stored process " + definition.getId() + " completed.");
        } catch (Exception e) {
            ExecutionException ex = e instanceof ExecutionException x ? x : new ExecutionException(e.toString(), e);
            synchronized (this) {
                exceptions.add(ex);
                log.add("ERROR: " + ex.getMessage());
            }
            end = 4;
        }
        synchronized (this) {
            if (status == 5) {
                return;
            }
            status = end;
        }
        tell(end);
        synchronized (this) {
            done = true;
            notifyAll();
        }
    }

    private void produce(Element out) throws Exception {
        String encoding = attribute(out, "Encoding", "utf-8");
        switch (out.getTagName()) {
            case "Stream" -> {
                PackageEntry.File f = new PackageEntry.File("_WEBOUT", out.getAttribute("ContentType"), encoding,
                        render(out.getAttribute("Template"), encoding));
                note("_WEBOUT: " + f.content().length + " bytes, " + f.getMIMEType());
                synchronized (this) {
                    webout = f;
                }
            }
            case "HTML" -> {
                PackageEntry.File file = new PackageEntry.File(out.getAttribute("URL"),
                        attribute(out, "MIMEType", "text/html"), encoding, render(out.getAttribute("Template"), encoding));
                NodeList list = out.getElementsByTagName("Companion");
                PackageEntry.File[] companions = new PackageEntry.File[list.getLength()];
                for (int i = 0; i < companions.length; i++) {
                    Element c = (Element) list.item(i);
                    companions[i] = new PackageEntry.File(c.getAttribute("URL"), c.getAttribute("MIMEType"), null,
                            read(c.getAttribute("File")));
                }
                note("HTML " + file.getURL() + " with " + companions.length + " companion file(s)");
                add(new PackageEntry.Html(file, companions));
            }
            case "TextFile" -> {
                String name = out.getAttribute("Name");
                note("Text file " + name);
                add(new PackageEntry.Text(name, attribute(out, "MIMEType", "text/plain"), encoding,
                        render(out.getAttribute("Template"), encoding)));
            }
            case "BinaryFile" -> {
                String name = out.getAttribute("Name");
                note("Binary file " + name);
                add(new PackageEntry.Binary(name, attribute(out, "MIMEType", "application/octet-stream"),
                        read(out.getAttribute("File"))));
            }
            case "Dataset" -> add(dataset(out.getAttribute("Library"), out.getAttribute("Member")));
            case "LibraryMember" -> {
                DataService data = new DataService(new WorkspaceSession());
                try (Connection db = data.database()) {
                    table(data, out.getAttribute("Library"), out.getAttribute("Member"), "member");
                }
                note("Library member " + out.getAttribute("Library") + "." + out.getAttribute("Member") + ", type "
                        + out.getAttribute("Type"));
                add(new PackageEntry.LibraryMember(out.getAttribute("Library"), out.getAttribute("Member"),
                        Integer.parseInt(out.getAttribute("Type"))));
            }
            default -> throw new ExecutionException("Unknown output " + out.getTagName() + " in the metadata of stored process "
                    + definition.getId() + ".");
        }
    }

    /** The library table's rows, filtered on each column that has a parameter of the same name. */
    private PackageEntry.Dataset dataset(String library, String member) throws Exception {
        // The library tables loaded as a workspace's data service loads them, in a database of the run's own.
        DataService data = new DataService(new WorkspaceSession());
        try (Connection db = data.database()) {
            String table = table(data, library, member, "dataset");
            List<String> columns = new ArrayList<>();
            try (ResultSet rs = db.createStatement().executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    columns.add(md.getColumnName(i));
                }
            }
            StringBuilder sql = new StringBuilder("SELECT * FROM " + table + " WHERE 1=1");
            List<String> values = new ArrayList<>();
            for (String column : columns) {
                for (Map.Entry<String, String> p : parameters.entrySet()) {
                    if (p.getKey().equalsIgnoreCase(column)) {
                        sql.append(" AND ").append(Library.quote(column)).append(" = ?");
                        values.add(p.getValue());
                        note("Dataset " + library + "." + member + " where " + column + "=" + p.getValue());
                    }
                }
            }
            try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
                for (int i = 0; i < values.size(); i++) {
                    ps.setString(i + 1, values.get(i));
                }
                CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
                rows.populate(ps.executeQuery());
                note("Dataset " + library + "." + member + ": " + rows.size() + " row(s)");
                return new PackageEntry.Dataset(member, rows);
            }
        }
    }

    /** A file of stp/; a missing one fails the run. */
    private byte[] read(String name) throws ExecutionException, IOException {
        Path path = Machine.path("stp").resolve(name);
        if (!Files.isRegularFile(path)) {
            throw new ExecutionException("The template stp/" + name + " of stored process " + definition.getId()
                    + " does not exist.");
        }
        return Files.readAllBytes(path);
    }

    /** A template of stp/ with each &name replaced by the value of that parameter (others left as they are). */
    private byte[] render(String template, String encoding) throws ExecutionException, IOException {
        Charset cs = Charset.forName(encoding);
        Matcher m = REFERENCE.matcher(new String(read(template), cs));
        return m.replaceAll(r -> Matcher.quoteReplacement(parameters.getOrDefault(r.group(1), r.group()))).getBytes(cs);
    }

    /** The member as the library's database names it (schema."name"); one that the library lacks fails the run. */
    private static String table(DataService data, String library, String member, String kind) throws Exception {
        Library lib = (Library) data.UseLibref(library);
        String table = lib.table(member);
        if (table == null) {
            throw new ExecutionException("The library " + library + " has no " + kind + " " + member + ".");
        }
        return lib.name + "." + Library.quote(table);
    }

    private static String attribute(Element e, String name, String otherwise) {
        return e.hasAttribute(name) ? e.getAttribute(name) : otherwise;
    }

    private synchronized void add(EntryInterface entry) {
        entries.add(entry);
    }

    private synchronized void note(String line) {
        log.add("NOTE: " + line);
    }

    private void tell(int newStatus) {
        if (listener != null) {
            try {
                listener.executionStatusChanged(this);
            } catch (Exception e) {
                note("The status listener failed on status " + newStatus + ": " + e);
            }
        }
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized int waitForCompletion() throws InterruptedException {
        while (!done) {
            wait();
        }
        return status;
    }

    public synchronized int waitForCompletion(long milliseconds) throws InterruptedException {
        long end = System.currentTimeMillis() + milliseconds;
        for (long left = milliseconds; !done && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return done ? status : 1;
    }

    /** The log's lines from line start (1 is the first), count of them (-1: all). */
    public synchronized String readSASLog(int start, int count) {
        int from = Math.min(Math.max(start - 1, 0), log.size());
        int to = count < 0 ? log.size() : Math.min(log.size(), from + count);
        return String.join("\n", log.subList(from, to)) + "\n";
    }

    public synchronized InputStreamHeaderInterface getInputStreamHeader(String stream) {
        PackageEntry.File f = stream.equals("_WEBOUT") ? webout : null;
        return f == null ? null : new InputStreamHeaderInterface() {
            public String getContentType() {
                return f.getMIMEType();
            }

            public String getCharacterEncoding() {
                return f.getEncoding();
            }
        };
    }

    public synchronized InputStream getInputStream(String stream) {
        return stream.equals("_WEBOUT") && webout != null ? new ByteArrayInputStream(webout.content()) : null;
    }

    public synchronized ResultPackageInterface getResultPackage() {
        if (!done || definition.getResultType() != 2) {
            return null;
        }
        EntryInterface[] list = entries.toArray(new EntryInterface[0]);
        return () -> list.clone();
    }

    public synchronized ExecutionException[] getExceptions() {
        return exceptions.toArray(new ExecutionException[0]);
    }

    public void destroy() {
        synchronized (this) {
            status = 5;
            done = true;
            notifyAll();
        }
        tell(5);
    }
}
