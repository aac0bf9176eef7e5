/*
 * Counts the questions a user asks under the "question.created" key. onQuestionCreatedEvent gets
 * every published event as an Object and continues only when the canonical class name is
 * EVENT_NAME. It reads the originating user's key by reflection and passes the key's string form
 * to incrementCount and then checkLevelUp. No content lookup is needed, because the user credited
 * is the one who raised the event.
 */
package com.cybevik.confluence.plugin.badge.listener.questions;

import com.cybevik.confluence.plugin.badge.common.BaseListenerQuestions;
import com.cybevik.confluence.plugin.badge.managers.ListenerManager;
import com.cybevik.confluence.plugin.badge.services.BadgeService;
import com.cybevik.confluence.plugin.badge.services.NotificationService;
import com.cybevik.confluence.plugin.badge.services.UserService;
import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.user.UserKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class QuestionCreatedListener extends BaseListenerQuestions {

    /**
     * One constant serves both the superclass constructor and the counting calls.
     */
    public static final String ID = "question.created";

    private static final Logger logger = LoggerFactory.getLogger(QuestionCreatedListener.class);

    private static final String EVENT_NAME = "com.atlassian.confluence.plugins.questions.event.QuestionCreatedEvent";

    @Inject
    public QuestionCreatedListener(@ConfluenceImport EventPublisher eventPublisher,
                                   @ConfluenceImport UserAccessor userAccessor,
                                   UserService userService,
                                   @ConfluenceImport ActiveObjects activeObjects,
                                   BadgeService badgeService,
                                   NotificationService notificationService,
                                   @ConfluenceImport ContentEntityManager contentEntityManager,
                                   ListenerManager listenerManager,
                                   @ConfluenceImport AccessModeService accessModeService) {
        super(ID, eventPublisher, userAccessor, userService, activeObjects, badgeService, notificationService, contentEntityManager, listenerManager, accessModeService);
    }

    @EventListener
    public void onQuestionCreatedEvent(Object event) {
        // Filtering by the name string lets the method take any event. Anonymous classes give a
        // null name, which equals on the constant treats as a mismatch.
        String eventName = event.getClass().getCanonicalName();
        if (EVENT_NAME.equals(eventName)) {
            if (logger.isDebugEnabled())
                logger.debug("On question created event listened.");
            try {
                // getMethod finds only public methods. A missing or inaccessible getter is caught
                // below and logged.
                Method getOriginatingUserKey = event.getClass().getMethod("getOriginatingUserKey");
                UserKey userKey = (UserKey) getOriginatingUserKey.invoke(event);
                if (logger.isDebugEnabled())
                    logger.debug("Event '{}' listened. Creator: '{}'.", ID, userKey);

                // The key is turned into a string for both calls. A null key throws a
                // NullPointerException here, outside the catch.
                incrementCount(userKey.getStringValue(), ID);
                checkLevelUp(userKey.getStringValue(), ID);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                logger.error(String.format("processing '%s' failed.", eventName), e);
            }
        }
    }
}
