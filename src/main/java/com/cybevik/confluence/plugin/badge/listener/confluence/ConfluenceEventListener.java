/*
 * Records each event it receives as the event's full class name and the current time through
 * EventService. enable and disable register and unregister this bean with the EventPublisher and
 * set the flag isEnabled returns; the constructor does not register it, so nothing is recorded
 * until enable runs.
 */
package com.cybevik.confluence.plugin.badge.listener.confluence;

import com.cybevik.confluence.plugin.badge.services.EventService;
import com.cybevik.confluence.plugin.badge.utils.Convert;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The event recorder: while enabled, it stores the class and time of every published event. It
 * starts disabled.
 */
@Named
public class ConfluenceEventListener {

    private final EventPublisher eventPublisher;
    private final EventService eventService;
    private boolean enabled;

    @Inject
    public ConfluenceEventListener(@ConfluenceImport final EventPublisher eventPublisher, final EventService eventService) {
        this.eventPublisher = eventPublisher;
        this.eventService = eventService;
    }

    /**
     * The Object parameter makes it receive every published event type; a published String is
     * stored as java.lang.String.
     */
    @EventListener
    public void onEvent(final Object event) {
        eventService.add(Convert.getClassFullName(event), System.currentTimeMillis());
    }

    public void enable() {
        eventPublisher.register(this);
        enabled = true;
    }

    public void disable() {
        eventPublisher.unregister(this);
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
