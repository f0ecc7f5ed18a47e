/*
 * Stand-in for the outside RCFILE reader library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cs.grc;

/**
 * One name=value parameter of an RCFILE section.
 */
public class GRCParam {
    private final String value;

    GRCParam(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
