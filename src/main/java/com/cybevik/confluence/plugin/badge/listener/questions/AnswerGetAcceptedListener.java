/*
 * Credits an answer's author under "answer.get.accepted" when someone else accepts that answer. It
 * listens for the same AnswerAcceptedEvent as AnswerAcceptedListener but reads the answer id
 * instead of the question id. That listener credits the asker, while this one credits the creator
 * of the answer. onAnswerGetAcceptedEvent filters events by canonical class name and gets the
 * acceptor and the answer id by reflection. It resolves the creator through getContentCreator and
 * calls incrementCount and then checkLevelUp for that creator only when the creator differs from
 * the acceptor.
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
public class AnswerGetAcceptedListener extends BaseListenerQuestions {

    public static final String ID = "answer.get.accepted";

    private static final Logger logger = LoggerFactory.getLogger(AnswerGetAcceptedListener.class);

    /**
     * This is the same string as in AnswerAcceptedListener, so one accepted answer can reach both
     * listeners.
     */
    private static final String EVENT_NAME = "com.atlassian.confluence.plugins.questions.event.AnswerAcceptedEvent";

    @Inject
    public AnswerGetAcceptedListener(@ConfluenceImport EventPublisher eventPublisher,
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
    public void onAnswerGetAcceptedEvent(Object event) {
        // Every published event arrives here as an Object. The canonical-name comparison is the
        // only filter, and a null name never matches.
        String eventName = event.getClass().getCanonicalName();
        if (EVENT_NAME.equals(eventName)) {
            if (logger.isDebugEnabled())
                logger.debug("On answer get accepted event listened.");
            try {
                Method getOriginatingUserKey = event.getClass().getMethod("getOriginatingUserKey");
                Method getAnswerId = event.getClass().getMethod("getAnswerId");

                UserKey acceptor = (UserKey) getOriginatingUserKey.invoke(event);
                // The cast unboxes a Long. A null or differently typed result throws an exception
                // that the catch below does not cover.
                long answerId = (long) getAnswerId.invoke(event);

                // The creator is looked up by the answer id, not by the question id that
                // AnswerAcceptedListener uses.
                String creator = getContentCreator(answerId);

                // users accepting their own answer are not counted
                if (!acceptor.getStringValue().equals(creator)) {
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
