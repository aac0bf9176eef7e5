/*
 * Counts the comments a user posts on questions or answers under the single
 * "questions.comment.created" key. onCommentCreatedEvent accepts an event when its canonical class
 * name equals either of two names, so comments on questions and on answers feed one counter. It
 * reads the commenter's key by reflection and passes the key's string to incrementCount and then
 * checkLevelUp.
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
public class CommentCreatedListener extends BaseListenerQuestions {

    public static final String ID = "questions.comment.created";

    private static final Logger logger = LoggerFactory.getLogger(CommentCreatedListener.class);

    /**
     * Both event names map to the same ID. Adding another comment event means adding a constant
     * and a clause to the test below.
     */
    private static final String EVENT_NAME_ONE = "com.atlassian.confluence.plugins.questions.event.CommentOnQuestionCreatedEvent";

    private static final String EVENT_NAME_TWO = "com.atlassian.confluence.plugins.questions.event.CommentOnAnswerCreatedEvent";

    @Inject
    public CommentCreatedListener(@ConfluenceImport EventPublisher eventPublisher,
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
    public void onCommentCreatedEvent(Object event) {
        String eventName = event.getClass().getCanonicalName();
        // Each event arrives as an Object. A null canonical name fails both equals calls because
        // the constants are the receivers.
        if (EVENT_NAME_ONE.equals(eventName) || EVENT_NAME_TWO.equals(eventName)) {
            if (logger.isDebugEnabled())
                logger.debug("On comment created event listened.");
            try {
                // The same getter name is looked up on whichever of the two event classes arrived,
                // so both classes must have a public getOriginatingUserKey method.
                Method getOriginatingUserKey = event.getClass().getMethod("getOriginatingUserKey");
                UserKey userKey = (UserKey) getOriginatingUserKey.invoke(event);
                if (logger.isDebugEnabled())
                    logger.debug("Event '{}' listened. Creator: '{}'.", ID, userKey);

                // This credits the comment's author; the owner of the question or answer is never
                // looked up.
                incrementCount(userKey.getStringValue(), ID);
                checkLevelUp(userKey.getStringValue(), ID);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                logger.error(String.format("processing '%s' failed.", eventName), e);
            }
        }
    }
}
