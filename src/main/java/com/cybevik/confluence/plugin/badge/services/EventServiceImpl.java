/*
 * Stores events as a class name and a time through Active Objects, reads them back whole or within
 * a time window, and turns them into rows counting events per class name, most frequent first.
 * Each table method fetches raw rows, capped at EVENT_AO_LIMIT, and passes them to generateTable.
 */
package com.cybevik.confluence.plugin.badge.services;

import com.cybevik.confluence.plugin.badge.activeobjects.EventAO;
import com.cybevik.confluence.plugin.badge.objects.dto.EventRow;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class EventServiceImpl implements EventService
{
    private static final Logger logger = LoggerFactory.getLogger( EventServiceImpl.class );

    private static final int EVENT_AO_LIMIT = 100000;

    @ComponentImport
    private final ActiveObjects ao;

    @Inject
    public EventServiceImpl(final ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public EventAO add(final String className, final long time) {
        return ao.create(EventAO.class, new DBParam("CLASS_NAME", className), new DBParam("TIME", time));
    }

    @Override
    public List<EventAO> all() {
        final Query query = Query.select().limit(EVENT_AO_LIMIT);
        // Arrays.asList is fixed-size; the ArrayList copy gives callers a list they can change.
        return new ArrayList<>(Arrays.asList(ao.find(EventAO.class, query)));
    }

    @Override
    public List<EventAO> getByTime(final long from, final long to, final int limit) {
        // Both bounds are exclusive: with from 10 and to 20, events at TIME 10 or 20 are left out
        // and 11 through 19 are kept.
        final EventAO[] eventAOs = ao.find(EventAO.class,
                Query.select()
                .where("TIME > ? AND TIME < ?", from, to)
                .limit(limit));
        return new ArrayList<>(Arrays.asList(eventAOs));
    }

    @Override
    public List<EventRow> getEventsTable() {
        return generateTable(all());
    }

    @Override
    public List<EventRow> getEventsTable(final long from, final long to) {
        return generateTable(getByTime(from, to, EVENT_AO_LIMIT));
    }

    @Override
    public List<EventRow> getEventsTable(final long from, final long to, final int limit) {
        // The query uses EVENT_AO_LIMIT, not limit; limit then cuts the summary rows, so it counts
        // class names, not events.
        final List<EventRow> result = generateTable(getByTime(from, to, EVENT_AO_LIMIT));

        // With 5 summary rows and limit 3, the three most frequent names come back as a subList
        // view; a limit above 5 returns the list itself.
        return limit > result.size() ? result : result.subList(0, limit);
    }

    private static List<EventRow> generateTable(final List<EventAO> events) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("EVENTS: size: %d.", events.size()));
        }

        final Map<String, EventRow> summarizedEvents = new HashMap<>();

        for (final EventAO event : events) {
            final String className = event.getClassName();
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Classname: '%s'.", className));
            }

            // A class name seen for the first time gets a row at 0, which the increment below
            // brings to 1; the row in the map is changed in place.
            if (!summarizedEvents.containsKey(className)) {
                summarizedEvents.put(className, new EventRow(className, 0));

                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("ADDED : '%s'.", className));
                }
            }

            summarizedEvents.get(className).incrementCount();
        }

        final List<EventRow> result = new ArrayList<>(summarizedEvents.values());
        // Sorting ascending and then reversing gives descending counts: events A, B, A become A
        // with 2, then B with 1. Ties have no fixed order, since they start from HashMap
        // iteration.
        Collections.sort(result, Comparator.comparing(EventRow::getCount));
        Collections.reverse(result);

        return result;
    }

    @Override
    public void deleteAll() {
        // Only rows with TIME above 0 match, so rows with a zero or negative time remain.
        ao.deleteWithSQL(EventAO.class, "TIME > 0");
    }
}
