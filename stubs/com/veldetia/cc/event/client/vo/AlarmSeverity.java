/*
 * Stand-in for the outside event client library, which no registry serves: written from the
 * project's callers, only the members that they use.
 */
package com.veldetia.cc.event.client.vo;

/**
 * Severity of an alarm.
 */
public enum AlarmSeverity {
    MAJOR
}
