/*
 * Stand-in for the outside RCFILE reader library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cs.grc;

/**
 * An RCFILE path split into its directory and its context, the file's name.
 */
public class GRCFileInfo {
    private final String directory;
    private final String context;

    GRCFileInfo(String directory, String context) {
        this.directory = directory;
        this.context = context;
    }

    public String getDirectory() {
        return directory;
    }

    public String getContext() {
        return context;
    }
}
