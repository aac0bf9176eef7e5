// Stand-in for the host's event publisher: delivers each published event, in the publishing thread, to the
// @EventListener methods of every registered listener whose parameter type accepts it. A listener registered
// twice still hears an event once; a listener that fails is logged and the others still hear the event.
package standin;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostEventPublisher implements EventPublisher {
    private static final Logger logger = LoggerFactory.getLogger(HostEventPublisher.class);
    private final Set<Object> listeners = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    @Override
    public void publish(Object event) {
        final List<Object> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners);
        }
        for (Object listener : current) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        logger.error("Listener {} failed on {}.", listener, event, e instanceof InvocationTargetException ? e.getCause() : e);
                    }
                }
            }
        }
    }

    @Override
    public void register(Object listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(Object listener) {
        listeners.remove(listener);
    }
}
