/*
 * Tests the event listener endpoints. Events published on the host's event bus are counted per
 * class only while the listener is enabled. The events table returns those counts for a time
 * range, and ALL_TIME's range from 0 to Long.MAX_VALUE takes in every recorded event. Both tests
 * share one StandIn, so the second one clears the table before counting.
 */
package com.cybevik.confluence.plugin.badge.rest;

import static org.junit.Assert.assertEquals;

import com.cybevik.confluence.plugin.badge.StandIn;

import org.codehaus.jackson.JsonNode;
import org.junit.ClassRule;
import org.junit.Test;

public class ConfluenceListenerRestTest {

    private static final String ALL_TIME = "/rest/badge/1.0/confListener/eventsTable?from=0&to=" + Long.MAX_VALUE;
    @ClassRule
    public static final StandIn standIn = new StandIn();

    /**
     * An empty class used only as an event, so the table can be checked for its class name.
     */
    static final class PageViewed {
    }

    @Test
    public void recordsPublishedEventsOnlyWhileEnabled() throws Exception {
        // Published before enabling, so this event must not be recorded.
        standIn.host.events().publish(new PageViewed());
        assertEquals(0, standIn.get("admin", ALL_TIME).json().size());

        assertEquals("enabled", standIn.call("PUT", "admin", "/rest/badge/1.0/confListener/enable").json().get("message").asText());
        standIn.host.events().publish(new PageViewed());
        standIn.host.events().publish(new PageViewed());
        // A String counts as an event too and gets its own row after PageViewed's, so rows are
        // kept per class.
        standIn.host.events().publish("text");
        final JsonNode table = standIn.get("admin", ALL_TIME).json();
        assertEquals(PageViewed.class.getCanonicalName(), table.get(0).get("className").asText());
        assertEquals(2, table.get(0).get("count").asInt());
        assertEquals("java.lang.String", table.get(1).get("className").asText());

        standIn.call("PUT", "admin", "/rest/badge/1.0/confListener/disable");
        // Published after disabling, so PageViewed's count stays at 2.
        standIn.host.events().publish(new PageViewed());
        assertEquals(2, standIn.get("admin", ALL_TIME).json().get(0).get("count").asInt());
        assertEquals(401, standIn.call("PUT", "alice", "/rest/badge/1.0/confListener/enable").status);
    }

    @Test
    public void generatesTestEventsCountsThemByRangeAndLimitAndDeletesThemAll() throws Exception {
        // Clears anything the other test recorded, because the counts below assume an empty table.
        standIn.delete("admin", "/rest/badge/1.0/confListener/deleteAll");
        // POST with the no-check token header generates the events counted next; the same call
        // without the header is refused with 403 below.
        standIn.call("POST", "admin", "/rest/badge/1.0/confListener/testdata", "X-Atlassian-Token", "no-check");
        assertEquals(110, standIn.get("admin", ALL_TIME).json().size());
        // limit caps the number of rows returned.
        assertEquals(5, standIn.get("admin", ALL_TIME + "&limit=5").json().size());
        // ten events a day for eleven days back: the range excludes both ends
        final long day = 24L * 60 * 60 * 1000;
        final long today = com.cybevik.confluence.plugin.badge.utils.DateUtils.todayInMillis();
        // With today minus three days and today both excluded, the two days in between remain: 2 ×
        // 10 = 20 events.
        assertEquals(20, standIn.get("admin", "/rest/badge/1.0/confListener/eventsTable?from=" + (today - 3 * day)
                + "&to=" + today).json().size());
        // a foreign page's GET or form POST changes nothing
        assertEquals(405, standIn.get("admin", "/rest/badge/1.0/confListener/deleteAll").status);
        assertEquals(403, standIn.call("POST", "admin", "/rest/badge/1.0/confListener/testdata").status);
        // The refused calls left all 110 events in place.
        assertEquals(110, standIn.get("admin", ALL_TIME).json().size());
        assertEquals("all deleted", standIn.delete("admin", "/rest/badge/1.0/confListener/deleteAll").json().get("message").asText());
        assertEquals(0, standIn.get("admin", ALL_TIME).json().size());
    }
}
