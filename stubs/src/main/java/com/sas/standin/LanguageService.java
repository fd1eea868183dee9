// Stand-in server side: a workspace session's language service.
package com.sas.standin;

import com.sas.iom.SAS.ILanguageService;
import java.util.ArrayList;
import java.util.List;

/**
 * The SAS language is not run here: Submit only appends the submitted lines to the log, numbered as a
 * log numbers them. The listing stays empty. Code runs at once, so Async, InsertLineType and
 * ANSICarriageControl change nothing.
 */
public class LanguageService extends ServerObject implements ILanguageService {
    private final List<String> log = new ArrayList<>();
    private final List<String> listing = new ArrayList<>();
    private int lineNumber;

    public synchronized void Reset() {
        log.clear();
        listing.clear();
    }

    public void Async(boolean async) {
    }

    public void InsertLineType(boolean insert) {
    }

    public void ANSICarriageControl(boolean ansi) {
    }

    public synchronized void Submit(String code) {
        for (String line : code.split("\r\n|\r|\n", -1)) {
            log.add(String.format("%-10d %s", ++lineNumber, line));
        }
    }

    public synchronized String FlushLog(int maxLines) {
        return flush(log, maxLines);
    }

    public synchronized String FlushList(int maxLines) {
        return flush(listing, maxLines);
    }

    /** Takes up to maxLines lines off the front, each ended by a line feed. */
    private static String flush(List<String> lines, int maxLines) {
        List<String> taken = lines.subList(0, Math.max(0, Math.min(maxLines, lines.size())));
        StringBuilder out = new StringBuilder();
        taken.forEach(line -> out.append(line).append('\n'));
        taken.clear();
        return out.toString();
    }
}
