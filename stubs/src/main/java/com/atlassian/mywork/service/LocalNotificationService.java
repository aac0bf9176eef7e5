// Stand-in for the host's MyWork notification service; standin.HostNotifications writes them to the log.
package com.atlassian.mywork.service;

import com.atlassian.mywork.model.Notification;

import java.util.concurrent.Future;

public interface LocalNotificationService {
    Future<Notification> createOrUpdate(String username, Notification notification);
}
