/*
 * Holds one badge id, a count and a time text for JAXB. Only the three-argument constructor
 * converts anything: it turns epoch milliseconds into Instant's ISO-8601 text in UTC. The setter
 * stores any text as given, so a parsed import keeps whatever it received and readers must parse
 * it themselves.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import java.time.Instant;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One badge count of a user. The time is an ISO-8601 instant such as "2024-01-31T12:00:00Z", and
 * may be absent on import.
 */
@XmlRootElement
public class UserBadge {

    @XmlElement
    private String id;

    @XmlElement
    private int count;

    @XmlElement
    private String time;

    public UserBadge() {
    }

    public UserBadge(final String id, final int count, final long time) {
        this.id = id;
        this.count = count;
        // Instant.toString adds a fraction only when the milliseconds are not zero.
        this.time = Instant.ofEpochMilli(time).toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "UserBadge{id='" + id + "', count=" + count + ", time='" + time + "'}";
    }
}
