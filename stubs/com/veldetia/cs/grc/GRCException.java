/*
 * Stand-in for the outside RCFILE reader library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cs.grc;

/**
 * Failure to open or read an RCFILE.
 */
public class GRCException extends Exception {

    public GRCException(String msg) {
        super(msg);
    }
}
