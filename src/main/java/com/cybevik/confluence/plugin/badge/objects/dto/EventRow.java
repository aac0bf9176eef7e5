/*
 * Holds one event class name and its tally for the JAXB-bound events table; incrementCount raises
 * the tally in place by one. The no-argument constructor is for JAXB and leaves className null and
 * count 0.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One row of the events table: an event class and how often it was recorded.
 */
@XmlRootElement
public class EventRow {

    @XmlElement
    private String className;

    @XmlElement
    private int count;

    public EventRow() {
    }

    public EventRow(final String className, final int count) {
        this.className = className;
        this.count = count;
    }

    public void incrementCount() {
        ++count;
    }

    public String getClassName() {
        return className;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "EventRow{className='" + className + "', count=" + count + '}';
    }
}
