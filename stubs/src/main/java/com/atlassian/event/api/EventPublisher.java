// Stand-in for the host's event publisher; standin.HostEventPublisher delivers to @EventListener methods.
package com.atlassian.event.api;

public interface EventPublisher {
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
