/*
 * Maps each badge id to its listener in a ConcurrentHashMap and keeps that listener in step with
 * the flag stored through KeyValueService. enableListener and disableListener write the flag
 * before switching the listener, so the flag changes even when no listener is registered yet, and
 * register then applies it.
 */
package com.cybevik.confluence.plugin.badge.managers;

import com.cybevik.confluence.plugin.badge.common.BaseListener;
import com.cybevik.confluence.plugin.badge.services.KeyValueService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the registered listeners by badge id. A badge's enabled flag is stored through
 * KeyValueService, so a listener that registers after its badge was enabled (or before) ends up
 * in the same state.
 */
@Named
public class ListenerManager {

    private static final Logger logger = LoggerFactory.getLogger(ListenerManager.class);

    private final Map<String, BaseListener> listeners = new ConcurrentHashMap<>();
    private final KeyValueService keyValueService;

    @Inject
    public ListenerManager(final KeyValueService keyValueService) {
        this.keyValueService = keyValueService;
    }

    public void register(final BaseListener listener) {
        // A later register under the same id replaces the map entry and leaves the earlier
        // listener as it is.
        listeners.put(listener.getId(), listener);
        // Only the stored flag turns a listener on here; with the flag off, register does not
        // touch the listener's state.
        if (keyValueService.isEnabled(listener.getId())) {
            listener.enable();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Listener '{}' registered, enabled: '{}'.", listener.getId(), listener.isEnabled());
        }
    }

    public void unregister(final String id) {
        // remove gives null for an unknown id, so unregistering an id a second time does nothing.
        final BaseListener listener = listeners.remove(id);
        if (listener != null) {
            listener.disable();
        }
    }

    public void enableListener(final String id) {
        keyValueService.enable(id);
        final BaseListener listener = listeners.get(id);
        if (listener != null) {
            listener.enable();
        }
    }

    public void disableListener(final String id) {
        keyValueService.disable(id);
        final BaseListener listener = listeners.get(id);
        if (listener != null) {
            listener.disable();
        }
    }
}
