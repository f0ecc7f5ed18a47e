/*
 * Stand-in for the outside RCFILE reader library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cs.grc;

/**
 * Looks parameters up by name, section and context (the RCFILE's name).
 */
public interface GRCReader {

    /**
     * @return the parameter, or null when the section or the name is absent
     */
    public GRCParam getParameter(String name, String section, String context) throws GRCException;
}
