/*
 * Counts every vote a user casts on an answer under "answer.vote.created".
 * onAnswerVoteCreatedEvent keeps only events whose canonical class name is the vote-created event.
 * It reads the voter's key by reflection and passes the key's string to incrementCount and then
 * checkLevelUp. It makes no vote-type check, so up and down votes both count.
 * AnswerGetVotedListener, which listens to the same event, credits the answer's author only for up
 * votes.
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
public class AnswerVoteCreatedListener extends BaseListenerQuestions {

    public static final String ID = "answer.vote.created";

    private static final Logger logger = LoggerFactory.getLogger(AnswerVoteCreatedListener.class);

    /**
     * AnswerGetVotedListener uses the same event name, so a single vote can advance two counters
     * for two different users.
     */
    private static final String EVENT_NAME = "com.atlassian.confluence.plugins.questions.event.AnswerVoteCreatedEvent";

    @Inject
    public AnswerVoteCreatedListener(@ConfluenceImport EventPublisher eventPublisher,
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
    public void onAnswerVoteCreatedEvent(Object event) {
        // Every event is delivered here as an Object. The canonical-name check filters them, and
        // the null name of an anonymous class never matches.
        String eventName = event.getClass().getCanonicalName();
        if (EVENT_NAME.equals(eventName)) {
            if (logger.isDebugEnabled())
                logger.debug("On answer get accepted event listened.");
            try {
                Method getOriginatingUserKey = event.getClass().getMethod("getOriginatingUserKey");
                // Only getOriginatingUserKey is read, so the voter is credited whatever the answer
                // or vote type.
                UserKey userKey = (UserKey) getOriginatingUserKey.invoke(event);
                if (logger.isDebugEnabled())
                    logger.debug("Event '{}' listened. OriginatingUser: '{}'.", ID, userKey);

                incrementCount(userKey.getStringValue(), ID);
                checkLevelUp(userKey.getStringValue(), ID);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                logger.error(String.format("processing '%s' failed.", eventName), e);
            }
        }
    }
}
