/*
 * Stand-in for the outside RCFILE reader library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cs.grc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads RCFILEs of one directory: text files made of [section] headers and name=value lines.
 */
public class GRCFile implements GRCReader {
    private final File directory;

    public GRCFile(String directory) throws GRCException {
        this.directory = new File(directory);
        if (!this.directory.isDirectory()) {
            throw new GRCException("No such directory: " + directory);
        }
    }

    /**
     * Splits an RCFILE path into its directory and its context, the file's name.
     */
    public static GRCFileInfo getFileInfo(String path) {
        File file = new File(path).getAbsoluteFile();
        return new GRCFileInfo(file.getParent(), file.getName());
    }

    @Override
    public GRCParam getParameter(String name, String section, String context) throws GRCException {
        String current = null;
        try {
            for (String line : Files.readAllLines(new File(directory, context).toPath())) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = line.substring(1, line.length() - 1).trim();
                } else if (eq > 0 && section.equals(current) && name.equals(line.substring(0, eq).trim())) {
                    return new GRCParam(line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new GRCException("Failed to read " + context + " in " + directory + ": " + e);
        }
        return null;
    }
}
