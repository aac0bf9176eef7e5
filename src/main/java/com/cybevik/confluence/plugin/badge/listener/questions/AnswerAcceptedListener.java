/*
 * Credits a question's author under the "answer.accepted" counter when that author accepts an
 * answer to it. onAnswerAcceptedEvent gets every published event as an Object and keeps only those
 * whose canonical class name is EVENT_NAME. It reads the acceptor and the question id by
 * reflection and gets the question's creator from getContentCreator. When the two match, it calls
 * incrementCount and then checkLevelUp for the creator. AnswerGetAcceptedListener reacts to the
 * same event but credits the answer's author.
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
public class AnswerAcceptedListener extends BaseListenerQuestions {

    /**
     * The superclass constructor gets this value, and incrementCount and checkLevelUp reuse it as
     * the counter key, so all three use one key.
     */
    public static final String ID = "answer.accepted";

    private static final Logger logger = LoggerFactory.getLogger(AnswerAcceptedListener.class);

    private static final String EVENT_NAME = "com.atlassian.confluence.plugins.questions.event.AnswerAcceptedEvent";

    @Inject
    public AnswerAcceptedListener(@ConfluenceImport EventPublisher eventPublisher,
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
    public void onAnswerAcceptedEvent(Object event) {
        // Because the parameter is Object, events of any type arrive here, and the name comparison
        // is the only filter. getCanonicalName returns null for anonymous classes, and since
        // equals is called on the constant, that case is a plain non-match.
        String eventName = event.getClass().getCanonicalName();
        if (EVENT_NAME.equals(eventName)) {
            if (logger.isDebugEnabled())
                logger.debug("On answer accepted event listened.");
            try {
                // getMethod finds only public methods. If either getter is missing, the
                // NoSuchMethodException is caught below and nothing is counted.
                Method getOriginatingUserKey = event.getClass().getMethod("getOriginatingUserKey");
                Method getQuestionId = event.getClass().getMethod("getQuestionId");

                UserKey acceptor = (UserKey) getOriginatingUserKey.invoke(event);
                // The cast unboxes the returned Long. A null or non-Long result throws an
                // exception that the catch below does not handle.
                long questionId = (long) getQuestionId.invoke(event);
                String creator = getContentCreator(questionId);

                // counted only when the question's author accepts the answer
                if (acceptor.getStringValue().equals(creator)) {
                    if (logger.isDebugEnabled())
                        logger.debug("Event '{}' listened. OriginatingUser: '{}'. Creator: '{}'.", ID, acceptor, creator);
                    incrementCount(creator, ID);
                    checkLevelUp(creator, ID);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                logger.error(String.format("processing '%s' failed.", eventName), e);
            }
        }
    }
}
