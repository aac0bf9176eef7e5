package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.EventAO;
import com.cybevik.confluence.plugin.badge.objects.dto.EventRow;
import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

/**
 * Every method runs in an ActiveObjects transaction.
 */
@Transactional
public interface EventService {

    // add new record
    EventAO add(String className, long time);

    // get all records
    List<EventAO> all();

    // get events records between input timestamps
    List<EventAO> getByTime(long from, long to, int limit);

    /**
     * Event rows with no time bounds.
     */
    List<EventRow> getEventsTable();
    // get events table between input timestamps
    List<EventRow> getEventsTable(long from, long to);
    // get events table between input timestamps with limit
    List<EventRow> getEventsTable(long from, long to, int limit);

    /**
     * Removes every event record.
     */
    void deleteAll();
}
