/*
 * Copies stubs/server, resolved against the working directory, into a new temp directory, points
 * the sas.standin.root system property at the copy, and returns the copy so tests can read or edit
 * its files. Files.walk visits each directory before its contents, so the directories exist before
 * their files are copied.
 */
package com.calmetix.sas;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Points the stand-in servers at a fresh copy of stubs/server, since runs write into it.
 */
final class StandinRoot {

    private StandinRoot() {
    }

    static Path fresh() {
        try {
            Path source = Path.of("stubs/server").toAbsolutePath();
            Path target = Files.createTempDirectory("standin");
            try (Stream<Path> paths = Files.walk(source)) {
                // The cast lets a for-each loop walk the stream, so copy failures are thrown as
                // checked IOExceptions into the surrounding catch.
                for (Path p : (Iterable<Path>) paths::iterator) {
                    // The relative path is resolved as a string because source and target may
                    // differ in file system type.
                    Path dest = target.resolve(source.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(dest);
                    } else {
                        Files.copy(p, dest);
                    }
                }
            }
            System.setProperty("sas.standin.root", target.toString());
            return target;
        } catch (IOException e) {
            // Wrapping the exception lets callers in JUnit setup methods skip declaring
            // IOException.
            throw new UncheckedIOException(e);
        }
    }
}
