// Stand-in for the host's MyWork notifications: each notification is written to the log and kept.
package standin;

import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.service.LocalNotificationService;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostNotifications implements LocalNotificationService {
    private static final Logger logger = LoggerFactory.getLogger(HostNotifications.class);
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Override
    public Future<Notification> createOrUpdate(String username, Notification notification) {
        final String entry = String.format("to '%s': %s", username, notification);
        logger.info("MyWork notification {}", entry);
        sent.add(entry);
        return CompletableFuture.completedFuture(notification);
    }

    /** The notifications sent so far, one line each: the receiver and what they were sent. */
    public List<String> sent() {
        return sent;
    }
}
